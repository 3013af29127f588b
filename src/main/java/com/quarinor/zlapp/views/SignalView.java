/*
 * Animates three stacked signal bars in an endless cycle: they fill from the bottom bar to the
 * top, then empty starting with the bottom bar. startAnim begins a chain of delayed Handler posts.
 * Each post runs one step of the status state machine, starts a 250 ms alpha animator and posts
 * the next step. stopAnim hides every bar and clears running, which ends the chain at its next
 * tick. status is kept, so a restart resumes the cycle where it stopped.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.cloud.soho.router.R;

public class SignalView extends RelativeLayout {

    /**
     * Each value names the step that runs next. Traced through scheduleNextStep, the order is
     * UpHide, DownShow, MiddleShow, UpShow, DownHide, MiddleHide, then UpHide again.
     */
    enum SignalStatus {
        UpShow, MiddleShow, DownShow, UpHide, MiddleHide, DownHide, None
    }

    /**
     * One step every 250 ms, so the six-step cycle takes 1500 ms. Each fade also lasts 250 ms and
     * ends about when the next step begins.
     */
    private static final long ANIMATION_DURATION = 250;
    private ImageView upImage;
    private ImageView middleImage;
    private ImageView downImage;
    /**
     * Starts at UpHide, the step that clears the lower bars, so the first cycle begins empty.
     */
    private SignalStatus status = SignalStatus.UpHide;
    /**
     * Checked by each posted step; false ends the chain at the next tick.
     */
    private boolean running = false;
    /**
     * Holds only the most recent step's animator.
     */
    private ObjectAnimator animator = null;

    public SignalView(Context context) {
        super(context);
        initViews();
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_signal, this);
        upImage = (ImageView) findViewById(R.id.iv_up);
        middleImage = (ImageView) findViewById(R.id.iv_middle);
        downImage = (ImageView) findViewById(R.id.iv_down);
    }

    /**
     * Visibility changes at once. Animators already started keep running, but they change only
     * alpha, so the bars stay hidden.
     */
    public void stopAnim() {
        upImage.setVisibility(View.INVISIBLE);
        middleImage.setVisibility(View.INVISIBLE);
        downImage.setVisibility(View.INVISIBLE);
        running = false;
    }

    public void startAnim() {
        // While running is true, a second call starts no new chain.
        if (!running) {
            running = true;
            // The first step fires 250 ms after this call, not at once.
            scheduleNextStep();
        }
    }

    // Advances the signal bars by one step every ANIMATION_DURATION ms while running.
    private void scheduleNextStep() {
        // new Handler() binds to the Looper of the calling thread. startAnim therefore needs a
        // thread with a Looper, and every later step runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    switch (status) {
                        case UpHide:
                            // Forces the lower bars off, so the fill restarts empty whatever state
                            // stopAnim or earlier steps left.
                            middleImage.setVisibility(View.INVISIBLE);
                            downImage.setVisibility(View.INVISIBLE);
                            status = SignalStatus.DownShow;
                            // Fades the top bar from 0.8 to 0, and the listener then makes it
                            // INVISIBLE, leaving all three bars hidden.
                            animator = ObjectAnimator.ofFloat(upImage, "alpha", 0.8f, 0);
                            animator.setDuration(ANIMATION_DURATION).start();
                            animator.addListener(new AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    upImage.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            break;
                        case DownShow:
                            // Each show step sets all three visibilities, so the shown bars match
                            // the step whatever stopAnim or earlier steps left.
                            upImage.setVisibility(View.INVISIBLE);
                            middleImage.setVisibility(View.INVISIBLE);
                            downImage.setVisibility(View.VISIBLE);
                            status = SignalStatus.MiddleShow;
                            // Fades in from 0 to 0.8, the same peak alpha that every step uses.
                            animator = ObjectAnimator.ofFloat(downImage, "alpha", 0, 0.8f);
                            animator.setDuration(ANIMATION_DURATION).start();
                            break;
                        case MiddleShow:
                            upImage.setVisibility(View.INVISIBLE);
                            middleImage.setVisibility(View.VISIBLE);
                            downImage.setVisibility(View.VISIBLE);
                            status = SignalStatus.UpShow;
                            animator = ObjectAnimator.ofFloat(middleImage, "alpha", 0, 0.8f);
                            animator.setDuration(ANIMATION_DURATION).start();
                            break;
                        case UpShow:
                            upImage.setVisibility(View.VISIBLE);
                            middleImage.setVisibility(View.VISIBLE);
                            downImage.setVisibility(View.VISIBLE);
                            status = SignalStatus.DownHide;
                            // After this step all three bars are visible, which is the full state
                            // of the cycle.
                            animator = ObjectAnimator.ofFloat(upImage, "alpha", 0, 0.8f);
                            animator.setDuration(ANIMATION_DURATION).start();
                            break;
                        case DownHide:
                            // Keeps the upper two bars visible while the bottom bar fades out, and
                            // the listener makes it INVISIBLE once its alpha reaches 0.
                            upImage.setVisibility(View.VISIBLE);
                            middleImage.setVisibility(View.VISIBLE);
                            status = SignalStatus.MiddleHide;
                            animator = ObjectAnimator.ofFloat(downImage, "alpha", 0.8f, 0);
                            animator.setDuration(ANIMATION_DURATION).start();
                            animator.addListener(new AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    downImage.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            break;
                        case MiddleHide:
                            upImage.setVisibility(View.VISIBLE);
                            // Forces the bottom bar hidden whether or not the previous step's end
                            // listener has run yet, since the step and the fade both last 250 ms.
                            downImage.setVisibility(View.INVISIBLE);
                            status = SignalStatus.UpHide;
                            // The middle bar fades next, which leaves only the top bar for the
                            // UpHide step.
                            animator = ObjectAnimator.ofFloat(middleImage, "alpha", 0.8f, 0);
                            animator.setDuration(ANIMATION_DURATION).start();
                            animator.addListener(new AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    middleImage.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    // Reschedules only while running, so a single chain keeps ticking until
                    // stopAnim.
                    scheduleNextStep();
                }
            }
        }, ANIMATION_DURATION);
    }

}
