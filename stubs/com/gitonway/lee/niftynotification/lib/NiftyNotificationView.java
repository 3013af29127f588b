// Stand-in for the niftynotification library (com.gitonway.lee.niftynotification), which is not
// served on Maven Central. An in-app notification bar shown at the top of a view group of the
// activity for a while. The private field notifyView and method initializeNotifyView keep the
// library's names, because the project reaches them by reflection.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NiftyNotificationView {
    private final Activity activity;
    private final CharSequence text;
    private final Effects effect;
    private final int viewGroupResId;
    private final Configuration configuration;
    private Drawable icon;
    private View.OnClickListener onClickListener;
    private FrameLayout notifyView;

    private NiftyNotificationView(Activity activity, CharSequence text, Effects effect,
            int viewGroupResId, Configuration configuration) {
        this.activity = activity;
        this.text = text;
        this.effect = effect == null ? Effects.standard : effect;
        this.viewGroupResId = viewGroupResId;
        this.configuration = configuration == null ? new Configuration.Builder().build() : configuration;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect,
            int viewGroupResId, Configuration configuration) {
        return new NiftyNotificationView(activity, text, effect, viewGroupResId, configuration);
    }

    /** The icon left of the text; null shows none. */
    public NiftyNotificationView setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private void initializeNotifyView() {
        if (notifyView != null) {
            return;
        }
        notifyView = new FrameLayout(activity);
        notifyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(configuration.viewHeight)));
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(configuration.backgroundColor);
        if (icon != null) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageDrawable(icon);
            iconView.setBackgroundColor(configuration.iconBackgroundColor);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            row.addView(iconView, new LinearLayout.LayoutParams(dp(configuration.viewHeight),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(configuration.textColor);
        textView.setMaxLines(configuration.textLines);
        textView.setGravity(configuration.textGravity | android.view.Gravity.CENTER_VERTICAL);
        int pad = dp(configuration.textPadding);
        textView.setPadding(pad, pad, pad, pad);
        row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        notifyView.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClickListener != null) {
            notifyView.setOnClickListener(onClickListener);
        }
    }

    /** Adds the notification to its view group, animates it in, and removes it after the display time. */
    public void show() {
        initializeNotifyView();
        View group = activity.findViewById(viewGroupResId);
        final ViewGroup parent = group instanceof ViewGroup ? (ViewGroup) group
                : (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null || notifyView.getParent() != null) {
            return;
        }
        parent.addView(notifyView);
        final int height = dp(configuration.viewHeight);
        // A shift set before show (such as below a status bar) is where the bar comes to rest.
        final float rest = notifyView.getTranslationY();
        if (effect == Effects.slideIn) {
            notifyView.setTranslationY(rest - height);
            notifyView.animate().translationY(rest).setDuration(configuration.animDuration);
        } else {
            notifyView.setAlpha(0f);
            notifyView.animate().alpha(1f).setDuration(configuration.animDuration);
        }
        notifyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runnable remove = new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(notifyView);
                    }
                };
                if (effect == Effects.slideIn) {
                    notifyView.animate().translationY(rest - height).setDuration(configuration.animDuration)
                            .withEndAction(remove);
                } else {
                    notifyView.animate().alpha(0f).setDuration(configuration.animDuration)
                            .withEndAction(remove);
                }
            }
        }, configuration.animDuration + configuration.displayDuration);
    }
}
