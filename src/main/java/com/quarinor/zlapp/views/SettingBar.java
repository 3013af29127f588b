/*
 * Builds a settings row by inflating a layout, looking up its child views, and then showing,
 * hiding and filling those children from XML attributes or setters. The two-argument constructor
 * reads attributes in initAttrs and applies them in applyAttrs; the one-argument constructor only
 * inflates, so the layout's own defaults stay. Switch calls are passed on to the embedded
 * SwitchView. titleSecondary decides which of two title views shows the title, both in applyAttrs
 * and in setTitle. Other methods toggle the short, long, top and bottom divider lines, some
 * according to the switch's current state.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;

public class SettingBar extends RelativeLayout {
    private TextView titleView;
    private TextView secondTitleView;
    private TextView tipView;
    private TextView resultView;
    private ImageView fwResultIcon;
    private TextView middleView;
    private ImageView bigIconView;
    private ImageView leftIconView;
    private ImageView messageUnreadIcon;
    private ImageView hotIcon;
    private View lineView;
    private View longLineView;
    private View topLineView;
    private View bottomLineView;
    private ImageView indicatorView;
    private SwitchView switchView;
    private View coverView;
    private RelativeLayout switchLayout;
    private String title;
    private int titleColor;
    private String tip;
    private String middleText;
    private int bigIconRes;
    private int leftIconRes;
    private boolean lineVisible;
    private boolean topLineVisible;
    private boolean bottomLineVisible;
    private boolean longLineVisible;
    private boolean switchStyle = false;
    /**
     * Chooses the second title view over the first; setTitle reads it again, so later titles go to
     * the same view.
     */
    private boolean titleSecondary = false;
    private String resultText;
    private boolean showDetail;
    /**
     * Left margin of the detail text in dp, 100 when the attribute is absent.
     */
    private int detailMarginDp;
    private TextView detailResult;
    private boolean showResult;
    private int detailColor;
    private int barBackgroundColor;
    /**
     * Defaults to true, so the indicator shows unless the attribute turns it off.
     */
    private boolean showIndicator;
    private boolean indicatorRight;

    public SettingBar(Context context) {
        super(context);
        this.initViews();
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
        this.initAttrs(attrs);
    }

    /**
     * Inflation must come first, because every lookup below searches the inflated children by id.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.view_settingbar, this);
        // Default background; applyAttrs replaces it with barBackgroundColor when attributes are
        // read.
        this.setBackgroundColor(Color.WHITE);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.secondTitleView = (TextView) this.findViewById(R.id.tv_second_title);
        this.resultView = (TextView) this.findViewById(R.id.tv_result_for_center);
        this.middleView = (TextView) this.findViewById(R.id.tv_middle);
        this.tipView = (TextView) this.findViewById(R.id.tv_tip);
        this.bigIconView = (ImageView) this.findViewById(R.id.iv);
        this.leftIconView = (ImageView) this.findViewById(R.id.iv_left);
        this.lineView = this.findViewById(R.id.line);
        this.longLineView = this.findViewById(R.id.line_long);
        this.topLineView = this.findViewById(R.id.top_line);
        this.bottomLineView = this.findViewById(R.id.bottom_line);
        this.indicatorView = (ImageView) this.findViewById(R.id.iv_indicator);
        this.switchView = (SwitchView) this.findViewById(R.id.switchview);
        this.coverView = this.findViewById(R.id.cover_view);
        this.switchLayout = (RelativeLayout) this.findViewById(R.id.switch_layout);
        this.fwResultIcon = (ImageView) this.findViewById(R.id.fw_result);
        this.messageUnreadIcon = (ImageView) this.findViewById(R.id.iv_message_unread);
        this.hotIcon = (ImageView) this.findViewById(R.id.fw_hot);
        this.detailResult = (TextView) this.findViewById(R.id.tv_detail_result);

    }

    /**
     * Makes the switch ignore taps and sends them to the cover view instead. The width is set
     * inside post because the switch's width is only known after layout; the cover ends up 10 dp
     * wider than the switch.
     */
    public void setCoverClick(boolean switchOn, final OnClickListener listener) {
        this.switchView.setClickable(false);
        this.switchView.post(new Runnable() {
            @Override
            public void run() {
                int offset = DeviceUtils.dpToPx(SettingBar.this.getContext(), 10);
                SettingBar.this.coverView.getLayoutParams().width = offset + SettingBar.this.switchView.getWidth();
            }
        });
        this.coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setFwUpdateNewResult(boolean show) {
        this.fwResultIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMessageUnread(boolean show) {
        this.messageUnreadIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * INVISIBLE keeps the hot icon's space in the layout, while the two badges above use GONE and
     * give theirs up.
     */
    public void setHOtUnread(boolean show) {
        this.hotIcon.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Reads values by index into the SettingBar styleable. Missing strings come back null and
     * missing resource ids as -1, which applyAttrs treats as leaving that icon as laid out.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.SettingBar);
        this.title = a.getString(14);
        this.tip = a.getString(13);
        this.middleText = a.getString(4);
        this.bigIconRes = a.getResourceId(2, -1);
        this.leftIconRes = a.getResourceId(3, -1);
        this.lineVisible = a.getBoolean(11, false);
        this.longLineVisible = a.getBoolean(7, false);
        this.topLineVisible = a.getBoolean(10, false);
        this.bottomLineVisible = a.getBoolean(6, false);
        this.switchStyle = a.getBoolean(12, false);
        this.titleSecondary = a.getBoolean(9, false);
        this.resultText = a.getString(8);
        this.showDetail = a.getBoolean(18, false);
        this.detailMarginDp = a.getInteger(1, 100);
        this.showResult = a.getBoolean(16, false);
        this.detailColor = a.getColor(5, getResources().getColor(R.color.text5));
        // Colour defaults come from resources, so an absent attribute still gives a defined
        // colour.
        this.barBackgroundColor = a.getColor(0, getResources().getColor(R.color.white));
        this.showIndicator = a.getBoolean(17, true);
        this.indicatorRight = a.getBoolean(15, false);
        this.applyAttrs();
        a.recycle();
    }

    private void applyAttrs() {
        // When showResult is false the result view keeps its layout visibility.
        if (this.showResult) {
            this.resultView.setVisibility(VISIBLE);
            this.resultView.setText(this.resultText);
        }
        // Runs after the showResult step, so with both flags set the detail view wins: resultView
        // is hidden and resultText moves into detailResult.
        if (!this.showDetail) {
            this.detailResult.setVisibility(GONE);
        } else {
            LayoutParams lp = (LayoutParams) this.detailResult.getLayoutParams();
            // Converted from dp; the default 100 dp becomes 200 px at density 2.0.
            lp.leftMargin = DeviceUtils.dpToPx(this.getContext(), this.detailMarginDp);
            this.detailResult.setLayoutParams(lp);
            this.resultView.setVisibility(GONE);
            this.detailResult.setText(this.resultText);
            this.detailResult.setTextColor(this.detailColor);
        }


        if (!this.titleSecondary) {
            this.titleView.setVisibility(VISIBLE);
            this.titleView.setText(this.title);
            this.secondTitleView.setVisibility(GONE);
        } else {
            this.secondTitleView.setVisibility(VISIBLE);
            this.secondTitleView.setText(this.title);
            this.titleView.setVisibility(GONE);
        }

        // A null or empty tip hides the tip view entirely.
        if (!TextUtils.isEmpty(this.tip)) {
            this.tipView.setText(this.tip);
            this.tipView.setVisibility(VISIBLE);
        } else {
            this.tipView.setVisibility(GONE);
        }
        // The middle text is replaced only when non-empty; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(this.middleText)) {
            this.middleView.setText(this.middleText);
        }
        this.lineView.setVisibility(this.lineVisible ? VISIBLE : GONE);
        this.longLineView.setVisibility(this.longLineVisible ? VISIBLE : GONE);
        this.topLineView.setVisibility(this.topLineVisible ? VISIBLE : GONE);
        this.bottomLineView.setVisibility(this.bottomLineVisible ? VISIBLE : GONE);
        // -1 is the default passed to getResourceId, meaning no icon was given.
        if (this.bigIconRes != -1) {
            this.bigIconView.setVisibility(VISIBLE);
            this.bigIconView.setImageResource(this.bigIconRes);
        }
        if (this.leftIconRes != -1) {
            this.leftIconView.setVisibility(VISIBLE);
            this.leftIconView.setImageResource(this.leftIconRes);
        }
        if (!this.showIndicator) {
            this.indicatorView.setVisibility(GONE);
        } else {
            this.indicatorView.setVisibility(VISIBLE);
        }

        // This step comes after the showIndicator step, so switch style hides the indicator
        // whatever showIndicator says.
        if (this.switchStyle) {
            this.setSwitchStyle();
        }
        // The image is chosen whether or not the indicator is visible; the default image comes
        // from another package's R class.
        if (this.indicatorRight) {
            this.indicatorView.setImageResource(R.mipmap.ic_orange_indicator_towards_right);
        } else {
            this.indicatorView.setImageResource(com.quarinor.communitynative.R.mipmap.icon_indicator);
        }
        // Set last, replacing the white set in initViews.
        this.setBackgroundColor(this.barBackgroundColor);
    }

    /**
     * Keeps the long and bottom lines mutually exclusive according to the switch's current state;
     * call it again after the switch changes.
     */
    public void updateLongLine() {
        if (this.isSwitchOn()) {
            this.longLineView.setVisibility(VISIBLE);
            this.bottomLineView.setVisibility(GONE);
        } else {
            this.longLineView.setVisibility(GONE);
            this.bottomLineView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the long line follows the switch here; the bottom line is left as it was.
     */
    public void showLongLineIfOn() {
        if (this.isSwitchOn()) {
            this.longLineView.setVisibility(VISIBLE);
        } else {
            this.longLineView.setVisibility(GONE);
        }
    }

    /**
     * Exactly one of the bottom and long lines is visible afterwards.
     */
    public void setLineStyle(boolean showBottomLine) {
        this.bottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);
        this.longLineView.setVisibility(!showBottomLine ? VISIBLE : GONE);
    }

    public void setLongLineVisibility(boolean visible) {
        this.longLineView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBigImageView(int resId) {
        this.bigIconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        this.title = title;
        if (!this.titleSecondary) {
            this.titleView.setText(this.title);
        } else {
            this.secondTitleView.setText(this.title);
        }

    }

    public void setTitleColor(int color) {
        this.titleColor = color;
        // Passes the value through getResources().getColor, so it must be a colour resource id,
        // not a colour; only the primary title view is coloured.
        this.titleView.setTextColor(getResources().getColor(this.titleColor));
    }

    public void setTip(String tip) {
        this.tip = tip;
        if (!TextUtils.isEmpty(this.tip)) {
            this.tipView.setText(this.tip);
            this.tipView.setVisibility(VISIBLE);
        } else {
            this.tipView.setVisibility(GONE);
        }

    }

    public void setMiddleText(String middleText) {
        this.middleView.setText(middleText);
    }

    public void setMiddleNearToTitle() {
        LayoutParams layoutParams = (LayoutParams) this.middleView.getLayoutParams();
        // The left margin is decreased rather than set, so each call moves the middle text another
        // 40 dp left.
        layoutParams.leftMargin -= DeviceUtils.dpToPx(ZLApplication.getInstance(), 40);
        layoutParams.rightMargin = DeviceUtils.dpToPx(this.getContext(), 25);
        this.middleView.setLayoutParams(layoutParams);
    }

    public void hideLine() {
        this.lineView.setVisibility(GONE);
    }

    public void showLine() {
        this.lineView.setVisibility(VISIBLE);
    }

    public boolean isSwitchOn() {
        return this.switchView.isSwitchOn();
    }

    public boolean isChecked() {
        return this.switchView.isChecked();
    }

    /** Greys the bar out and stops it and its switch from taking taps. */
    public void disable() {
        setEnabled(false);
        setAlpha(0.5f);
    }

    public void setSwitchStatus(int status) {
        this.switchView.setSwitchStatus(status);
    }

    public void applySwitchStatus(int status) {
        this.switchView.applySwitchStatus(status);
    }

    public void applySwitchStatusQuiet(int status) {
        this.switchView.applySwitchStatusQuiet(status);
    }

    /**
     * Hides the indicator so the switch takes its place on the right.
     */
    public void setSwitchStyle() {
        this.indicatorView.setVisibility(GONE);
        this.switchView.setVisibility(VISIBLE);
    }

    public void setIndicatorShow(boolean show) {
        if (true == show) {
            this.indicatorView.setVisibility(VISIBLE);
        } else {
            this.indicatorView.setVisibility(GONE);
        }
    }

    public void hideSwitch() {
        this.switchView.setVisibility(GONE);
    }

    public boolean isSwitchVisible() {
        return this.switchView.getVisibility() == VISIBLE;
    }

    public void setOnSwitchStatusChangeListener(SwitchView.OnSwitchStatusChangeListener listener) {
        this.switchView.setOnSwitchStatusChangeListener(listener);
        // Tags the switch with this bar's id, so code holding the switch can find which bar it
        // belongs to; without an id set on the bar, the tag is View.NO_ID.
        this.switchView.setTag(Integer.valueOf(this.getId()));
    }

    public void setOnSwitchClickListener(SwitchView.OnSwitchClickListener listener) {
        this.switchView.setOnSwitchClickListener(listener);
        this.switchView.setTag(Integer.valueOf(this.getId()));
    }

    public void setResult(String result) {

        // Changes only the text; visibility stays as applyAttrs or setResultTextViewVisibility
        // left it.
        this.resultView.setText(result);
    }

    public String getResult() {

        return this.resultView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passing the flag to the switch keeps it in step with the bar, for disable() and for any
        // direct setEnabled call.
        super.setEnabled(enabled);
        this.switchView.setEnabled(enabled);
    }

    public String getDetailResult() {
        // String.valueOf turns the CharSequence into a String.
        return String.valueOf(this.detailResult.getText());
    }

    public void setDetailResult(String detailResult) {
        this.detailResult.setText(detailResult);
    }

    public void setResultTextViewVisibility(int visibility) {
        this.resultView.setVisibility(visibility);
    }
}
