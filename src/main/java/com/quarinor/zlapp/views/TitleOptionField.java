/*
 * Display row with a title, a content label and an optional option icon that reports taps through
 * one OnOptionClickListener. Views are found right after inflation. In the attribute constructor,
 * XML attributes are then read and applied to those views, while the one-argument constructor
 * keeps the layout defaults and never attaches the icon's click handler. Later setters change the
 * title, content, colors and divider lines directly on the views.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * Description:控件：标题选择
 */

public class TitleOptionField extends RelativeLayout implements View.OnClickListener {


    private View bottomLineView;
    private TextView titleView;
    private TextView contentView;
    private ImageView optionIcon;
    private View topLineView;
    private boolean showTopLine = false;
    private boolean showBottomLine = false;
    private boolean showOptionIcon = false;
    private String titleText;
    /**
     * Color for the content label, not the title; it defaults to warm_grey.
     */
    private int textColor;
    private OnOptionClickListener optionListener;

    public TitleOptionField(Context context) {
        super(context);
        initViews();
    }

    public TitleOptionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Must follow initViews, since applyAttributes writes to the views it finds.
        readAttributes(attrs);
    }


    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.optionListener = onOptionClickListener;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_titleoptionfield, this);
        setBackgroundColor(Color.WHITE);

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        topLineView = findViewById(R.id.top_line);
        bottomLineView = findViewById(R.id.bottom_line);
        optionIcon = (ImageView) findViewById(R.id.iv_option);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.TitleOptionField);
        // Values are fetched by position in the TitleOptionField styleable array; each default
        // applies when the attribute is absent.
        showTopLine = ta.getBoolean(4, false);
        showBottomLine = ta.getBoolean(0, false);
        titleText = ta.getString(3);
        showOptionIcon = ta.getBoolean(2, false);
        textColor = ta.getColor(1, getResources().getColor(R.color.warm_grey));
        applyAttributes();
    }

    private void applyAttributes() {
        titleView.setText(titleText);
        contentView.setTextColor(textColor);
        optionIcon.setVisibility(showOptionIcon ? VISIBLE : GONE);
        // The click listener is attached even when the icon is hidden, so showing the icon later
        // needs no extra wiring.
        optionIcon.setOnClickListener(this);
        topLineView.setVisibility(showTopLine ? VISIBLE : GONE);
        bottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);
    }

    public void setTitleColor(int textColor) {
        // Takes a color resource id and resolves it, unlike the raw color read from attributes.
        titleView.setTextColor(getResources().getColor(textColor));
    }

    public void setTitle(int redId) {
        titleView.setText(redId);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void hideOptionIcon() {
        // GONE also frees the icon's space in the layout.
        optionIcon.setVisibility(GONE);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContent(int content) {
        // The int is a string resource id handed to setText.
        contentView.setText(content);
    }

    public void setHint(String hint) {
        contentView.setHint(hint);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_option:
                // Taps are ignored until a listener has been set.
                if (optionListener != null) {
                    optionListener.onOptionClick();
                }
                break;
            default:
                break;
        }
    }

    public void setContentTextViewTextColor(@ColorRes int textColor) {
        contentView.setTextColor(getResources().getColor(textColor));
    }

    public void setBottomLineVisibility(boolean visible) {
        // Stores the flag as well as applying it, unlike hideBottomLine, which changes only the
        // view.
        this.showBottomLine = visible;
        bottomLineView.setVisibility(this.showBottomLine ? View.VISIBLE : View.GONE);
    }

    public void hideBottomLine() {
        bottomLineView.setVisibility(GONE);
    }

    public void setImeOptions(int imeAction) {
        contentView.setImeOptions(imeAction);
    }

    /**
     * Description:控件：TitleOptionField点击回调
     */
    public interface OnOptionClickListener {
        void onOptionClick();
    }


}
