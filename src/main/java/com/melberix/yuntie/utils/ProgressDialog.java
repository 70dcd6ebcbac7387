/*
 * Wraps one loading dialog, built for the given activity, that outside taps don't close. Show and
 * hide check isShowing first, so a repeated show or hide does nothing.
 */
package com.melberix.yuntie.utils;

import android.app.Activity;

import com.melberix.yuntie.view.YTLoadingDialog;

/**
 * Spinner shown while the device scan runs.
 */
public class ProgressDialog {

    private YTLoadingDialog mDialog;

    public ProgressDialog(Activity activity) {
        mDialog = new YTLoadingDialog(activity);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void showLoadingDialog() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
