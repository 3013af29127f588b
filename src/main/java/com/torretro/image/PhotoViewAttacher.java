/*
 * Gesture listener for a PhotoView that turns a confirmed single tap into an OnViewTapListener
 * call with the tap's coordinates in the view. PhotoView feeds its touch events to this listener
 * through a GestureDetector.
 */
package com.torretro.image;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps on a PhotoView into view-tap callbacks with the tap position.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final View view;
    private OnViewTapListener viewTapListener;

    PhotoViewAttacher(View view) {
        this.view = view;
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets PhotoView's onTouchEvent return true, so the view keeps
        // getting the rest of the gesture and a single tap can later be confirmed.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // With no listener set the tap is left unhandled, and false lets it fall through.
        if (viewTapListener != null) {
            viewTapListener.onViewTap(view, e.getX(), e.getY());
            return true;
        }
        return false;
    }
}
