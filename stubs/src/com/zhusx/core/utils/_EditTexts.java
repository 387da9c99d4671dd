// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class _EditTexts {
    /**
     * Hides the soft keyboard of a view, or of the focused view of an activity. One Object
     * parameter, since callers pass both, and findViewById(id) with no type argument.
     */
    public static void hideInputMethod(Object target) {
        View view;
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        } else {
            view = (View) target;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void _hideInputMethod(Object target) {
        hideInputMethod(target);
    }

    /** Sets the text and puts the cursor at its end. */
    public static void setText(EditText editText, CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public static void _setText(EditText editText, CharSequence text) {
        setText(editText, text);
    }

    /** Shows the password in plain text, keeping the cursor at the end. */
    public static void showPassword(EditText editText) {
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }

    /** Masks the text as a password, keeping the cursor at the end. */
    public static void hidePassword(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }

    public static void _showPassword(EditText editText) {
        showPassword(editText);
    }

    public static void _hidePassword(EditText editText) {
        hidePassword(editText);
    }
}
