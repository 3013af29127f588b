/*
 * Builds a labeled input row from a layout: an EditText plus an optional left icon, label,
 * password eye toggle, clear icon, extra button, code image, right image and underline. The
 * two-argument constructor reads the TextField attributes into fields, and applyAttributes pushes
 * them into the children and attaches the click and focus listeners. The one-argument constructor
 * only inflates, so none of those listeners are attached. onClick routes clicks by child id,
 * either to local actions or to the caller's listeners. The extra button also serves as a resend
 * control: startCountdown disables it and rewrites its text every second, and the counting flag
 * makes setExtraButtonDependenceAllowed ignore calls until the timer finishes.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.DeviceUtils;

public class TextField extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private ImageView leftIcon;
    private ImageView eyeIcon;
    private ImageView deleteIcon;
    private ImageView codeImage;
    private ImageView rightImage;
    private View lineView;
    private TextView labelView;
    private EditText contentEdit;
    private Button extraButton;

    private boolean lineVisible = true;
    private boolean extraButtonVisible;
    private boolean focusHighlightEnabled;
    private float hintTextSize;
    private String hintText;
    private String labelText;

    /**
     * -1 means no icon attribute was given; the left icon then keeps its layout visibility.
     */
    private int leftIconResId = -1;
    private boolean passwordMode;
    private boolean clearable;
    private ImageClickListener imageClickListener;
    private ExtraClickListener extraButtonListener;


    /**
     * Only the latest timer is kept here, and it is cancelled when the view leaves the window.
     */
    private CountDownTimer countdownTimer;
    private SendOverListener sendOverListener;
    /**
     * Countdown length in seconds; it is multiplied by countdownIntervalMs, so the default runs
     * 60000 ms.
     */
    private int restoreTimes = 60;
    private boolean codeVisible;
    private boolean rightVisible;
    /**
     * Set only through setExtraButtonDependenceAllowed; together with autoSendVerifyCode, it
     * decides whether the button re-enables after a countdown.
     */
    private boolean extraEnabled;
    private boolean autoSendVerifyCode;
    /**
     * True from startCountdown until the timer's onFinish runs.
     */
    private boolean counting;
    private static final long countdownIntervalMs = 1000;
    private boolean numericInput;

    public interface ExtraClickListener {
        void onExtraButtonClick();
    }

    public interface ImageClickListener {
        void onRightImageClick();
        void onCodeImageClick();
    }

    public interface TextChangeListener {
        void onEditableChanged(Editable editable);
        void onBeforeTextChange(CharSequence s, int start, int count, int after);
        void onTextChange(CharSequence s, int start, int before, int count);
    }

    /**
     * The countdown's onFinish always passes true.
     */
    public interface SendOverListener {
        void onSendFinished(boolean sendAgainClickable);
    }

    public TextField(Context context) {
        super(context);
        initViews();
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        readAttributes(attrs);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_textfield, this);
        leftIcon = (ImageView) findViewById(R.id.iv_icon);
        labelView = (TextView) findViewById(R.id.label);
        contentEdit = (EditText) findViewById(R.id.et_content);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete_content);
        lineView = findViewById(R.id.line);
        extraButton = (Button) findViewById(R.id.bt_extra);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        rightImage = (ImageView) findViewById(R.id.iv_right);
    }

    /**
     * The indexes are positions in the TextField styleable array; the hint text size defaults to
     * 14sp converted to pixels.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextField);
        lineVisible = array.getBoolean(10, true);
        focusHighlightEnabled = array.getBoolean(7, false);
        extraButtonVisible = array.getBoolean(9, false);
        leftIconResId = array.getResourceId(5, -1);
        hintTextSize = array.getDimension(2, DeviceUtils.spToPx(getContext(), 14));
        hintText = array.getString(4);
        passwordMode = array.getBoolean(3, false);
        clearable = array.getBoolean(1, false);
        numericInput = array.getBoolean(8, false);
        labelText = array.getString(6);
        codeVisible = array.getBoolean(0, false);
        rightVisible = array.getBoolean(11, false);
        applyAttributes();
    }

    private void applyAttributes() {
        lineView.setVisibility(lineVisible ? View.VISIBLE : View.GONE);
        extraButton.setVisibility(extraButtonVisible ? View.VISIBLE : View.GONE);
        // extraEnabled is still false during construction, so the extra button always starts
        // disabled and grey until setExtraButtonDependenceAllowed(true) is called.
        extraButton.setEnabled(extraEnabled);
        codeImage.setVisibility(codeVisible ? View.VISIBLE : View.GONE);
        rightImage.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
        if (extraEnabled) {
            extraButton.setTextColor(getContext().getResources().getColor(R.color.theme_orange));
        } else {
            extraButton.setTextColor(getContext().getResources().getColor(R.color.text5));
        }
        contentEdit.setHint(hintText == null ? "" : hintText);
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX; it sizes the typed text as
        // well as the hint.
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        eyeIcon.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        eyeIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(this);
        if (passwordMode) {
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // Plain text uses the visible-password variation, the same type the eye toggle sets
            // when open. numericInput has no effect once passwordMode is set.
            contentEdit.setInputType(
                    numericInput ? (InputType.TYPE_CLASS_NUMBER) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }
        if (leftIconResId != -1) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(leftIconResId);
        }
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(labelText);
        }
    }

    public void setCodeImage(Drawable drawable) {
        codeImage.setImageDrawable(drawable);
    }

    public void setRightImageView(int res) {
        rightImage.setImageResource(res);
    }

    public void setOnImageViewClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setOnMsgCodeSendOverListener(SendOverListener onSendOverListener) {
        sendOverListener = onSendOverListener;
    }

    public void setAutoSendVerifyCode(boolean autoSendVerifyCode) {
        this.autoSendVerifyCode = autoSendVerifyCode;
    }

    /**
     * Replaces whatever input type applyAttributes chose with the bare text class, dropping any
     * password or number variation.
     */
    public void setInputChineseCharPermission() {
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT );
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        // Moves the cursor to the end of the new text.
        contentEdit.setSelection(contentEdit.length());
    }

    public void setMaxContentLength(int maxLength) {
        // Replaces every existing input filter with a single length filter.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
                toggleEyeState();
                break;
            case R.id.iv_delete_content:
                // Clearing also hides the clear icon directly; it shows again only through the
                // watcher added by setTextChangeListener.
                contentEdit.setText("");
                deleteIcon.setVisibility(View.GONE);
                break;
            case R.id.bt_extra:
                onExtraButtonPressed();
                break;
            case R.id.iv_code:
                if (null != imageClickListener) {
                    imageClickListener.onCodeImageClick();
                }
                break;
            case R.id.iv_right:
                if (null != imageClickListener) {
                    imageClickListener.onRightImageClick();
                }
                break;
            default:
                break;
        }
    }

    private void toggleEyeState() {
        // A selected eye means the password is shown; the input type follows the new selection,
        // and the cursor is then put back at the end.
        eyeIcon.setSelected(!eyeIcon.isSelected());
        contentEdit.setInputType(eyeIcon.isSelected() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        contentEdit.setSelection(contentEdit.length());
    }

    public void setEyeOpenState(boolean isEyeOpen) {
        eyeIcon.setSelected(isEyeOpen);
        contentEdit.setInputType(isEyeOpen ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        contentEdit.setSelection(contentEdit.length());
    }

    public void setOnExtraButtonClickListener(ExtraClickListener listener) {
        extraButtonListener = listener;
    }

    /**
     * Call setRestoreTimes first, because the duration is fixed when the timer is built. Each call
     * builds a new timer and replaces the stored one.
     */
    public void startCountdown() {
        countdownTimer = new CountDownTimer(restoreTimes * countdownIntervalMs, countdownIntervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                String str;
                // Outside a busy session, the text is the fixed prefix plus the seconds and "s";
                // during one, it is the bare seconds. Both forms truncate, so 42500 ms left shows
                // 42.
                if (!RouterSession.getInstance().isBusy()) {
                    String temp = "\u91cd\u65b0\u53d1\u9001";
                    str = String.format("%s %ss", temp, millisUntilFinished / countdownIntervalMs);
                } else {
                    str = String.valueOf((int)millisUntilFinished/1000);
                }
                extraButton.setText(str);
            }

            @Override
            public void onFinish() {
                // Re-enables the button if either the caller allowed it or auto-send is on, sets
                // the matching orange or grey color and the send-again text, and then notifies the
                // listener.
                counting = false;
                extraButton.setEnabled(extraEnabled || autoSendVerifyCode);
                if(extraEnabled || autoSendVerifyCode){
                    extraButton.setTextColor(getContext().getResources().getColor(R.color.theme_orange));
                }else {
                    extraButton.setTextColor(getContext().getResources().getColor(R.color.text5));
                }
                extraButton.setText(R.string.send_again);
                if(null!=sendOverListener)
                sendOverListener.onSendFinished(true);
            }
        }.start();
        // These lines run right after start, so the button is disabled and grey from the first
        // tick.
        counting = true;
        extraButton.setEnabled(false);
        extraButton.setTextColor(getContext().getResources().getColor(R.color.text5));
    }

    private void onExtraButtonPressed() {
        if (extraButtonListener != null) {
            extraButtonListener.onExtraButtonClick();
        }
    }

    public void setExtraButtonText(int resId) {
        extraButton.setText(resId);
    }

    public void setExtraButtonVisible(int visible) {
        // The code image takes the button's slot whenever the button is not VISIBLE: VISIBLE hides
        // the image, while INVISIBLE or GONE shows it.
        codeImage.setVisibility(visible == VISIBLE ? GONE : VISIBLE);
        extraButton.setVisibility(visible);
    }

    public void setExtraButtonDependenceAllowed(boolean enabled) {
        // Calls made during a countdown are dropped entirely, stored flag included, so onFinish
        // decides using the value set before startCountdown.
        if(!counting){
            extraEnabled = enabled;
            extraButton.setEnabled(!counting && enabled);
            if(!counting && enabled){
                extraButton.setTextColor(getContext().getResources().getColor(R.color.theme_orange));
            }else {
                extraButton.setTextColor(getContext().getResources().getColor(R.color.text5));
            }
        }
    }

    public void setRestoreTimes(int target) {
        restoreTimes = target;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            // Stops the ticks and onFinish from touching the button after the view is detached.
            countdownTimer.cancel();
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        contentEdit.addTextChangedListener(watcher);
    }

    /**
     * Adds a new watcher on each call instead of replacing one, and the listener must be non-null
     * because every callback calls it. This watcher is the only path that shows the clear icon,
     * and only when clearable is set.
     */
    public void setTextChangeListener(final TextChangeListener listener) {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                listener.onBeforeTextChange(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearable) {
                    deleteIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
                listener.onTextChange(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onEditableChanged(s);
            }
        });
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        contentEdit.setOnEditorActionListener(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // With the underline hidden, focus changes are ignored; otherwise the underline's selected
        // state follows focus only when focusHighlightEnabled is set.
        if (!lineVisible) {
            return;
        }
        if (focusHighlightEnabled) {
            lineView.setSelected(hasFocus);
        }
    }

    public void setImeOptions(int option) {
        contentEdit.setImeOptions(option);
    }
}
