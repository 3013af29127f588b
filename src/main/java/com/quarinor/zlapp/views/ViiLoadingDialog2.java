/*
 * Borderless, undimmed loading dialog that shows a freshly created LoadingView and an optional
 * text label. Views are set up in onCreate, which runs on the first show. setLabel may be called
 * earlier: it stores the text and color in fields, and initView applies them. onStart clears the
 * container and adds a new 36 dp LoadingView each time the dialog starts. The back key goes to the
 * BackPressListener when one is set; otherwise it falls back to the default cancel.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;

public class ViiLoadingDialog2 extends Dialog {
    private FrameLayout container;
    private BackPressListener listener;
    private TextView labelView;
    private String label;
    /**
     * Default white. initView uses this field, and only the two-argument setLabel changes it.
     */
    private int labelColor = Color.WHITE;

    public ViiLoadingDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_vii_loading_dialog);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        // With dimAmount 0, the dim flag leaves the content behind fully visible.
        params.dimAmount = 0f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The back key cancels but outside touches do not; a BackPressListener replaces the
        // back-key cancel.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        container = (FrameLayout) findViewById(R.id.container);
        labelView = (TextView) findViewById(R.id.label);
        // Applies a label stored before onCreate; a null label hides the label view.
        setLabel(this.label, labelColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (container != null) {
            // Clearing first means a show, hide, show sequence still leaves exactly one
            // LoadingView in the container.
            container.removeAllViews();

            LoadingView loadingView = new LoadingView(getContext());
            // For example, 36 dp at density 2.0 gives 72 px for both width and height.
            int defaultSize = com.quarinor.zlapp.utils.DeviceUtils.dpToPx(getContext(), 36.0F);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(defaultSize, defaultSize);

            container.addView(loadingView, params);
        }
    }

    @Override
    public void onBackPressed() {
        // With a listener set, the back key does not cancel the dialog; the listener decides
        // whether to close it.
        if (listener != null) {
            listener.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        // Before onCreate, labelView is null, so only the field is updated and initView shows the
        // label later.
        if (labelView != null) {
            if (label != null) {
                labelView.setText(label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
    }

    public void setLabel(int label) {
        // Resolves the resource id through the application instance and leaves the stored color
        // unchanged.
        this.label = ZLApplication.getInstance()
                .getString(label);
        if (labelView != null) {
            if (this.label != null) {
                labelView.setText(this.label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
    }

    public void setLabel(String label, int color) {
        this.label = label;
        this.labelColor = color;
        if (labelView != null) {
            if (label != null) {
                labelView.setText(label);
                labelView.setTextColor(color);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
    }

    public void hideLabel() {
        // Hides only the view; the stored label and color are kept.
        if (labelView != null) {
            labelView.setVisibility(View.GONE);
        }

    }

    public void setBackListener(BackPressListener listener) {
        this.listener = listener;
    }

    public interface BackPressListener {
        void onBackPress();
    }

}
