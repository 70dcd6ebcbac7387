/*
 * Builds a dialog without showing it; its only content is a text view set to the given string. The
 * caller decides when to show it. The dismiss listener then cancels the dialog it receives.
 */
package com.melberix.yuntie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;

public class ScoreDialog {
    public static Dialog showScoreDialog(Context context, String text) {
        Dialog mDialog = new Dialog(context, R.style.dialog_camera_style);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_score_view, null);
        TextView tv_score=(TextView)dialogView.findViewById(R.id.tv_dialog_score);
        tv_score.setText(text);
        // MATCH_PARENT in both directions makes the content view fill the dialog's window.
        mDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        return mDialog;
    }
}
