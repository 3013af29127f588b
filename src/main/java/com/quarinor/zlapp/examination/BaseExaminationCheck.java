/*
 * Chains router health-check steps so that each one runs after the previous one finishes. A step
 * keeps weak references to the context, the score circle, the list adapter and the next step, and
 * a strong reference to the callback. start() shows the item and then runs the subclass check; the
 * subclass calls finishItem() once its result is in, which either starts the next step or calls
 * onEnd() when the chain runs out. Subclasses read itemModel and startTime during the check, so
 * setModel and setStartTime belong before start().
 */
package com.quarinor.zlapp.examination;

import android.content.Context;

import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import java.lang.ref.WeakReference;

/**
 * 路由器体检检查项。
 *
 */
public abstract class BaseExaminationCheck implements CheckItemView.OnUpdateButtonClickListener {

  private WeakReference<Context> contextRef;
  private WeakReference<HealthCircle> circleRef;
  private WeakReference<ExaminationAdapter> adapterRef;
  /**
   * This is a weak reference like the others, so a later step stays reachable only while something
   * else holds a strong reference to it; once it is collected, getNext() returns null and the
   * chain ends here.
   */
  private WeakReference<BaseExaminationCheck> nextRef;

  protected ExaminationCallback view;
  protected ExaminationItemModel itemModel;
  protected long startTime;

  /**
   * 构造函数。
   *
   * @param context 上下文
   * @param circle 体检圆圈
   * @param adapter 体检列表适配器
   * @param view 体检执行回调
   */
  public BaseExaminationCheck(Context context, HealthCircle circle, ExaminationAdapter adapter,
      ExaminationCallback view) {
    this.contextRef = new WeakReference<>(context);
    this.circleRef = new WeakReference<>(circle);
    this.adapterRef = new WeakReference<>(adapter);
    this.view = view;
  }

  /**
   * Returns next when it is non-null so that calls can chain: a.setNext(b).setNext(c) builds a, b,
   * c. Passing null clears the link and returns this.
   */
  public BaseExaminationCheck setNext(BaseExaminationCheck next) {
    this.nextRef = new WeakReference<>(next);
    return next != null ? next : this;
  }

  public void setModel(ExaminationItemModel itemModel) {
    this.itemModel = itemModel;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * Returns null when the reference was never set or its referent has been collected; the other
   * getters behave the same way.
   */
  protected Context getContext() {
    return contextRef == null ? null : contextRef.get();
  }

  protected HealthCircle getCircle() {
    return circleRef == null ? null : circleRef.get();
  }

  protected ExaminationAdapter getAdapter() {
    return adapterRef == null ? null : adapterRef.get();
  }

  protected BaseExaminationCheck getNext() {
    return nextRef == null ? null : nextRef.get();
  }

  public void start() {
    showItem();
    performCheck();
  }

  public abstract void showItem();

  public abstract void performCheck();

  /**
   * Default for steps that have no update action; FirmwareCheck overrides it.
   */
  @Override
  public void onUpdateButtonClick(ExaminationFragment.ItemEnum itemEnum,
      CheckItemView.Position footer) {
    // do nothing
  }

  /**
   * This step becomes the model's click listener only after its check is done, and then the chain
   * moves on, so the last step's finishItem is what ends the run.
   */
  protected void finishItem() {
    if (itemModel != null) {
      itemModel.setClickListener(this);
    }
    if (getNext() != null) {
      getNext().start();
    } else {
      view.onEnd();
    }
  }
}
