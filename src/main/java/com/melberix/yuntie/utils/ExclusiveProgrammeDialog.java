/*
 * Builds a full-screen, cancellable dialog with a close icon and an apply button, and returns it
 * without showing it, so the caller must call show(). Apply opens ToleranceProblemActivity only
 * when the stored is_connect flag is true. Otherwise it toasts a prompt to connect the device.
 * Either way, the dialog is then dismissed.
 */
package com.melberix.yuntie.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;

public class ExclusiveProgrammeDialog {
    public static Dialog createDialog(final Context context) {
        final View view = View.inflate(context,
                R.layout.activity_exclusive_programme, null);
        // Asks the system to hide the status bar while this view is visible.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_exclusive_close);
        Button btn_apply=(Button) view.findViewById(R.id.btn_exclusive_apply);
        final Dialog dialog = new Dialog(context,
                R.style.Dialog_Fullscreen);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_connect is read as false when it has never been stored.
                if (SPUtil.getBoolean(context, "is_connect", false)) {
                    Intent intent_exclusive=new Intent(context, ToleranceProblemActivity.class);
                    // NEW_TASK lets startActivity work even when the given context is not an
                    // Activity.
                    intent_exclusive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent_exclusive);
                } else {
                    ToastUtils.makeText(context, "请连接设备");
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
