/*
 * A guide overlay with an image and a dismiss button, faded in by show and faded out by hide over
 * 100 ms each. The animating flag makes show and hide ignore calls while a fade is running, and it
 * is cleared when the animation ends. hide makes the view GONE only at that point. Clicking the
 * button calls hide.
 */
package com.quarinor.zlapp.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.ImageLoader2;

/**
 * 应用市场首次打开功能指引
 */
public class MarketGuideView extends RelativeLayout implements View.OnClickListener {

  private ImageView knowButton;
  private ImageView guideImage;
  private boolean animating = false;

  public MarketGuideView(Context context) {
    super(context);
    initView();
    bindImages();
  }

  public MarketGuideView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
    bindImages();
  }

  private void initView() {
    View root = View.inflate(getContext(), R.layout.view_market_guide, this);
    setBackgroundColor(Color.parseColor(""));
    knowButton = root.findViewById(R.id.iv_iknow);
    guideImage = root.findViewById(R.id.iv_market_guide);
  }

  private void bindImages() {
    ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.func_guide_market, guideImage, -1);
    ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.func_guide_i_know, knowButton, -1);
    // The button is the only view given this listener, which onClick relies on.
    knowButton.setOnClickListener(this);
  }

  public void show() {
    // Calls during a running fade are dropped rather than queued.
    if (!animating) {
      // Made visible before the fade so it can be seen as alpha rises from 0.
      setVisibility(VISIBLE);
      animating = true;
      final Animator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
      anim.setDuration(100);
      anim.start();
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
          animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
      });
    }
  }

  public void hide() {
    if (!animating) {
      animating = true;
      final Animator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
      anim.setDuration(100);
      anim.start();
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // GONE is set only after the fade finishes, so the view stays visible while its alpha
          // falls.
          animating = false;
          setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
      });
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_iknow:
        hide();
        break;
    }
  }
}
