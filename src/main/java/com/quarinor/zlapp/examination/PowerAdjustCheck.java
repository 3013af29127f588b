/*
 * Wraps the power-adjust sub-items as one chain step with no selection callback. performCheck sets
 * each added model's top line and update flag, adds each model's score to the circle, refreshes
 * the list and advances the chain. Sub-items keep their insertion order, and re-adding an item
 * replaces its model in place.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;

import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.views.HealthCircle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功率调节检测。
 *
 */
public class PowerAdjustCheck extends BaseExaminationCheck {

  private ExaminationFragment.ItemEnum itemType = ExaminationFragment.ItemEnum.POWER_ADJUST;
  private Map<ExaminationFragment.ItemEnum, ExaminationItemModel> items = new LinkedHashMap<>();

  public PowerAdjustCheck(Context context, HealthCircle circle, ExaminationAdapter adapter,
      ExaminationCallback view) {
    super(context, circle, adapter, view);
  }

  @Override
  public void showItem() {
    // 跳过此项，不进行回调。
  }

  @Override
  public void performCheck() {
    showItems();
  }

  /**
   * 添加功率调节子检测项。
   *
   * @param item 子检测项
   * @param model 子检测项数据
   */
  public void addItem(ExaminationFragment.ItemEnum item, ExaminationItemModel model) {
    if (items.size() == 0) {
      itemType = item; // 以第一个子项作为本检测项的类型
    }
    items.put(item, model);
  }

  /**
   * 清空功率调节子检测项。
   */
  public void clearItems() {
    // Empties the map, so the next addItem also resets itemType; with an empty map the step still
    // finishes, with no score added.
    items.clear();
  }

  private void showItems() {
    for (ExaminationFragment.ItemEnum item : items.keySet()) {
      ExaminationItemModel model = items.get(item);
      model.setShowTopLine(true).setNeedUpdateItem(true);
      getCircle().addTargetScore(model.getScore());
    }
    getAdapter().notifyDataSetChanged();
    finishItem();
  }

}
