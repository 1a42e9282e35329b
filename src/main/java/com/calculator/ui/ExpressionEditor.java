/*
 * Shows a full-screen popup for editing an expression string, with a custom keyboard bound to its
 * text field, and reports the outcome through EditExpressionListener. The constructor builds and
 * shows everything at once. The confirm button, the cancel button and the keyboard's done key each
 * call the matching listener method and then dismiss the popup. The popup's dismiss listener then
 * calls onClosed, so each of these close paths ends with onClosed after onConfirm or onCancel. A
 * touch listener on the content takes focus away from the field when a tap lands outside both the
 * field and the keyboard.
 */
package com.calculator.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

public class ExpressionEditor {

    private Activity activity;
    private PopupWindow popup;
    private EditText input;
    private KeyboardController keyboard;
    private EditExpressionListener listener;

    /**
     * The activity's layout must contain content_main, which serves both as the inflation parent
     * and as the view the popup is shown over; the popup is sized MATCH_PARENT in both directions.
     */
    public ExpressionEditor(Activity activity, String initial,
                            final EditExpressionListener listener) {

        this.activity = activity;
        this.listener = listener;

        ViewGroup container = activity.findViewById(R.id.content_main);
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_change_exp, container, false);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.showAtLocation((View) activity.findViewById(R.id.content_main), Gravity.CENTER, 0, 0);

        input = content.findViewById(R.id.edit_text_exp_edit);
        input.setText(initial);

        Button positive_button = content.findViewById(R.id.positive_button), negative_button = content.findViewById(R.id.negative_button);
        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressionEditor.this.listener.onConfirm(input.getText().toString());
                popup.dismiss();
            }
        });
        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressionEditor.this.listener.onCancel();
                popup.dismiss();
            }
        });

        KeyboardView keyboardView = content.findViewById(R.id.keyboard_view_exp_edit);
        keyboard = new KeyboardController(activity, keyboardView, input, new KeyboardController.Listener() {
            @Override
            public void onDone() {
                input.clearFocus();
                ExpressionEditor.this.listener.onConfirm(input.getText().toString());
                popup.dismiss();
            }
        });

        // The field takes focus and the keyboard is shown straight away, so editing can start
        // without a tap.
        input.requestFocus();
        keyboard.show();

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_UP whose raw screen point lies outside both the field's and the
                // keyboard view's global visible rectangles clears focus. Returning false leaves
                // the touch unconsumed.
                if (input.hasFocus()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Rect rect = new Rect();
                            input.getGlobalVisibleRect(rect);

                            int x = (int) event.getRawX(), y = (int) event.getRawY();

                            if (!rect.contains(x, y)) {
                                keyboard.getKeyboardView().getGlobalVisibleRect(rect);
                                if (!rect.contains(x, y)) input.clearFocus();
                            }
                    }
                }

                return false;
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExpressionEditor.this.listener.onClosed();
            }
        });
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Reports onCancel first, and the dismiss then triggers onClosed; when the popup is already
     * hidden nothing is reported, so a second call does nothing.
     */
    public void dismiss() {
        if (popup.isShowing()) {
            listener.onCancel();
            popup.dismiss();
        }
    }

    public interface EditExpressionListener {
        void onConfirm(String result);

        void onCancel();

        void onClosed();
    }
}
