/*
 * Wraps a Dialog inflated from error_dialog_layout that shows a message. The two-argument form
 * titles it "Error!", and its OK button also finishes the hosting activity. The three-argument
 * form takes a title, and its OK button only dismisses. Callers build it, then call
 * showErrorDialog or dismissErrorDialog.
 */
package com.bravalor.androidapp.extra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravalor.androidapp.R;

public class ErrorDialogDisplay {

    Dialog errDialog;
    TextView textErrMessage;
    Button btnOK;
    Context context;

    public ErrorDialogDisplay(final Context context, String message) {
        this.context = context;
        errDialog = new Dialog(context);
        errDialog.setTitle("Error!");
        errDialog.setContentView(R.layout.error_dialog_layout);
        btnOK = (Button) errDialog.findViewById(R.id.btnOKErrorDialog);
        textErrMessage = (TextView) errDialog.findViewById(R.id.textMessageErrorDialog);
        textErrMessage.setText(message);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After dismissing, the tap casts context to Activity to finish it, so a
                // non-Activity context throws ClassCastException here.
                errDialog.dismiss();
                ((Activity) context).finish();
            }
        });
    }
    public ErrorDialogDisplay(final Context context, String message, String title) {
        errDialog = new Dialog(context);
        errDialog.setTitle(title);
        errDialog.setContentView(R.layout.error_dialog_layout);
        btnOK = (Button) errDialog.findViewById(R.id.btnOKErrorDialog);
        textErrMessage = (TextView) errDialog.findViewById(R.id.textMessageErrorDialog);
        textErrMessage.setText(message);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errDialog.dismiss();

            }
        });

    }

    public void showErrorDialog() {
        errDialog.show();
    }

    /**
     * Shows the dialog and at once finishes the activity. It needs the context field, which only
     * the two-argument constructor sets.
     */
    public void showErrorDialog(int q) {
        errDialog.show();
        ((Activity) context).finish();
    }

    public void dismissErrorDialog() {
        errDialog.dismiss();
    }
}
