/*
 * Builds the alert from dialog_common_alert, inflates one dialog_common_button per entry in
 * buttons, sizes the window and optionally shows it. Button clicks and cancellation both go to the
 * same DialogCallBack, along with the dialog and the caller's tag. With a null callBack, the
 * buttons do nothing and the dialog stays open.
 */
package com.melberix.yuntie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.AndroidUtil;

/**
 * Alert with a title, a message and a row of buttons. The callback closes the dialog itself;
 * the tag comes back with each call so one callback can serve several dialogs.
 */
public class DialogMaker {

    /**
     * @param isBlack  whether the back key cancels the dialog
     * @param showNow  false returns the dialog unshown, for a later show()
     */
    public static Dialog showCommonAlertDialog(Context context, String title, String msg, String[] buttons,
                                               final DialogCallBack callBack, boolean canceledOnTouchOutside,
                                               boolean isBlack, final Object tag, boolean showNow) {
        final Dialog dialog = new Dialog(context, R.style.DialogNoTitleStyleTranslucentBg);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_alert, null);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        titleTv.setText(title);
        // A null or empty title removes the title view from the layout instead of leaving a blank
        // line.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_msg_tv)).setText(msg);
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.dialog_btn_layout);
        for (int i = 0; i < buttons.length; i++) {
            // position is the index in buttons, passed back so the callback can tell which button
            // was pressed.
            final int position = i;
            // Inflating against buttonLayout without attaching keeps the button layout's params
            // for the addView below.
            TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_common_button, buttonLayout, false);
            button.setText(buttons[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onButtonClicked(dialog, position, tag);
                    }
                }
            });
            buttonLayout.addView(button);
        }
        // Runs on the back key, or on an outside tap, when those are allowed to cancel; it does
        // not run when the callback dismisses the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callBack != null) {
                    callBack.onCancelDialog(dialog, tag);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // This comes after setCanceledOnTouchOutside, which can switch cancelable on. With isBlack
        // false, outside taps no longer cancel either.
        dialog.setCancelable(isBlack);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window takes 80% of the screen width: 1080 pixels give 864.
        layoutParams.width = (int) (AndroidUtil.getScreenWidth(context) * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        if (showNow) {
            dialog.show();
        }
        return dialog;
    }

    public interface DialogCallBack {
        void onButtonClicked(Dialog dialog, int position, Object tag);

        void onCancelDialog(Dialog dialog, Object tag);
    }
}
