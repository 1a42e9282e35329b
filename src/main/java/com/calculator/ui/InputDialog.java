/*
 * Shows a text-entry dialog with one single-line field and passes the typed text to
 * FileNameListener. The OK button is wired after show(), so pressing it does not close the dialog.
 * Instead, the listener receives the dialog itself and decides when to call dismissIfShowing, for
 * example only once the name is accepted.
 */
package com.calculator.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public class InputDialog implements DialogInterface.OnClickListener {

    private android.support.v7.app.AlertDialog dialog;
    private FileNameListener listener;
    private EditText input;

    public InputDialog(Context context, final String initial_text,
                       String title, boolean cancelable, FileNameListener listener) {
        this.listener = listener;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);

        FrameLayout container = new FrameLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not density-independent units.
        layoutParams.setMargins(40, 40, 40, 40);
        input = new EditText(context);
        input.setSingleLine();
        input.setText(initial_text);
        input.setLayoutParams(layoutParams);
        container.addView(input);

        builder.setView(container);
        // A null listener still creates the button; its click handler is replaced below once the
        // dialog is shown.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCEL", this);

        dialog = builder.create();

        // When cancelable, back or an outside touch closes the dialog without any listener call,
        // since only the CANCEL button reaches onCancel.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        dialog.show();

        // getButton returns the button only after show(), so this step must come after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.this.listener.onConfirm(input.getText().toString(), InputDialog.this);
            }
        });
    }

    public void dismissIfShowing() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button is registered with this handler, and the dialog closes itself
        // after that click.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onCancel();
        }
    }

    public interface FileNameListener {
        void onConfirm(String newName, InputDialog dialog);

        void onCancel();
    }
}
