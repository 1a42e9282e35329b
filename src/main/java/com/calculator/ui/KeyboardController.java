/*
 * Drives an on-screen KeyboardView as the input method for one EditText. Focus changes on the
 * field show or hide the keyboard, and key presses are applied directly to the field's text at its
 * selection. The letter or number layout is chosen from the static MainActivity.isQwertyOn, so
 * every controller shares that choice. The done key is handed to the Listener.
 */
package com.calculator.ui;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class KeyboardController implements KeyboardView.OnKeyboardActionListener {

    private Activity activity;
    private EditText inputField;
    private KeyboardView keyboardView;
    private Keyboard qwertyKeyboard;
    private Keyboard numericKeyboard;
    private Listener listener;

    public KeyboardController(Activity activity, KeyboardView keyboardView, EditText inputField, Listener listener) {
        this.activity = activity;
        this.keyboardView = keyboardView;
        this.inputField = inputField;
        this.listener = listener;

        // Focus is cleared before the listeners are attached and hide runs last, so the keyboard
        // starts hidden with the field unfocused.
        inputField.clearFocus();
        setupKeyboards();
        bindInput();
        hide();
    }

    private void setupKeyboards() {
        qwertyKeyboard = new Keyboard(activity, R.xml.qwerty);
        numericKeyboard = new Keyboard(activity, R.xml.numbers);
        updateKeyboard();

        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    private void updateKeyboard() {
        if (MainActivity.isQwertyOn)
            keyboardView.setKeyboard(qwertyKeyboard);
        else
            keyboardView.setKeyboard(numericKeyboard);
    }

    private void bindInput() {
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    show();
                else
                    hide();
            }
        });
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
                inputField.requestFocus();
            }
        });
        // Stops the system soft keyboard from opening when the field gains focus, leaving this
        // view as the only input.
        inputField.setShowSoftInputOnFocus(false);
        inputField.setInputType(inputField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    boolean isVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    KeyboardView getKeyboardView() {
        return keyboardView;
    }

    void show() {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // requestFocus fires the focus listener, which calls show again; the repeat only
        // re-applies the same state.
        if (!inputField.hasFocus())
            inputField.requestFocus();
    }

    void hide() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        // Likewise, clearFocus re-enters hide through the focus listener.
        if (inputField.hasFocus())
            inputField.clearFocus();
    }

    void clearInputFocus() {
        inputField.clearFocus();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Keys that arrive while the field is unfocused are dropped.
        if (!inputField.hasFocus())
            return;

        Editable editable = inputField.getText();
        int start = inputField.getSelectionStart();
        int end = inputField.getSelectionEnd();

        switch (primaryCode) {
            case -1:
                // This key switches to the number layout, and -2 switches back to letters.
                MainActivity.isQwertyOn = false;
                updateKeyboard();
                break;
            case -2:
                MainActivity.isQwertyOn = true;
                updateKeyboard();
                break;
            case -3:
                if (editable != null) {
                    // Deletes the selection if there is one, otherwise the character before the
                    // cursor. With text "123" and the cursor at 2, the "2" is removed; with the
                    // cursor at 0 nothing happens.
                    if (start != end)
                        editable.delete(start, end);
                    else if (start > 0)
                        editable.delete(start - 1, start);
                }
                break;
            case -4:
                listener.onDone();
                break;
            default:
                if (editable != null) {
                    // A typed character replaces the selection and goes in at its start: "1[23]"
                    // with key '5' becomes "15".
                    if (start != end)
                        editable.delete(start, end);
                    editable.insert(start, Character.toString((char) primaryCode));
                }
                break;
        }
    }

    @Override
    public void onPress(int primaryCode) { }

    @Override
    public void onRelease(int primaryCode) { }

    @Override
    public void onText(CharSequence text) { }

    @Override
    public void swipeDown() {
        // Swiping down hides the keyboard and leaves the field unfocused, so the next tap on the
        // field shows it again.
        hide();
        inputField.clearFocus();
    }

    @Override
    public void swipeLeft() { }

    @Override
    public void swipeRight() { }

    @Override
    public void swipeUp() { }

    public interface Listener {

        void onDone();
    }
}
