// Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served on Maven Central.
// A one-column option picker: the caller's custom layout above a platform NumberPicker wheel,
// added to a decor view group. Only the first column is used by the project.
package com.bigkoo.pickerview;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final LinearLayout rootView;
    private final NumberPicker wheel;
    private ViewGroup decorView;
    private OnDismissListener onDismissListener;
    private View clickView;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(builder.backgroundId);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, rootView, false);
            rootView.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setBackgroundColor(builder.bgColor);
        // Below API 29 the platform wheel has no text colour or size setters, so the centre colour
        // and content size are dropped there, while the library applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (builder.textColorCenter != 0) {
                wheel.setTextColor(builder.textColorCenter);
            }
            if (builder.textSizeContent > 0) {
                wheel.setTextSize(builder.textSizeContent);
            }
        }
        rootView.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (builder.cancelable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Sets the options of the first column and selects the builder's first option. */
    public void setPicker(List<?> options) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels come only from String.valueOf, unlike the library, which shows
            // getPickerViewText() for items implementing IPickerViewData.
            labels[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setWrapSelectorWheel(builder.cyclic1);
        wheel.setValue(Math.max(0, Math.min(builder.option1, labels.length - 1)));
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /** Reports the selected options to the select listener. */
    public void returnData() {
        if (builder.selectListener != null) {
            builder.selectListener.onOptionsSelect(wheel.getValue(), 0, 0, clickView);
        }
    }

    /**
     * withAnim is ignored here: the picker appears, and is later removed, without the library's
     * animation.
     */
    public void show(View v, boolean withAnim) {
        clickView = v;
        show();
    }

    public void show() {
        decorView = builder.decorView;
        if (decorView == null || isShowing()) {
            return;
        }
        decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private int layoutRes;
        private CustomListener customListener;
        private int textSizeContent;
        private int textColorCenter;
        private boolean cyclic1;
        private int option1;
        private ViewGroup decorView;
        private int bgColor = 0xFFFFFFFF;
        private int backgroundId;
        private boolean cancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            layoutRes = res;
            customListener = listener;
            return this;
        }

        public Builder setContentTextSize(int size) {
            textSizeContent = size;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /** The wheel draws every row in the centre colour. */
        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic1 = cyclic1;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        /** Colour of the wheel's own background. */
        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        /** Colour of the area around the wheel. */
        public Builder setBackgroundId(int color) {
            backgroundId = color;
            return this;
        }

        /** The platform wheel keeps its own divider. */
        public Builder setDividerColor(int color) {
            // Ignored in this stub; the library colours its divider lines with it.
            return this;
        }

        /** The picker always shows inside its decor view. */
        public Builder isDialog(boolean isDialog) {
            // Ignored in this stub; the library shows the picker in a dialog when this is true.
            return this;
        }

        /** Whether a tap outside the wheel dismisses the picker. */
        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
