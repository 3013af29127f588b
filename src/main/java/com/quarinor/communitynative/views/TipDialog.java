/*
 * Modal tip dialog with a title, a content text and one confirm button, which neither Back nor an
 * outside touch can cancel. hide, the button and detachment from the window all unlock
 * CommunityDialogManager. show and hide skip the call when the context is null or is an Activity
 * that is finishing or destroyed. The dialog is not shown again while it is showing, and hide does
 * not dismiss one that is not showing. setButtonText and setContentText return the dialog so they
 * can be chained before show.
 */
package com.quarinor.communitynative.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.manager.CommunityDialogManager;

public class TipDialog extends Dialog implements View.OnClickListener {

  private Context mContext;
  private Button mSureButton;
  private Button mCancelButton;
  private TextView mTitleTextView;
  private TextView mContentTextView;
  private OnTipButtonClickListener mTipListener;

  public TipDialog(Context context) {
    super(context, R.style.ZLDialog);
    mContext = context;
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    initWidget();
  }

  public TipDialog(Context context, int style) {
    super(context, style);
    mContext = context;
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    initWidget();
  }

  /**
   * Inflates the layout and looks up the views that every setter writes to. Both constructors call
   * it, so setters work right after construction.
   */
  void initWidget() {
    this.setContentView(R.layout.layout_tip_dialog);
    mTitleTextView = (TextView) this.findViewById(R.id.tv_title);
    mContentTextView = (TextView) this.findViewById(R.id.tv_content);
    mSureButton = (Button) this.findViewById(R.id.bt_sure);
    mSureButton.setOnClickListener(this);
  }

  public TipDialog setButtonText(int resourceId) {
    mSureButton.setText(resourceId);
    return this;
  }

  /**
   * Also makes the content view visible if the layout started it hidden.
   */
  public TipDialog setContentText(int resourceId) {
    mContentTextView.setText(resourceId);
    if (mContentTextView.getVisibility() != View.VISIBLE) mContentTextView.setVisibility(
        View.VISIBLE);
    return this;
  }

  public String getContentText() {
    return mContentTextView.getText().toString();
  }

  public TipDialog setContentText(CharSequence charSequence) {
    mContentTextView.setText(charSequence);
    if (mContentTextView.getVisibility() != View.VISIBLE) mContentTextView.setVisibility(
        View.VISIBLE);
    return this;
  }

  public void showTitle() {
    mTitleTextView.setVisibility(View.VISIBLE);
  }

  /**
   * Changes only the title text, not its visibility; showTitle makes the title visible.
   */
  @Override public void setTitle(int resourceId) {
    mTitleTextView.setText(resourceId);
  }

  /**
   * resId is a color resource, applied alike to the title, the content and the button.
   */
  public void setTextColor(int resId) {
    mTitleTextView.setTextColor(getContext().getResources().getColor(resId));
    mContentTextView.setTextColor(getContext().getResources().getColor(resId));
    mSureButton.setTextColor(getContext().getResources().getColor(resId));
  }

  @Override public void show() {
    if (mContext == null) {
      return;
    }
    if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
      return;
    }
    // isDestroyed exists only from API 17, so older devices rely on the isFinishing check alone.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
        && mContext instanceof Activity
            && ((Activity) mContext).isDestroyed()) {
      return;
    }
    if (!isShowing()) super.show();
  }

  @Override public void hide() {
    // Unlocks before the guards, so the lock is released even when the dismiss itself is skipped.
    CommunityDialogManager.setLocked(false);
    if (mContext == null) {
      return;
    }
    if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
      return;
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
        && mContext instanceof Activity
            && ((Activity) mContext).isDestroyed()) {
      return;
    }
    if (isShowing()) super.dismiss();
  }

  public void setOnTipButtonClickListener(OnTipButtonClickListener listener) {
    this.mTipListener = listener;
  }

  public interface OnTipButtonClickListener {
    void onSure();
  }

  /**
   * Dismisses and unlocks before calling onSure, so the listener runs with the dialog already
   * closed and the lock released.
   */
  @Override public void onClick(View v) {
    dismiss();
    CommunityDialogManager.setLocked(false);
    if (v.getId() == R.id.bt_sure) {
      if (mTipListener != null) {
        mTipListener.onSure();
      }
    }
  }

  /**
   * Unlocks and dismisses when the window goes away without a button tap.
   */
  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    CommunityDialogManager.setLocked(false);
    dismiss();
  }
}
