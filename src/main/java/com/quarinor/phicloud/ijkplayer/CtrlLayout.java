/*
 * Slides a control overlay in or out along one axis and reports when the slide has finished.
 * toggle, hide and a background auto-hide timer each set the target state. Each then collects the
 * ids of the layout and its leaf views into pendingViewIds and posts a SlideRunnable for the
 * layout to the main-thread handler. Each SlideRunnable animates its view's translation or reports
 * it as done at once, then posts runnables for its children with staggered delays, so the whole
 * view tree is walked. onChildAnimated ticks ids off the list and fires onAnimationEnd once it is
 * empty, while the animating flag keeps toggle from overlapping slides.
 */
package com.quarinor.phicloud.ijkplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarinor.phicloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制布局（子控件按设定方向平移显示/隐藏）
 */
public class CtrlLayout extends RelativeLayout {

    private final String TAG = "CtrlLayout";
    /**
     * Optional, and every use checks it for null. onAnimationBegin fires from toggle and from the
     * auto-hide timer, and onAnimationEnd fires from onChildAnimated.
     */
    private AnimationListener listener;

    public interface AnimationListener {
        public void onAnimationBegin();

        public void onAnimationEnd(boolean show);
    }

    public void setAnimationListener(AnimationListener l) {
        this.listener = l;
    }

    /**
     * Set from the moment a slide is requested until onChildAnimated empties pendingViewIds or the
     * view is detached. toggle does nothing while it is set.
     */
    private boolean animating = false;
    /**
     * Auto-hide timer thread. It stays set after the thread ends on its own, so startAutoHide does
     * nothing again until stopAutoHide clears it, which restartAutoHide does.
     */
    private Thread animationThread = null;
    /**
     * Volatile because the timer thread reads it while the main thread clears it in stopAutoHide.
     * It is checked both in the sleep loop and again in the posted hide.
     */
    private volatile boolean keepRunning = true;
    /**
     * Target state, flipped before the slide starts rather than when it ends.
     */
    private boolean visible = true;
    /**
     * Ids of leaf views, and of the layout itself, that have not yet reported the end of their slide.
     */
    private List<Integer> pendingViewIds = new ArrayList<Integer>();
    /**
     * Slide length in pixels: 100 unless the moveDistance attribute gives a dimension.
     */
    private int moveDistance = 100;
    /**
     * One of the DIRECTION_ constants. The attribute constructor defaults to DIRECTION_UP, but the
     * one-argument constructor leaves this at 0, which is DIRECTION_LEFT.
     */
    private int moveDirection = 0;
    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_UP = 2;
    private static final int DIRECTION_DOWN = 3;

