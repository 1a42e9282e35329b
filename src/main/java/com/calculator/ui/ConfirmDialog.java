/*
 * Shows a two-button confirmation dialog at once and routes its clicks to a ConfirmListener. The
 * constructor builds and shows the dialog, then replaces the positive button's click handling, so
 * the caller decides when the dialog closes by calling dismiss(). getPositiveButton() gives the
 * caller direct access to that button.
 */
package com.calculator.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * Blocking two-button dialog, shown by the constructor. A null message or button text leaves that
 * part out. The positive button does not close the dialog; the listener calls dismiss. The
 * negative button closes it and reports onNegative.
 */
public class ConfirmDialog {

    /**
     * Set once in the constructor from show(), so dismiss and getPositiveButton work from then on.
     */
    private AlertDialog dialog;

    /**
     * The listener must not be null, since both buttons call it.
     */
    public ConfirmDialog(Context context, String title, String message, String positiveText,
                         String negativeText, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The support AlertDialog hides a null message and buttons with null text.
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegative();
            }
        });
        // Outside touches and back presses do not close it.
        builder.setCancelable(false);
        // The buttons exist only once the dialog is shown, so getPositiveButton() below must come
        // after this call.
        dialog = builder.show();

        // Attached after show(), so this click does not dismiss the dialog.
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive(ConfirmDialog.this);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Button getPositiveButton() {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    public interface ConfirmListener {
        void onPositive(ConfirmDialog dialog);

        void onNegative();
    }
}
