/*
 * Plays an AnimationDrawable's frames inside a TextView by posting to that view instead of using
 * the drawable's own scheduling. selectDrawable records the current frame, scheduleSelf redraws
 * the view and re-posts this drawable after that frame's duration, and stop ends the posting.
 */
package com.torretro.wskcss.emoji;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class FrameAnimationDrawable extends AnimationDrawable {

    private TextView view;
    private int frameIndex=-1;
    /**
     * Nothing resets this flag, so after stop() this instance never posts frames again.
     */
    private boolean stopped=false;

    public FrameAnimationDrawable(TextView v) {
        view=v;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidateDrawable(who);
    }

    // Frames are advanced by redrawing the host TextView and re-posting this runnable
    @Override
    public void scheduleSelf(Runnable what, long when) {
        if (!stopped) {
            view.postInvalidate();
            view.postDelayed(this, getDuration(frameIndex));
        }
    }

    @Override
    public boolean selectDrawable(int index) {
        // Recorded so scheduleSelf can delay the next frame by this frame's duration.
        frameIndex=index;

        return(super.selectDrawable(index));
    }

    @Override
    public void stop() {
        super.stop();
        stopped=true;
    }
}
