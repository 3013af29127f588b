/*
 * A clickable row showing a title, a tip line, a selection icon and an optional divider, all
 * inflated from a layout into this RelativeLayout. The attribute constructors read title, tip,
 * selected, icon and divider visibility, then push them into the child views through updateViews.
 * The selection icon follows the selected flag, both after attributes are read and whenever
 * setSelected is called. Clicks are forwarded to an OnItemChooseListener if one is set.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.ImageLoader2;

/**
 * 自定义选择条
 */
public class ChoiceBar extends RelativeLayout implements View.OnClickListener {
    /**
     * 是否选中
     */
    private boolean selected;

    /**
     * 选择图标
     */
    private int iconRes;

    /**
     * 名字
     */
    private TextView titleView;

    //选择条内部UI
    private TextView tipView;
    private ImageView selectedIcon;

    //简介内容
    private String tip;
    //标题名称
    private String title;

    private View divider;

    //分割线是否显示
    private boolean dividerVisible;

    /**
     * Callback for a click on the bar; the clicked view is passed as given to onClick.
     */
    public interface OnItemChooseListener {
        void bindReloadViews(View v);
    }

    private OnItemChooseListener listener;

    /**
     * This constructor does not call readAttributes, so updateViews never runs: the texts stay as
     * inflated and no click listener is attached.
     */
    public ChoiceBar(Context context) {
        super(context);
        initViews();
    }

    public ChoiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        readAttributes(attrs);
    }


    public ChoiceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        readAttributes(attrs);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Inflates with this view as the parent, so the layout's views become children of the bar
        // and the findViewById lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_wifi_power_model, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        tipView = (TextView) findViewById(R.id.tv_tip);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        divider = findViewById(R.id.divider_line);
    }


    /**
     * 读取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        // updateViews runs before the TypedArray is recycled, using the fields just read; an icon
        // that is absent is read as -1.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChoiceBar);
        title = array.getString(R.styleable.ChoiceBar_title);
        tip = array.getString(R.styleable.ChoiceBar_tip);
        selected = array.getBoolean(R.styleable.ChoiceBar_selected, false);
        iconRes = array.getInteger(R.styleable.ChoiceBar_icon, -1);
        dividerVisible = array.getBoolean(R.styleable.ChoiceBar_divider_visible, false);
        updateViews();
        array.recycle();
    }

    /**
     * 更新每项选项内的内容
     */
    private void updateViews() {
        titleView.setText(title);
        tipView.setText(tip);
        // The icon set here is replaced right after, because updateSelectedIcon sets the icon
        // image in both of its branches.
        if (iconRes != -1) {
            selectedIcon.setImageResource(iconRes);
        }
        updateSelectedIcon();

        if (dividerVisible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // The listener covers the whole bar, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener != null) {
            listener.bindReloadViews(v);
        }
    }

    /**
     * 更新选择的图标样式
     */
    private void updateSelectedIcon() {
        //加载图标
        if (selected) {
            // The selected image is passed to ImageLoader2 with the application instance and -1;
            // the unselected image is set directly below.
            ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(),
                    R.mipmap.icon_selected_invalid, selectedIcon, -1);
        } else {
            selectedIcon.setImageResource(R.drawable.icon_unselected);
        }
    }

    /**
     * @return the selected value.
     */
    public boolean getSelected() {
        return this.selected;
    }

    /**
     * Sets the selected state and updates the select icon.
     *
     * @param selected the new selected state
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        updateSelectedIcon();
    }

    /**
     * 选择器点击监听器
     */
    public void setOnItemChooseListenter(OnItemChooseListener listener) {
        this.listener = listener;
    }

}
