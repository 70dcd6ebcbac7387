package com.melberix.yuntie.view;

import android.app.Activity;
import android.app.Dialog;

import com.melberix.yuntie.R;

/**
 * Modal spinner shown while a screen loads.
 */
public class YTLoadingDialog extends Dialog {

    public YTLoadingDialog(Activity activity) {
        super(activity, R.style.dialogstyle);
        setContentView(R.layout.progressdialog);
    }
}
