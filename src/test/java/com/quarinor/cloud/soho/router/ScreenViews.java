package com.quarinor.cloud.soho.router;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** What a screen shows, read from its views as the tests look at it. */
public final class ScreenViews {

    private ScreenViews() {
    }

    /** Adds the non-empty texts of the shown views under view, in order. */
    public static void shownTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of this class under root (for views that have no id), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
