package com.quarinor.zlapp.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AlphaAnimUtils {

  /**
   * Fades view's alpha from fromAlpha to toAlpha; the duration is set on the
   * AnimatorSet, so it also applies to the child animator.
   */
  public static void animateAlpha(View view, long duration, float fromAlpha,
      float toAlpha) {
    ObjectAnimator animator = ObjectAnimator
        .ofFloat(view, "alpha", new float[]{fromAlpha, toAlpha});
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(animator);
    animatorSet.setDuration(duration);
    animatorSet.start();
  }

}
