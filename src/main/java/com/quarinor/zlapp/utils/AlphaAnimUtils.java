package com.quarinor.zlapp.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AlphaAnimUtils {

  /**
   * Fades paramView's alpha from paramFloat1 to paramFloat2; the duration is set on the
   * AnimatorSet, so it also applies to the child animator.
   */
  public static void animateAlpha(View paramView, long paramLong, float paramFloat1,
      float paramFloat2) {
    ObjectAnimator localObjectAnimator = ObjectAnimator
        .ofFloat(paramView, "alpha", new float[]{paramFloat1, paramFloat2});
    AnimatorSet localAnimatorSet = new AnimatorSet();
    localAnimatorSet.play(localObjectAnimator);
    localAnimatorSet.setDuration(paramLong);
    localAnimatorSet.start();
  }

}