    public CtrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Reads direction and distance from the CtrlLayout styleable. A missing attribute falls
        // back to up and 100 px.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CtrlLayout);
        moveDirection = array.getInt(R.styleable.CtrlLayout_move_direction, DIRECTION_UP);
        moveDistance = array.getDimensionPixelSize(R.styleable.CtrlLayout_moveDistance, 100);
    }

    public CtrlLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    }

    /**
     * Bound to the constructing thread, normally the main thread, so slides, animator callbacks
     * and the timer's hide all run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != handler) {
            // Drops queued SlideRunnables and a posted auto-hide. animating is reset because the
            // reports that would have cleared it will no longer arrive, and toggle would otherwise
            // stay blocked.
            handler.removeCallbacksAndMessages(null);
            animating = false;
        }
    }

    /**
     * Rebuilds the ids that must report before the slide counts as finished: the layout's own id
     * first, then every leaf view below it.
     */
    private void refreshChildIds() {
        pendingViewIds.clear();
        pendingViewIds.add(getId());
        collectChildIds(this);
    }

    /**
     * Recurses into nested ViewGroups but adds only children that are not groups, so an
     * intermediate group's report finds no entry to remove.
     */
    private void collectChildIds(ViewGroup viewGroup) {
        if (null == viewGroup) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectChildIds((ViewGroup) child);
            } else {
                // Ids are stored as boxed Integers and may repeat; for example, several views
                // without an id share View.NO_ID, and each report then removes one copy.
                pendingViewIds.add(child.getId());
            }
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Unlike toggle, hide starts a slide-out even while animating and does not call
     * onAnimationBegin. It cancels the auto-hide timer first so the timer cannot trigger a second
     * hide.
     */
    public void hide() {
        stopAutoHide();
        visible = false;
        animating = true;
        refreshChildIds();
        slideOut();
    }

    /**
     * Ignored while a slide is running. The timer is cancelled first, and visible is flipped
     * before slideIn or slideOut is queued.
     */
    public void toggle() {
        if (!animating) {
            stopAutoHide();
            visible = !visible;
            animating = true;
            if (null != listener) {
                listener.onAnimationBegin();
            }
            refreshChildIds();
            if (visible) {
                slideIn();
            } else {
                slideOut();
            }

        }
    }

    /**
     * Hides the layout about three seconds later, after 30 sleeps of 100 ms each. keepRunning is
     * checked after every sleep, so a stop takes effect within about 100 ms. The hide itself is
     * posted to the handler because it changes views.
     */
    public synchronized void startAutoHide() {
        if (null == animationThread) {
            keepRunning = true;
            animationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (i < 30) {
                            Thread.sleep(100);
                            if (!keepRunning) {
                                return;
                            }
                            i++;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, since stopAutoHide may have
                                // run after the loop finished but before this runnable was
                                // dequeued.
                                if (keepRunning) {
                                    // hide
                                    visible = false;
                                    animating = true;
                                    if (null != listener) {
                                        listener.onAnimationBegin();
                                    }
                                    refreshChildIds();
                                    slideOut();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An interrupt during sleep lands here and ends the timer without hiding.
                        e.printStackTrace();
                    }
                }
            });
            animationThread.start();
        }
    }

    /**
     * Can block the caller for up to 150 ms while the timer thread wakes from its current sleep
     * and sees keepRunning false. The reference is cleared whether or not the thread has ended.
     */
    public void stopAutoHide() {
        if (null == animationThread) {
            keepRunning = false;
        } else {
            if (animationThread.isAlive()) {
                try {
                    keepRunning = false;
                    animationThread.join(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            animationThread = null;
        }
    }

    public void restartAutoHide() {
        stopAutoHide();
        startAutoHide();
    }


    /**
     * Returns false here, so only the layout itself is translated and every descendant reports as
     * done at once. A subclass can return true to slide chosen visible children as well.
     */
    protected boolean isAnimatable(View view) {
        return false;
    }

    /**
     * Synchronized with the list. It is called from animator end callbacks and directly from
     * SlideRunnable for views that are not animated.
     */
    protected synchronized void onChildAnimated(View view, boolean show) {
        if (pendingViewIds.contains(view.getId())) {
            // Integer.valueOf makes this remove(Object), which removes one matching id;
            // remove(int) would treat the id as an index.
            pendingViewIds.remove(Integer.valueOf(view.getId()));
        }
        // Every report made while the list is empty calls onAnimationEnd. The layout's own id is
        // collected too, so the list stays open until its own slide ends.
        if (pendingViewIds.isEmpty()) {
            animating = false;
            if (null != listener) {
                listener.onAnimationEnd(show);
            }
        }
    }

    private void slideIn() {
        // Starts the chain at the layout itself after 20 ms, and the layout's SlideRunnable then
        // queues its children.
        handler.postDelayed(new SlideRunnable(this, true), 20);
    }

    private void slideOut() {
        handler.postDelayed(new SlideRunnable(this, false), 20);
    }

    /**
     * Handles one view: it animates the view if it is the layout or an animatable visible child,
     * otherwise reports it as done right away. For a ViewGroup it then queues the same step for
     * each child.
     */
    public class SlideRunnable implements Runnable {

        private View target;
        private boolean show = true;

        public SlideRunnable(View view, boolean b) {
            this.target = view;
            this.show = b;
        }

        @Override
        public void run() {
            if (null != target) {
                // && binds tighter than ||, so the layout always animates, while other views need
                // both isAnimatable and VISIBLE.
                if (CtrlLayout.this == target || isAnimatable(target) && target.getVisibility() == View.VISIBLE) {

                    // Example with moveDirection UP and moveDistance 100: showing animates
                    // translationY from -100 to 0, and hiding animates it from 0 to -100. DOWN or
                    // RIGHT use +100, and LEFT or RIGHT move translationX instead.
                    int start = moveDistance;
                    int end = moveDistance;
                    if (show) {
                        // show
                        if (DIRECTION_DOWN == moveDirection || DIRECTION_RIGHT == moveDirection) {
                            start = moveDistance;
                        } else {
                            start = -moveDistance;
                        }
                        end = 0;
                    } else {
                        // hide
                        if (DIRECTION_DOWN == moveDirection || DIRECTION_RIGHT == moveDirection) {
                            end = moveDistance;
                        } else {
                            end = -moveDistance;
                        }
                        start = 0;
                    }
                    ValueAnimator animator = ObjectAnimator.ofFloat(target,
                            (DIRECTION_DOWN == moveDirection || DIRECTION_UP == moveDirection) ? "translationY" : "translationX", start, end);
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onChildAnimated(target, show);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    onChildAnimated(target, show);
                }

                // Children are queued even when the parent was reported immediately, so the whole
                // tree is visited whatever isAnimatable returns.
                if (target instanceof ViewGroup) {
                    if (show) {
                        slideInChildren((ViewGroup) target);
                    } else {
                        slideOutChildren((ViewGroup) target);
                    }
                }
            }
        }
    }

    /**
     * Child i starts i × 45 ms later. With three children the delays are 0, 45 and 90 ms, so they
     * enter in order.
     */
    private void slideInChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            handler.postDelayed(new SlideRunnable(view, true), i * 45);
        }
    }

    /**
     * Delays run in reverse at (count − i) × 45 ms. With three children, child 0 waits 135 ms,
     * child 1 waits 90 ms and child 2 waits 45 ms, so the last child leaves first.
     */
    private void slideOutChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            handler.postDelayed(new SlideRunnable(view, false), (parent.getChildCount() - i) * 45);
        }
    }
}
