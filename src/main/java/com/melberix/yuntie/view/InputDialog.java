/*
 * Builds a single-line text-input dialog without showing it. It has a title, a hint, and cancel
 * and save buttons, and is sized to 80% of the screen width. Save uses a toast to reject empty
 * text or text over 29 UTF-8 bytes. Otherwise it passes the text to DialogCallBack and then
 * closes; cancel only closes.
 */
package com.melberix.yuntie.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public class InputDialog {
    private String ss;

    public static Dialog showCommonAlertDialog(final Context context, String hint, String title, final DialogCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.DialogNoTitleStyleTranslucentBg);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_input_layout, null);
        final EditText contentTv = (EditText) view.findViewById(R.id.dialog_input_content_et);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_input_title_tv);
        titleTv.setText(title);

        // Single-line mode keeps the Enter key from adding line breaks to the name.
        contentTv.setSingleLine();

        Button btncancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button btnok = (Button) view.findViewById(R.id.btn_dialog_save);
        contentTv.setHint(hint);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentTv.getText().toString();
                try {
                    byte[] device = content.getBytes("utf-8");
                    int length = device.length;//获取名称长度
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.makeText(context, "填写内容不能为空");
                    } else {
                        // The limit counts UTF-8 bytes: "abc" is 3 bytes, and most Chinese
                        // characters take 3 bytes each, so nine of them fit.
                        if (length <= 29) {
                            // With no callback, save leaves the dialog open.
                            if (callBack != null) {
                                // The callback runs while the dialog is still showing; dismissal
                                // follows.
                                callBack.onButtonClicked(content);
                                dialog.dismiss();
                            }
                        } else {
                            ToastUtils.makeText(context, "设备名称超出长度");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        try {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // A 1080-pixel-wide screen gives a dialog width of 864.
            layoutParams.width = (int) (AndroidUtil.getScreenWidth(context) * 0.8);
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
        }
        return dialog;
    }

    public interface DialogCallBack {
        void onButtonClicked(String content);
    }
}
