/*
 * Plays a looping pulse across three icons to show that an internet check is running. The
 * two-argument constructor reads the reverse-order attribute before inflating, so initViews can
 * map the three layout icons into the icons array in either direction. startCheck builds one
 * AnimatorSet in which every icon scales and fades between full and dim values forever, each icon
 * starting later than the one before, plus short one-time grow-in animations for the second and
 * third icons. The animating flag stops repeated startCheck calls from starting the set again
 * until stopCheck ends it and clears the flag.
 */
package com.quarinor.zlapp.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Internet check View
 */
public class CheckInternetView extends RelativeLayout {

    ImageView[] icons = new ImageView[5];
    AnimatorSet animatorSet = new AnimatorSet();
    private int animationDuration = 1012;
    private int startDelayStep = 200;
    private float dimAlpha = 0.3f;
    private float fullAlpha = 1f;
    /**
     * Lowest scale reached in the pulse, so an icon shrinks to 37 percent of its size at the
     * middle of each cycle.
     */
    private float dimScale = 0.37f;
    private float fullScale = 1f;
    private String[] propertyNames = {"scaleX", "scaleY", "alpha"};
    private boolean animating = false;
    private boolean reverseOrder = false;

    public CheckInternetView(Context context) {
        super(context);
        initViews();
    }

    public CheckInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.InternetStateView);
        // Reads the first attribute of the InternetStateView styleable; false keeps the layout
        // order.
        reverseOrder = arr.getBoolean(0, false);
    }

    public void initViews() {
        inflate(getContext(), R.layout.view_check_internet, this);

        // Reversing only changes which layout icon sits at each index, so the delayed pulse runs
        // from the third layout icon to the first.
        if (reverseOrder) {
            icons[2] = (ImageView) findViewById(R.id.iv_check_internet1);
            icons[1] = (ImageView) findViewById(R.id.iv_check_internet2);
            icons[0] = (ImageView) findViewById(R.id.iv_check_internet3);
        } else {
            icons[0] = (ImageView) findViewById(R.id.iv_check_internet1);
            icons[1] = (ImageView) findViewById(R.id.iv_check_internet2);
            icons[2] = (ImageView) findViewById(R.id.iv_check_internet3);
        }
    }

    public void stopCheck() {
        for (int i = 0; i < 3; i++) {
        }
        animatorSet.end();
        // Clearing the flag lets a later startCheck run again.
        animating = false;
    }


    public void startCheck() {
        if (!animating) {
            animating = true;
            runCheckAnimations();
        }
    }

    private ObjectAnimator createAnimator(ImageView icon, String propertyName, int index) {
        ObjectAnimator animator;
        // Every call from runCheckAnimations passes an index of 0 to 2, which takes this branch:
        // full to dim and back to full over 1012 ms.
        if (index < 3) {
            if (propertyName.contains("scale")) {
                animator = ObjectAnimator.ofFloat(icon, propertyName, fullScale, dimScale, fullScale).setDuration(animationDuration);
            } else {
                animator = ObjectAnimator.ofFloat(icon, propertyName, fullAlpha, dimAlpha, fullAlpha).setDuration(animationDuration);
            }
        } else {
            if (propertyName.contains("scale")) {
                animator = ObjectAnimator.ofFloat(icon, propertyName, dimScale, fullScale, dimScale).setDuration(animationDuration);
            } else {
                animator = ObjectAnimator.ofFloat(icon, propertyName, dimAlpha, fullAlpha, dimAlpha).setDuration(animationDuration);
            }
        }
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Evaluates as (200 * index) % 500, so icons 0, 1 and 2 start after 0, 200 and 400 ms and
        // the pulse travels along the row.
        animator.setStartDelay(startDelayStep * index % 500);
        return animator;
    }

    private void runCheckAnimations() {
        for (int i = 0; i < 3; i++) {
            icons[i].setVisibility(VISIBLE);
        }

        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                animators.add(createAnimator(icons[i], propertyNames[j], i));
            }
        }
        // These extra animators have no repeat count, so they run once: icon 1 grows from 0.748 to
        // full over 200 ms and icon 2 from 0.496 over 400 ms, in the same time window as those
        // icons' start delays.
        ObjectAnimator anim = ObjectAnimator.ofFloat(icons[1], "scaleX", 0.748f, 1f).setDuration(200);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(icons[1], "scaleY", 0.748f, 1f).setDuration(200);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(icons[1], "alpha", 0.72f, 1f).setDuration(200);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(icons[2], "scaleX", 0.496f, 1f).setDuration(400);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(icons[2], "scaleY", 0.496f, 1f).setDuration(400);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(icons[2], "alpha", 0.44f, 1f).setDuration(400);
        animators.add(anim);
        // All animators are started at once by the set; the staggering comes only from each
        // animator's own start delay.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

}
