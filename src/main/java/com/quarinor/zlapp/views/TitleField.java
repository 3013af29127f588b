/*
 * Form row that pairs a title label with an editable content field, plus optional parts: a
 * password eye toggle, a right-hand text with a select arrow, a switch and divider lines. Views
 * are inflated and looked up first, and then XML attributes are read and applied, so
 * applyAttributes depends on initViews having run. The one-argument constructor skips attributes
 * and keeps the layout's own settings. Text edits go to one replaceable TextChangeListener, clicks
 * on the eye and the right area are handled in onClick, and outside click listeners are attached
 * to a delegate view or to the content field rather than to this layout.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;

/**
 * 控件：包含标题文本和内容文本，具有不同样式，可以设置不同属性
 */

public class TitleField extends RelativeLayout implements View.OnClickListener {

    private static final String NUMERIC_CHARS = ".0123456789";
    private int titleColor;
    /**
     * Margins in dp, converted to pixels when applied; alignLeft picks which of the two is used.
     */
    private int leftMarginDp;
    private int rightMarginDp;
    private View topLineView;
    private View bottomLineView;
    private TextView titleView;
    private TextView rightTextView;
    private EditText contentEdit;
    private ImageView eyeIcon;
    private ImageView rightIcon;
    private LinearLayout rightLayout;
    private SwitchView switchView;
    private View lineView;
    private View delegateView;
    /**
     * Initial eye state from XML; after that the icon's own selected state decides the input type.
     */
    private boolean eyeSelected;
    private boolean showLine = true;
    private boolean showTopLine = false;
    private boolean showBottomLine = false;
    private boolean showEye = false;
    private boolean numericInput = false;
    private boolean decimalInput = false;
    private boolean singleLine = false;
    private boolean readOnly = false;
    private boolean wideTitle = false;
    private boolean alignLeft;
    private boolean editable;
    private boolean showSelectIcon = false;
    /**
     * Expanded or collapsed state of the right area, flipped on each click while a selection
     * listener is set.
     */
    private boolean selectedState = false;
    private String titleText;
    private String hintText;
    private OnContentClickListener contentClickListener;
    private TextChangeListener textChangeListener;
    private OnSelectedClickListener selectedListener;
    /**
     * Right margin for the right-hand text, applied as raw pixels without dp conversion.
     */
    private int rightTextMargin;

    public TitleField(Context context) {
        super(context);
        initViews();
    }

