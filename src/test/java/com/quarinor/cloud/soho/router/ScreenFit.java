package com.quarinor.cloud.soho.router;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * How a screen fits the phone, read from its laid-out views: each shown control (a view that takes a
 * touch, a text field, a text with words) that is 0 px, lies off the window, or that a touch at its
 * middle does not reach (another view takes it first, as the framework hands touches on: the upper
 * sibling first, a view that takes no touch lets it through).
 */
public final class ScreenFit {

    private ScreenFit() {
    }

    /** The faults under root, one line each (none when the screen fits). */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        Rect window = new Rect();
        root.getRootView().getGlobalVisibleRect(window);
        check(root.getRootView(), root, window, null, faults);
        return faults;
    }

    private static void check(View top, View view, Rect window, View scroller, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isControl(view)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            Rect shown = new Rect(window);
            if (scroller != null && (!scroller.getGlobalVisibleRect(shown) || !Rect.intersects(rect, shown)
                    && !(rect.isEmpty() && shown.contains(rect.left, rect.top)))) {
                return; // scrolled away, or on another page of a pager
            }
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                faults.add("0 px: " + name(view) + " " + rect.toShortString());
            } else if (scroller == null ? !window.contains(rect)
                    : scrollsDown(scroller) && (rect.left < shown.left || rect.right > shown.right)) {
                faults.add("off the window " + window.toShortString() + ": " + name(view) + " " + rect.toShortString());
            } else if ((view.isClickable() || view instanceof EditText) && shown.contains(rect)) {
                View taker = taker(top, rect.centerX(), rect.centerY());
                if (!within(taker, view)) {
                    faults.add("a touch at the middle of " + name(view) + " " + rect.toShortString() + " goes to "
                            + (taker == null ? "nothing" : name(taker)));
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = view instanceof ScrollView || view instanceof AbsListView
                    || view instanceof HorizontalScrollView || view.getClass().getName().contains("Recycler")
                    || view.getClass().getName().contains("ViewPager") || view.getClass().getName().contains("NestedScroll");
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(top, group.getChildAt(i), window, scrolls ? view : scroller, faults);
            }
        }
    }

    /** A list or page that scrolls up and down (its rows must still fit across); pagers and side scrollers do not. */
    private static boolean scrollsDown(View scroller) {
        return !(scroller instanceof HorizontalScrollView || scroller.getClass().getName().contains("ViewPager"))
                && !scroller.canScrollHorizontally(1) && !scroller.canScrollHorizontally(-1);
    }

    private static boolean isControl(View view) {
        return view.isClickable() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
    }

    /** The view that a touch at (x, y) in the window goes to: the upper child first, through those that take none. */
    public static View taker(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    static String name(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException unnamed) {
            id = "0x" + Integer.toHexString(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + text;
    }

    /**
     * Taps the middle of the view as a finger does: a down and an up through the window's root, which
     * hands them on as the framework does. Fails when the view is not shown or another view takes the touch.
     */
    public static void touch(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError("not shown, or 0 px: " + name(view));
        }
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        View taker = taker(root, x, y);
        if (!within(taker, view) && !within(view, taker)) {
            throw new AssertionError("a touch at the middle of " + name(view) + " goes to " + (taker == null ? "nothing" : name(taker)));
        }
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
