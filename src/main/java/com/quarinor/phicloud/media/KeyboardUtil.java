/*
 * Static helpers that hide the soft keyboard for a view's window and show it for an EditText after
 * a delay. Hiding swallows any exception; showing runs on a new Timer thread 200 ms later.
 */
package com.quarinor.phicloud.media;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {
    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding is requested only when the input method is active, and any exception, such as
            // a null window token, is ignored.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    public static void showKeyboard(final EditText editText) {
        // Each call creates a new Timer, and the show request runs 200 ms later on that timer's
        // thread, not on the caller's thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

}