    public TitleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Attributes are read after initViews because applyAttributes writes to the views found
        // there.
        readAttributes(attrs);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_titlefield, this);
        setBackgroundColor(Color.WHITE);

        titleView = (TextView) findViewById(R.id.tv_title);
        rightTextView = (TextView) findViewById(R.id.right_text);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // The internal watcher calls whichever TextChangeListener is current at that moment, so
        // replacing the listener later needs no new registration.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterChanged(s);
                }
            }
        });
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        switchView = (SwitchView) findViewById(R.id.switchview);
        lineView = findViewById(R.id.line);
        topLineView = findViewById(R.id.top_line);
        bottomLineView = findViewById(R.id.bottom_line);
        delegateView = findViewById(R.id.view_delegate);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        // The arrow icon and its containing area both use onClick, but only the area's id has a
        // case there, so clicks on the icon itself reach the default case.
        rightIcon.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    public void setOnEditTextTouchListener(OnTouchListener listener) {
        contentEdit.setOnTouchListener(listener);
    }

    public void setOnSelectedClickListener(OnSelectedClickListener onSelectedClickListener) {
        this.selectedListener = onSelectedClickListener;
    }

    /**
     * Returns the same listener so callers can assign and keep it in one expression; only one
     * listener is held at a time.
     */
    public TextChangeListener setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
        return listener;
    }

    /** Watches the content text directly. */
    public void addTextChangedListener(TextWatcher watcher) {
        // Adds the watcher alongside the internal forwarding watcher rather than replacing it.
        contentEdit.addTextChangedListener(watcher);
    }

    public void showRightText() {
        rightTextView.setVisibility(VISIBLE);
    }

    public void showExtraTag() {
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setTextColor(getResources().getColor(R.color.warm_grey));
        rightTextView.setText("_EX");
        // The cast requires rightTextView's parent to be a LinearLayout; the margin of 36 is in
        // pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightTextView.getLayoutParams();
        params.rightMargin = 36;
        rightTextView.setLayoutParams(params);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TitleField);
        // Values are fetched by position in the TitleField styleable array; each default applies
        // when the attribute is absent.
        showLine = ta.getBoolean(14, true);
        showTopLine = ta.getBoolean(18, false);
        showBottomLine = ta.getBoolean(0, false);
        hintText = ta.getString(8);
        titleText = ta.getString(16);
        showEye = ta.getBoolean(6, false);
        numericInput = ta.getBoolean(11, false);
        decimalInput = ta.getBoolean(1, false);
        singleLine = ta.getBoolean(15, false);
        readOnly = ta.getBoolean(9, false);
        wideTitle = ta.getBoolean(10, false);
        eyeSelected = ta.getBoolean(7, false);
        // Margins default to 146 dp on the left and 60 dp on the right.
        leftMarginDp = ta.getInteger(3, 146);
        rightMarginDp = ta.getInteger(4, 60);
        alignLeft = ta.getBoolean(2, true);
        titleColor = ta.getColor(17, getResources().getColor(R.color.black));
        editable = ta.getBoolean(5, true);
        showSelectIcon = ta.getBoolean(13, false);
        rightTextMargin = ta.getInteger(12, 0);
        // Applying right after reading means the XML values override what the inflated layout set.
        applyAttributes();
    }

    private void applyAttributes() {
        titleView.setText(titleText);
        titleView.setTextColor(titleColor);
        contentEdit.setHint(hintText == null ? "" : hintText);
        eyeIcon.setVisibility(showEye ? VISIBLE : GONE);
        eyeIcon.setSelected(eyeSelected);
        eyeIcon.setOnClickListener(this);
        // Input type precedence: password mode beats numeric, numeric beats decimal, and plain
        // text is the fallback, so showEye with numericInput gives a password field.
        if (showEye) {
            // A selected eye means the password is shown in clear.
            if (eyeSelected) {
                contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (numericInput) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (decimalInput) {
            contentEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        } else {
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        lineView.setVisibility(showLine ? VISIBLE : GONE);
        topLineView.setVisibility(showTopLine ? VISIBLE : GONE);
        bottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);
        // Read-only blocks focus and greys the text, while the field stays enabled.
        if (readOnly) {
            contentEdit.setFocusable(false);
            contentEdit.setTextColor(getResources().getColor(R.color.text5));
        }
        if (wideTitle) {
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            // Scales the width taken from the layout, e.g. 100 px becomes 60 px.
            params.width = (int) (params.width * 0.6f);
            titleView.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
        // Only one margin is set: left alignment uses leftMarginDp, otherwise rightMarginDp with
        // end-aligned text; the other margin keeps its layout value.
        if (alignLeft) {
            params.leftMargin = DeviceUtils.dpToPx(getContext(), leftMarginDp);
        } else {
            params.rightMargin = DeviceUtils.dpToPx(getContext(), rightMarginDp);
            contentEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        contentEdit.setLayoutParams(params);
        if (!editable) {
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
        }

        // The select icon is GONE when hidden here, whereas setSelectVisibility uses INVISIBLE,
        // which keeps its space.
        rightIcon.setVisibility(showSelectIcon ? VISIBLE : GONE);
        LinearLayout.LayoutParams rightTextParams = (LinearLayout.LayoutParams) rightTextView.getLayoutParams();
        rightTextParams.rightMargin = rightTextMargin;
        rightTextView.setLayoutParams(rightTextParams);
    }

    public boolean isContentEditable() {
        return editable;
    }

    /**
     * Both focus flags are switched together so the field can take focus by touch again after
     * being made editable.
     */
    public void setContentEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
        } else {
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
        }
    }

    public void setInputChineseCharPermission() {
        // Resets to plain text input, dropping any numeric, decimal or password type chosen from
        // attributes.
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }




    public void setTitleColor(int textColor) {
        // Takes a color resource id, not a color value, and resolves it through resources.
        titleView.setTextColor(getResources().getColor(textColor));
    }

    public void setTitle(int redId) {
        titleView.setText(redId);
    }

    public void setNotEdited(boolean enable) {
        // Passing true enables the field and false disables it.
        contentEdit.setEnabled(enable);
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        // Moves the cursor to the end after the text is replaced.
        contentEdit.setSelection(contentEdit.length());
    }

    public void setContent(int content) {
        // The int is a string resource id handed to setText.
        contentEdit.setText(content);
        contentEdit.setSelection(contentEdit.length());
    }

    public void setHint(String hint) {
        contentEdit.setHint(hint);
    }

    /**
     * Returns the right-hand text, not the edit field's content.
     */
    public String getTextContent() {
        return rightTextView.getText().toString();
    }

    public void setTextContent(int content) {
        rightTextView.setText(content);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setTextContent(String content) {
        rightTextView.setText(content);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setSelectVisibility(boolean show) {
        // Hiding uses INVISIBLE so the icon's space remains; the right text margin is set to zero
        // either way.
        rightIcon.setVisibility(show ? VISIBLE : INVISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightTextView.getLayoutParams();
        params.rightMargin = 0;
        rightTextView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id because this single listener serves the eye icon and the right
        // area.
        switch (view.getId()) {
            case R.id.iv_eye:
                toggleEye();
                break;
            case R.id.ll_right:
                // Without a selection listener, a click on the right area does nothing, not even
                // the arrow flip.
                if (selectedListener != null) {
                    selectedState = !selectedState;
                    // The arrow image follows the new state: up when selected, down when not.
                    rightIcon.setImageResource(selectedState ? R.mipmap.icon_back_up : R.mipmap.icon_back_down);
                    selectedListener.onSelectedChanged(selectedState);
                }
                break;
            default:
                break;
        }
    }

    public void enableSwitch(SwitchView.OnSwitchStatusChangeListener listener) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setOnSwitchStatusChangeListener(listener);
        // The switch carries this field's id as its tag, which the listener can read from the
        // switch view.
        switchView.setTag(getId());

        ViewGroup.LayoutParams params = contentEdit.getLayoutParams();
        // Narrows the content field to a fixed 80 dp.
        params.width = DeviceUtils.dpToPx(getContext(), 80);
        contentEdit.setLayoutParams(params);
    }

    public void setFixedContent(String content) {
        // Disables editing, greys the text and hides the right text; enableContent reverses each
        // of these.
        contentEdit.setEnabled(false);
        contentEdit.setText(content);
        contentEdit.setTextColor(getResources().getColor(R.color.text5));
        rightTextView.setVisibility(GONE);
    }

    public void enableContent() {
        contentEdit.setEnabled(true);
        // Clears the content only when it equals this fixed text, so other fixed content stays
        // after re-enabling.
        if (contentEdit.getText().toString().equals("未限制")) {
            contentEdit.setText("");
        }
        // Uses a color resource from a separate R class, not the one imported here.
        contentEdit.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.list_title_text));
        rightTextView.setVisibility(VISIBLE);
    }

    public void setContentEditTextTextColor(@ColorRes int textColor) {
        contentEdit.setTextColor(getResources().getColor(textColor));
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        lineView.setVisibility(this.showLine ? VISIBLE : GONE);
    }

    public void setBottomLineVisibility(boolean visible) {
        this.showBottomLine = visible;
        bottomLineView.setVisibility(this.showBottomLine ? View.VISIBLE : View.GONE);
    }

    //开关组件显示状态赋值
    public void setSwitchStatus(int status) {
        switchView.setSwitchStatus(status);
    }

    //返回开关组件的状态
    public boolean isSwitchOn() {
        return switchView.isOn();
    }

    public void hideLine() {
        lineView.setVisibility(GONE);
    }

    public void setInputBesideTitle() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
        // Subtracts 40 dp from the current left margin on every call, so repeated calls shift the
        // field further left; the dp conversion uses the application instance.
        params.leftMargin -= DeviceUtils.dpToPx(ZLApplication.getInstance(), 40);
        contentEdit.setLayoutParams(params);
    }


    private void toggleEye() {
        // The icon flips first so that its new state chooses the input type.
        eyeIcon.setSelected(!eyeIcon.isSelected());
        contentEdit.setInputType(eyeIcon.isSelected()
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );
        // Keeps the cursor at the end after the input type switches.
        contentEdit.setSelection(contentEdit.length());
    }

    public void setOnContentEditTextClickListener(OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Clicks come from the delegate view rather than this layout, and the callback receives
        // this TitleField as the clicked view.
        delegateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(TitleField.this);
            }
        });
    }

    public void setImeOptions(int imeAction) {
        contentEdit.setImeOptions(imeAction);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        contentEdit.setOnEditorActionListener(listener);
    }

    public void setOnClickTextListener(OnClickListener listener) {
        // Listens on the edit field itself, separately from the delegate-view listener.
        contentEdit.setOnClickListener(listener);
    }

    public interface OnContentClickListener {
        void onClicked();
    }

    public interface TextChangeListener {
        /**
         * Mirrors the three TextWatcher callbacks for the content field, with the same arguments.
         */
        void beforeChanged(CharSequence s, int start, int count, int after);

        void onChanged(CharSequence s, int start, int before, int count);

        void afterChanged(Editable s);
    }

    /**
     * 控件“ll_right”的点击回调
     */
    public interface OnSelectedClickListener {
        void onSelectedChanged(boolean isSelected);
    }

}
