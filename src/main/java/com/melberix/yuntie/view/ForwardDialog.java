/*
 * Builds a modal dialog from the dialog_forward layout, shows it, and returns it so the caller can
 * dismiss or track it. The layout's one button closes this same instance.
 */
package com.melberix.yuntie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melberix.yuntie.R;

/**
 * Tells the ambassador how to forward the share picture; "知道了" closes it.
 */
public class ForwardDialog {

    public static Dialog showForwardDialog(Context context) {
        // Final so the anonymous click listener can capture it and dismiss exactly the dialog that
        // was shown.
        final Dialog mDialog = new Dialog(context, R.style.DialogNoTitleStyleTranslucentBg);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_forward, null);
        dialogView.findViewById(R.id.btn_forward_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(dialogView);
        mDialog.show();
        return mDialog;
    }
}
