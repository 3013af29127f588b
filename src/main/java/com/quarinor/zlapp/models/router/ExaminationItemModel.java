/*
 * Holds the display state of one group on the examination screen. That state covers its
 * ExaminationFragment.ItemEnum kind, title and result string ids, result color, score, check
 * state, divider flags, an update button listener and a list of Item rows. Most setters return
 * this, so a group can be built in one chained expression. Each Item is built the same way and
 * appended through addItems. The class only stores values; outside code sets and reads them.
 */
package com.quarinor.zlapp.models.router;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import com.quarinor.communitynative.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.views.CheckItemView;

import java.util.ArrayList;
import java.util.List;

public class ExaminationItemModel {

  private ExaminationFragment.ItemEnum itemEnum;
  /**
   * Public and returned as is by getItems, so changes made through either reach this model
   * directly. addItems appends rows in call order.
   */
  public List<Item> items = new ArrayList<>();
  private boolean showTopLine = false;
  private boolean showItem1TopLine = false;
  private boolean showItem4BottomLine = false;
  /**
   * Every group starts in UnCheck with score 0 until a caller sets otherwise.
   */
  private CheckItemView.CheckState state = CheckItemView.CheckState.UnCheck;
  private int score = 0;
  @StringRes
  private int title = -1;
  @StringRes
  private int result = -1;
  @ColorRes
  private int resultColorId = R.color.gray;
  private CheckItemView.OnUpdateButtonClickListener clickListener;
  /**
   * Starts true and is changed only through setNeedUpdateItem.
   */
  private boolean needUpdateItem = true;

  public ExaminationFragment.ItemEnum getItemEnum() {
    return itemEnum;
  }

  public ExaminationItemModel setItemEnum(ExaminationFragment.ItemEnum itemEnum) {
    this.itemEnum = itemEnum;
    return this;
  }

  public int getResultColorId() {
    return resultColorId;
  }

  public int getScore() {
    return score;
  }

  public ExaminationItemModel setScore(int score) {
    this.score = score;
    return this;
  }

  public boolean isShowTopLine() {
    return showTopLine;
  }

  public ExaminationItemModel setShowTopLine(boolean showTopLine) {
    this.showTopLine = showTopLine;
    return this;
  }

  public int getTitle() {
    return title;
  }

  public ExaminationItemModel setTitle(int title) {
    this.title = title;
    return this;
  }

  public CheckItemView.CheckState getState() {
    return state;
  }

  public ExaminationItemModel setState(CheckItemView.CheckState state) {
    this.state = state;
    return this;
  }

  public int getResult() {
    return result;
  }

  public ExaminationItemModel setResult(int result) {
    this.result = result;
    return this;
  }

  public boolean isShowItem1TopLine() {
    return showItem1TopLine;
  }

  public ExaminationItemModel setShowItem1TopLine(boolean showItem1TopLine) {
    this.showItem1TopLine = showItem1TopLine;
    return this;
  }

  public boolean isShowItem4BottomLine() {
    return showItem4BottomLine;
  }

  public ExaminationItemModel setShowItem4BottomLine(boolean showItem4BottomLine) {
    this.showItem4BottomLine = showItem4BottomLine;
    return this;
  }

  public CheckItemView.OnUpdateButtonClickListener getClickListener() {
    return clickListener;
  }

  /**
   * Unlike the other setters this returns nothing, so it cannot sit inside a setter chain and must
   * be a separate statement.
   */
  public void setClickListener(CheckItemView.OnUpdateButtonClickListener listener) {
    this.clickListener = listener;
  }

  public List<Item> getItems() {
    return items;
  }

  public boolean isNeedUpdateItem() {
    return needUpdateItem;
  }

  public ExaminationItemModel setNeedUpdateItem(boolean needUpdateItem) {
    this.needUpdateItem = needUpdateItem;
    return this;
  }

  /**
   * Returns this so several rows can be added in one chain. A row added twice appears twice, since
   * the list allows duplicates.
   */
  public ExaminationItemModel addItems(Item item) {
    this.items.add(item);
    return this;
  }

  /**
   * One row inside a group: position, a divider flag, a label text, string ids for the description
   * and button text, and a color id, all set through chained setters.
   */
  public static class Item {
    private int position;
    private boolean showLine = false;
    /**
     * Read from the application's resources when the Item is created, so
     * ZLApplication.getInstance() must already return the running instance. The text comes from
     * the router module's R class, while the colors use the app's own R.
     */
    private String label = ZLApplication.getInstance().getResources()
        .getString(com.quarinor.cloud.soho.router.R.string.wait_check);
    @StringRes
    private int description = -1;
    @StringRes
    private int buttonText = -1;
    @ColorRes
    private int colorId = R.color.gray;

    public int getColorId() {
      return colorId;
    }

    public Item setColorId(@ColorRes int colorId) {
      this.colorId = colorId;
      return this;
    }

    public int getPosition() {
      return position;
    }

    public Item setPosition(int position) {
      this.position = position;
      return this;
    }

    public boolean isShowLine() {
      return showLine;
    }

    public Item setShowLine(boolean showLine) {
      this.showLine = showLine;
      return this;
    }

    public String getLabel() {
      return label;
    }

    public Item setLabel(String label) {
      this.label = label;
      return this;
    }

    public int getDescription() {
      return description;
    }

    public Item setDescription(int description) {
      this.description = description;
      return this;
    }

    public int getButtonText() {
      return buttonText;
    }

    public Item setButtonText(int buttonText) {
      this.buttonText = buttonText;
      return this;
    }
  }
}
