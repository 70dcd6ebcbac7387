/*
 * Builds a cancellable, screen-sized guide dialog without showing it. The dialog closes on any tap
 * on its content, and also on a tap outside it. However it is closed, the app's version code is
 * stored under "guide_dialog" through SPUtil.
 */
package com.melberix.yuntie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.SPUtil;

public class GuideDialog {

    public static Dialog showGuideDialog(final Context context) {
        final Dialog dialog = new Dialog(context,R.style.dialogstyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide_layout, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // If window sizing throws, the exception is ignored and the dialog keeps the size from its
        // style.
        try {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = AndroidUtil.getScreenWidth(context);
            layoutParams.height = AndroidUtil.getScreenHeight(context);
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Runs for content taps, outside touches and back presses alike, so the version code is
        // written whichever way the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SPUtil.putInt(context, "guide_dialog", AndroidUtil.getVersionCode(context));
            }
        });

        return dialog;
    }
}
