/*
 * Dialog that shows a spinning ViiLoadingView above an optional text label on a transparent,
 * undimmed window. The label text and color are kept in fields, so setLabel may be called before
 * the dialog is created; initViews applies them once the views exist. Each start puts a fresh
 * spinner in the container. Back can cancel the dialog, but outside taps cannot.
 */
package com.quarinor.communitynative.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.utils.CommonUtils;

/**
 * A loading dialog shows "vii loading" loading view.
 */
public class ViiLoadingDialog extends Dialog {

  private FrameLayout mCustomViewContainer;
  private TextView mLabelText;

  private String mLabel;
  private int mLabelColor = Color.WHITE;

  public ViiLoadingDialog(Context context) {
    super(context);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.layout_vii_loading_dialog);

    // set background transparent for WindowManager, but not transparent for content view.
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Dimming is turned on, but with dimAmount 0, so the content behind stays fully visible.
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.dimAmount = 0.0f;
    lp.gravity = Gravity.CENTER;
    window.setAttributes(lp);
    setCancelable(true);
    setCanceledOnTouchOutside(false);
    initViews();
  }

  private void initViews() {
    mCustomViewContainer = (FrameLayout) findViewById(R.id.container);
    mLabelText = (TextView) findViewById(R.id.label);
    // Applies any label set before onCreate; a null label hides the text view.
    setLabel(mLabel, mLabelColor);
  }

  @Override public void onStart() {
    super.onStart();
    // The container is null until onCreate has run. Each start clears it and adds a new 36dp
    // ViiLoadingView, which begins rotating once it is attached.
    if (mCustomViewContainer != null) {
      mCustomViewContainer.removeAllViews();
      ViiLoadingView loadingView = new ViiLoadingView(getContext());
      int size = CommonUtils.dip2px(getContext(), 36f);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
      mCustomViewContainer.addView(loadingView, lp);
    }
  }

  /**
   * Before onCreate only the field is stored; afterwards the text changes at once, and a null
   * label hides the view. The label color is left as it was.
   */
  public void setLabel(String label) {
    mLabel = label;
    if (mLabelText != null) {
      if (label != null) {
        mLabelText.setText(label);
      } else {
        mLabelText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Resolves the string through the application held in CommunityConfig, then follows the same
   * rules as setLabel(String).
   */
  public void setLabel(int labelId) {
    mLabel = CommunityConfig.ZLApplication.getString(labelId);
    if (mLabelText != null) {
      if (mLabel != null) {
        mLabelText.setText(mLabel);
      } else {
        mLabelText.setVisibility(View.GONE);
      }
    }
  }

  public void setLabel(String label, int labelColor) {
    mLabel = label;
    mLabelColor = labelColor;
    if (mLabelText != null) {
      if (label != null) {
        mLabelText.setText(label);
        mLabelText.setTextColor(labelColor);
      } else {
        mLabelText.setVisibility(View.GONE);
      }
    }
  }
}
