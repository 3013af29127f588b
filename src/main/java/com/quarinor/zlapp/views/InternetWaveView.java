/*
 * Shows three stacked wave images from a layout and pulses them in a staggered, endlessly
 * repeating fade and scale. The reversed attribute swaps the order in which the images are stored,
 * and so which one leads the stagger. startAnimation makes the waves visible and plays all nine
 * animators together. stopAnimation cancels the set, and hideWaves hides the images.
 */
package com.quarinor.zlapp.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.List;

public class InternetWaveView extends RelativeLayout {

  public static int DURATION = 1400;
  public static float minAlpha = 0.3f;
  public static float maxAlpha = 1.0f;
  public static float minScale = 0.37f;
  public static float maxScale = 1.0f;

  private boolean reversed = false;
  /**
   * Must equal the length of waveIds; waves is sized from it when the fields are initialized.
   */
  private int count = 3;
  private ImageView[] waves = new ImageView[count];
  private int[] waveIds =
      new int[]{R.id.iv_check_internet1, R.id.iv_check_internet2, R.id.iv_check_internet3};
  private AnimatorSet animatorSet = new AnimatorSet();

  public InternetWaveView(Context context) {
    super(context);
    setupViews();
  }

  public InternetWaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes come first because setupViews reads reversed.
    readAttributes(attrs);
    setupViews();
  }

  public void setupViews() {
    View root = View.inflate(getContext(), R.layout.view_check_internet, this);
    if (!reversed) {
      for (int i = 0; i < count; i++) {
        waves[i] = (ImageView) root.findViewById(waveIds[i]);
      }
    } else {
      for (int i = 0; i < count; i++) {
        waves[count - i - 1] = (ImageView) root.findViewById(waveIds[i]);
      }
    }
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.InternetStateView);
    // Reuses index 0 of the InternetStateView styleable.
    reversed = typedArray.getBoolean(0, false);
    typedArray.recycle();
  }

  public void startAnimation() {
    ObjectAnimator animator;
    List<Animator> animatorList = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      waves[i].setVisibility(VISIBLE);
      // Four evenly spaced keyframes split each 1400 ms cycle into thirds: grow and brighten,
      // shrink and dim, then hold at the minimum.
      animator = ObjectAnimator
          .ofFloat(waves[i], "alpha", minAlpha, maxAlpha, minAlpha, minAlpha)
          .setDuration(DURATION);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      // Integer division gives 1400 / 6 = 233 ms, so the waves start at 0, 233 and 466 ms; all
      // three properties of a wave share its delay.
      animator.setStartDelay(DURATION / (count * 2) * i);
      animatorList.add(animator);

      animator = ObjectAnimator
          .ofFloat(waves[i], "scaleX", minScale, maxScale, minScale, minScale)
          .setDuration(DURATION);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.setStartDelay(DURATION / (count * 2) * i);
      animatorList.add(animator);

      animator = ObjectAnimator
          .ofFloat(waves[i], "scaleY", minScale, maxScale, minScale, minScale)
          .setDuration(DURATION);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.setStartDelay(DURATION / (count * 2) * i);
      animatorList.add(animator);
    }
    animatorSet.playTogether(animatorList);
    animatorSet.start();
  }

  public void stopAnimation() {
    animatorSet.cancel();
  }

  public void hideWaves() {
    for (int i = 0; i < count; i++) {
      waves[i].setVisibility(GONE);
    }
  }
}
