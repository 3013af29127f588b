/*
 * Shows one check row: a title, a status line, up to five labelled result lines, up to five action
 * buttons, a state icon and a set of vertical line segments. Callers set the state with
 * setCheckState, fill or clear each line and button by position through setItemLabelText and
 * setItemButtonText, and tag the row with setCurrentItem. Each button tap is reported to the
 * registered listener with that tag and the button's Position. Throughout, a string id of -1 or an
 * empty string hides the matching view instead of setting text, which is how resetItems blanks the
 * row.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.fragments.ExaminationFragment;

public class CheckItemView extends RelativeLayout {

  /**
   * Receives button taps; while null, taps do nothing.
   */
  private OnUpdateButtonClickListener updateListener;
  private TextView titleText;
  private TextView statusText;

  private TextView item1Text;
  private TextView item2Text;
  private TextView item3Text;
  private TextView item4Text;
  private TextView item5Text;

  private RelativeLayout checkIconLayout;
  private ImageView checkIcon;
  private ProgressBar checkProgress;

  private Button firstButton;
  private Button secondButton;
  private Button thirdButton;
  private Button fourthButton;
  private Button fifthButton;

  private RelativeLayout item1Layout;
  private RelativeLayout item2Layout;
  private RelativeLayout item3Layout;
  private RelativeLayout item4Layout;
  private RelativeLayout item5Layout;

  private View upRightLine0;
  private View upRightMarginTop;
  private View upRightLine1;
  private View upRightLine2;
  private View upRightLine3;
  private View upRightLine4;
  private View upRightLine5;
  private View upRightLine8;
  private String titleValue;
  private CheckState checkState;

  /**
   * Tag passed back with every button tap; null until setCurrentItem is called.
   */
  private ExaminationFragment.ItemEnum currentItem;

  public CheckItemView(Context context) {
    super(context);
    initViews();
  }

  /**
   * initViews must run first because readAttributes writes the title into titleText, which
   * initViews looks up. The one-argument constructor skips the attributes, leaving the title empty
   * until setTitleTextView.
   */
  public CheckItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
    readAttributes(attrs);
  }

  /**
   * Only UnCheck hides the status text; the other states leave it as the last setStatusText call
   * left it. UnCheck uses INVISIBLE on the icon area so the row keeps its spacing.
   */
  public void setCheckState(CheckState state) {
    this.checkState = state;
    switch (checkState) {
      case UnCheck:
        checkIconLayout.setVisibility(View.INVISIBLE);
        checkProgress.setVisibility(GONE);
        checkIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        break;
      // The progress bar replaces the result icon while a check runs; CheckGood and CheckBad swap
      // back and pick the ok or warning image.
      case Checking:
        checkIconLayout.setVisibility(View.VISIBLE);
        checkProgress.setVisibility(View.VISIBLE);
        checkIcon.setVisibility(View.GONE);
        break;
      case CheckGood:
        checkIconLayout.setVisibility(View.VISIBLE);
        checkProgress.setVisibility(View.GONE);
        checkIcon.setVisibility(View.VISIBLE);
        checkIcon.setImageResource(R.mipmap.icon_check_ok);
        break;
      case CheckBad:
        checkIconLayout.setVisibility(View.VISIBLE);
        checkProgress.setVisibility(View.GONE);
        checkIcon.setVisibility(View.VISIBLE);
        checkIcon.setImageResource(R.mipmap.icon_check_warning);
        break;
      default:
        break;
    }
  }

  /**
   * -1 is the hide marker; any other value is used as a string resource id.
   */
  public void setStatusText(@StringRes int stringId) {
    if (stringId == -1) {
      statusText.setVisibility(View.GONE);
    } else {
      statusText.setText(stringId);
      statusText.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Takes a color resource id, not a color value, and resolves it through the resources.
   */
  public void setStatusTextColor(int color) {
    statusText.setTextColor(getResources().getColor(color));
  }

  public void hideStatusText() {
    statusText.setVisibility(View.GONE);
  }

  /**
   * Shows or hides the whole line layout, not only its text, so a hidden line takes no room.
   */
  public void setCheckItem1Text(@StringRes int stringId) {
    if (stringId == -1) {
      item1Layout.setVisibility(GONE);
    } else {
      item1Text.setText(stringId);
      item1Text.setVisibility(View.VISIBLE);
      item1Layout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Null and empty strings both hide the line, since TextUtils.isEmpty treats them the same.
   */
  public void setCheckItem1Text(String content) {
    if (TextUtils.isEmpty(content)) {
      item1Layout.setVisibility(GONE);
    } else {
      item1Text.setText(content);
      item1Text.setVisibility(View.VISIBLE);
      item1Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem2Text(@StringRes int stringId) {
    if (stringId == -1) {
      item2Layout.setVisibility(GONE);
    } else {
      item2Text.setText(stringId);
      item2Text.setVisibility(View.VISIBLE);
      item2Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem2Text(String content) {
    if (TextUtils.isEmpty(content)) {
      item2Layout.setVisibility(GONE);
    } else {
      item2Text.setText(content);
      item2Text.setVisibility(View.VISIBLE);
      item2Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem3Text(@StringRes int stringId) {
    if (stringId == -1) {
      item3Layout.setVisibility(GONE);
    } else {
      item3Text.setText(stringId);
      item3Text.setVisibility(View.VISIBLE);
      item3Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem3Text(String content) {
    if (TextUtils.isEmpty(content)) {
      item3Layout.setVisibility(GONE);
    } else {
      item3Text.setText(content);
      item3Text.setVisibility(View.VISIBLE);
      item3Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem4Text(@StringRes int stringId) {
    if (stringId == -1) {
      item4Layout.setVisibility(GONE);
    } else {
      item4Text.setText(stringId);
      item4Text.setVisibility(View.VISIBLE);
      item4Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem4Text(String content) {
    if (TextUtils.isEmpty(content)) {
      item4Layout.setVisibility(GONE);
    } else {
      item4Text.setText(content);
      item4Text.setVisibility(View.VISIBLE);
      item4Layout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The fifth line has only the string form, so it is cleared with an empty string rather than -1.
   */
  public void setCheckItem5Text(String content) {
    if (TextUtils.isEmpty(content)) {
      item5Layout.setVisibility(GONE);
    } else {
      item5Text.setText(content);
      item5Text.setVisibility(View.VISIBLE);
      item5Layout.setVisibility(View.VISIBLE);
    }
  }

  public void setCheckItem5TextColor(@ColorRes int color) {
    item5Text.setTextColor(getResources().getColor(color));
  }

  public void setCheckItem4TextColor(@ColorRes int color) {

    item4Text.setTextColor(getResources().getColor(color));
  }

  public void setCheckItem1TextColor(@ColorRes int color) {

    item1Text.setTextColor(getResources().getColor(color));
  }

  public void setCheckItem2TextColor(@ColorRes int color) {

    item2Text.setTextColor(getResources().getColor(color));
  }

  public void setCheckItem3TextColor(@ColorRes int color) {

    item3Text.setTextColor(getResources().getColor(color));
  }

  /**
   * Also hides the line segment that setLineVisibility calls position 2, so the connector
   * disappears with its line; hideItem2 does the same with position 3.
   */
  public void hideItem1() {
    item1Layout.setVisibility(GONE);
    upRightLine1.setVisibility(View.GONE);
  }

  public void hideItem2() {
    item2Layout.setVisibility(GONE);
    upRightLine2.setVisibility(View.GONE);
  }

  private void initViews() {
    inflate(getContext(), R.layout.view_checkitem, this);
    // The row paints a white background itself, whatever its parent uses.
    setBackgroundColor(Color.WHITE);
    titleText = (TextView) findViewById(R.id.tv_check_title);
    statusText = (TextView) findViewById(R.id.tv_status);
    item1Text = (TextView) findViewById(R.id.tv_item1);
    item2Text = (TextView) findViewById(R.id.tv_item2);
    item3Text = (TextView) findViewById(R.id.tv_item3);
    item4Text = (TextView) findViewById(R.id.tv_item4);
    item5Text = (TextView) findViewById(R.id.tv_item5);

    checkIconLayout = (RelativeLayout) findViewById(R.id.rl_check_icon);
    checkIcon = (ImageView) findViewById(R.id.iv_check_icon);
    checkProgress = (ProgressBar) findViewById(R.id.pb_check_icon);

    firstButton = (Button) findViewById(R.id.bt_update);
    secondButton = (Button) findViewById(R.id.bt_second);
    thirdButton = (Button) findViewById(R.id.bt_third);
    fourthButton = (Button) findViewById(R.id.bt_four);
    fifthButton = (Button) findViewById(R.id.bt_five);

    item1Layout = (RelativeLayout) findViewById(R.id.item1_layout);
    item2Layout = (RelativeLayout) findViewById(R.id.item2_layout);
    item3Layout = (RelativeLayout) findViewById(R.id.item3_layout);
    item4Layout = (RelativeLayout) findViewById(R.id.item4_layout);
    item5Layout = (RelativeLayout) findViewById(R.id.item5_layout);

    upRightLine0 = findViewById(R.id.upright_line0);
    upRightMarginTop = findViewById(R.id.upright_margintop);
    upRightLine1 = findViewById(R.id.upright_line1);
    upRightLine2 = findViewById(R.id.upright_line2);
    upRightLine3 = findViewById(R.id.upright_line3);
    upRightLine4 = findViewById(R.id.upright_line4);
    upRightLine5 = findViewById(R.id.upright_line5);
    upRightLine8 = findViewById(R.id.upright_line8);

    // Each of the five buttons reports the row's current tag with a fixed Position, from FIRST for
    // this button to FIFTH for the last.
    firstButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (updateListener != null) {
          updateListener.onUpdateButtonClick(currentItem, Position.FIRST);
        }
      }
    });

    secondButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (updateListener != null) {
          updateListener.onUpdateButtonClick(currentItem, Position.SECOND);
        }
      }
    });

    thirdButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (updateListener != null) {
          updateListener.onUpdateButtonClick(currentItem, Position.THIRD);
        }
      }
    });

    fourthButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (updateListener != null) {
          updateListener.onUpdateButtonClick(currentItem, Position.FOURTH);
        }
      }
    });

    fifthButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (updateListener != null) {
          updateListener.onUpdateButtonClick(currentItem, Position.FIFTH);
        }
      }
    });
  }

  /**
   * Hides the status text, every result line and every button, and sets all five line colors to
   * gray, because empty text and -1 are the hide markers for each setter.
   */
  public void resetItems() {
    setStatusText(-1);
    setItemLabelText(0, "", com.quarinor.communitynative.R.color.gray);
    setItemLabelText(1, "", com.quarinor.communitynative.R.color.gray);
    setItemLabelText(2, "", com.quarinor.communitynative.R.color.gray);
    setItemLabelText(3, "", com.quarinor.communitynative.R.color.gray);
    setItemLabelText(4, "", com.quarinor.communitynative.R.color.gray);
    setItemButtonText(0, -1);
    setItemButtonText(1, -1);
    setItemButtonText(2, -1);
    setItemButtonText(3, -1);
    setItemButtonText(4, -1);
  }

  public ExaminationFragment.ItemEnum getCurrentItem() {
    return currentItem;
  }

  public void setCurrentItem(ExaminationFragment.ItemEnum item) {
    this.currentItem = item;
  }

  public void setLineVisibility(int pos, boolean isShow) {
    switch (pos) {
      case 0:
        upRightLine0.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 1:
        upRightMarginTop.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 2:
        upRightLine1.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 3:
        upRightLine2.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 4:
        upRightLine3.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 5:
        upRightLine4.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 6:
        upRightLine5.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      case 8:
        upRightLine8.setVisibility(isShow ? View.VISIBLE : View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * Positions 0 to 4 select the first to fifth button; a string id of -1 hides that button, and
   * any other position is ignored.
   */
  public void setItemButtonText(int position, @StringRes int stringId) {
    switch (position) {
      case 0:
        setFirstButtonText(stringId);
        break;
      case 1:
        setSecondButtonText(stringId);
        break;
      case 2:
        setThirdButtonText(stringId);
        break;
      case 3:
        setFourButtonText(stringId);
        break;
      case 4:
        setFifthButtonText(stringId);
        break;
    }
  }

  /**
   * Sets text and color together; an empty content hides the line but the color is still applied,
   * so it is in place when text returns.
   */
  public void setItemLabelText(int position, String content, @ColorRes int color) {
    switch (position) {
      case 0:
        setCheckItem1Text(content);
        setCheckItem1TextColor(color);
        break;
      case 1:
        setCheckItem2Text(content);
        setCheckItem2TextColor(color);
        break;
      case 2:
        setCheckItem3Text(content);
        setCheckItem3TextColor(color);
        break;
      case 3:
        setCheckItem4Text(content);
        setCheckItem4TextColor(color);
        break;
      case 4:
        setCheckItem5Text(content);
        setCheckItem5TextColor(color);
        break;
    }
  }

  /**
   * Visibility is set before the text; for -1 the text is left as it was and only the button is
   * hidden.
   */
  private void setFirstButtonText(@StringRes int stringId) {
    if (stringId == -1) {
      firstButton.setVisibility(GONE);
    } else {
      firstButton.setVisibility(View.VISIBLE);
      firstButton.setText(stringId);
    }
  }

  private void setSecondButtonText(@StringRes int stringId) {
    if (stringId == -1) {
      secondButton.setVisibility(GONE);
    } else {
      secondButton.setVisibility(View.VISIBLE);
      secondButton.setText(stringId);
    }
  }

  private void setThirdButtonText(@StringRes int stringId) {
    if (stringId == -1) {
      thirdButton.setVisibility(GONE);
    } else {
      thirdButton.setVisibility(View.VISIBLE);
      thirdButton.setText(stringId);
    }
  }

  private void setFourButtonText(@StringRes int stringId) {
    if (stringId == -1) {
      fourthButton.setVisibility(GONE);
    } else {
      fourthButton.setVisibility(View.VISIBLE);
      fourthButton.setText(stringId);
    }
  }

  private void setFifthButtonText(@StringRes int stringId) {
    if (stringId == -1) {
      fifthButton.setVisibility(GONE);
    } else {
      fifthButton.setVisibility(View.VISIBLE);
      fifthButton.setText(stringId);
    }
  }


  /**
   * Index 0 of the CheckItemView styleable is the title; the typed array is recycled once the
   * value is read.
   */
  private void readAttributes(AttributeSet attrs) {
    TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CheckItemView);
    titleValue = arr.getString(0);
    titleText.setText(titleValue);
    arr.recycle();
  }

  public void setTitleTextView(@StringRes int stringId) {
    titleText.setText(stringId);
  }

  public void setOnUpdateButtonClickListener(OnUpdateButtonClickListener listener) {
    this.updateListener = listener;
  }

  /**
   * Order matches the five buttons, from bt_update for FIRST to bt_five for FIFTH.
   */
  public enum Position {
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
    FIFTH
  }

  /**
   * UnCheck hides the icon area, Checking shows the progress bar, and CheckGood and CheckBad show
   * the ok or warning image.
   */
  public enum CheckState {
    UnCheck,
    Checking,
    CheckGood,
    CheckBad
  }

  /**
   * Implemented by the owner of the row to act on a tapped button, identified by the row's tag and
   * the button's Position.
   */
  public interface OnUpdateButtonClickListener {
    void onUpdateButtonClick(ExaminationFragment.ItemEnum itemEnum, Position pos);
  }

}
