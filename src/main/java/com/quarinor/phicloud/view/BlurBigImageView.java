/*
 * Stacks four children in a FrameLayout in z-order: blurred thumbnail, full image, progress strip,
 * then retry button, so each later child draws over the earlier ones. setFullImageByUrl starts two
 * independent Glide loads. Only the full load's listener changes the overlay, hiding the strip on
 * either outcome and showing the button on failure. blurFactor must be set before
 * setFullImageByUrl, because only that call reads it. The colour setters rebuild the strip's
 * drawable at once.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.phicloud.listener.ImageClickListener;

/**
 * One page of the image viewer: the thumbnail, shrunk by the blur factor and stretched, shows
 * behind a progress bar until the full image arrives. If it fails, a "view original" button asks
 * the listener to fetch it again.
 */
public class BlurBigImageView extends FrameLayout {
    private final ImageView blurView;
    private final ImageView fullView;
    private final ProgressBar progressBar;
    private final TextView originalButton;
    /**
     * Divisor of the thumbnail's decode size. setBlurFactor keeps it at least 1, so the division
     * in setFullImageByUrl never meets zero.
     */
    private int blurFactor = 1;
    /**
     * These colours take effect only when a setter calls updateProgressColors. Until then the bar
     * keeps the platform's indeterminate drawable.
     */
    private int progressBgColor = 0xff444444;
    private int progressColor = 0xffffffff;
    private ImageClickListener listener;

    public BlurBigImageView(Context context) {
        this(context, null);
    }

    public BlurBigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurView = new ImageView(context);
        blurView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fullView = new ImageView(context);
        fullView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        originalButton = new TextView(context);
        originalButton.setText("查看原图");
        originalButton.setTextColor(0xffffffff);
        originalButton.setBackgroundColor(0x99000000);
        // 8 dp converted to pixels. The button gets 16 dp of side padding and 8 dp top and bottom,
        // and the strip is pad / 2 tall; at density 1.5, pad is 12 px and the strip is 6 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        originalButton.setPadding(pad * 2, pad, pad * 2, pad);
        originalButton.setVisibility(GONE);
        // Taps do nothing until setViewOriginalImageListener supplies a listener. The listener
        // receives this view, so it can start the load again on it.
        originalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewOriginalImageClick(BlurBigImageView.this);
                }
            }
        });
        addView(blurView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(fullView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, pad / 2, Gravity.CENTER));
        addView(originalButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setBlurFactor(int factor) {
        blurFactor = Math.max(1, factor);
    }

    public void setProgressBarBgColor(int color) {
        progressBgColor = color;
        updateProgressColors();
    }

    public void setProgressBarColor(int color) {
        progressColor = color;
        updateProgressColors();
    }

    private void updateProgressColors() {
        // The fill is a ClipDrawable, which shows its colour in proportion to its level from the
        // start edge. Layered over the background colour, it lets the bar's own level changes
        // animate the strip.
        ClipDrawable fill = new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setIndeterminateDrawable(new LayerDrawable(new android.graphics.drawable.Drawable[]{
                new ColorDrawable(progressBgColor), fill}));
    }

    public void setViewOriginalImageListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public void setFullImageByUrl(String thumbnailUrl, String url) {
        // Resets the overlay for a new load: the button is hidden and the strip is shown.
        originalButton.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        // The thumbnail's decode size shrinks with the factor and is floored at 16 px. Factor 1
        // gives 480, factor 8 gives 60, and factor 40 gives 16, since 12 is below the floor.
        // FIT_CENTER then scales the small bitmap up to the view, which blurs it.
        int size = Math.max(16, 480 / blurFactor);
        Glide.with(getContext()).load(thumbnailUrl).override(size, size).into(blurView);
        Glide.with(getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the strip stops and the button offers a retry. Returning false leaves
                // Glide to finish handling the error on the target itself.
                progressBar.setVisibility(GONE);
                originalButton.setVisibility(VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // On success the thumbnail is hidden once the full image is in place. Returning
                // false lets Glide set the drawable on fullView itself.
                progressBar.setVisibility(GONE);
                blurView.setVisibility(GONE);
                return false;
            }
        }).into(fullView);
    }

    /** Stops the pending loads and drops the images. */
    public void release() {
        // Clearing both targets cancels their requests, so loads still in flight do not land in
        // this view later.
        Glide.clear(blurView);
        Glide.clear(fullView);
    }
}
