/*
 * Row holding a title, a circular avatar and an optional bottom divider, inflated from a layout on
 * a white background. The attribute constructor reads the title, default avatar resource and
 * divider flag from the ImageField styleable and applies them right after inflation. With the
 * single-argument constructor no attributes are read, so defaultAvatarRes stays 0. Avatars are
 * loaded into the same ImageView through ImageLoader2, either from bytes or from a URL with a
 * listener.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;

public class ImageField extends RelativeLayout {
    private TextView titleView;
    private ImageView avatarView;
    private View bottomLine;
    private String titleText;
    private int defaultAvatarRes;
    private boolean showBottomLine;

    public ImageField(Context context) {
        super(context);
        initViews();
    }

    public ImageField(Context context, AttributeSet set) {
        super(context, set);
        initViews();
        applyAttributes(set);
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.view_imagefield, this);
        setBackgroundColor(Color.WHITE);
        titleView = (TextView) findViewById(R.id.tv_title);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        bottomLine = findViewById(R.id.bottom_line);
    }

    public void applyAttributes(AttributeSet attributeSet) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attributeSet, R.styleable.ImageField);
        // Indices into the styleable array: 2 is the title, 0 is the default avatar (falling back
        // to R.mipmap.avatar), and 1 is the divider flag, hidden by default.
        titleText = typedArray.getString(2);
        defaultAvatarRes =
                typedArray.getResourceId(0, R.mipmap.avatar);
        showBottomLine = typedArray.getBoolean(1, false);
        // Recycled straight after reading, since the values are already held in fields.
        typedArray.recycle();
        titleView.setText(titleText);
        ImageLoader2.loadCircleImage(getContext(), "", avatarView, defaultAvatarRes);
        // GONE removes the divider from layout entirely instead of leaving empty space.
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    public void loadAvatar(byte[] bytes) {
        // The byte variant falls back to defaultAvatarRes, the resource read from attributes.
        ImageLoader2.loadCircleImageFromBytes(getContext(), bytes, avatarView, defaultAvatarRes);
    }

    public void loadAvatar(final String url) {
        // On a failed load, the listener retries the same URL with R.mipmap.avatar as the
        // fallback. Returning false from both callbacks lets Glide carry on with its normal
        // handling.
        final RequestListener<String, Bitmap> requestListener =
                new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                            boolean isFirstResource) {
                        FileLogger.verbose("zj", "load avatar exception.");
                        ImageLoader2.loadCircleImage(getContext(), url, avatarView, R.mipmap.avatar);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model,
                            Target<Bitmap> target, boolean isFromMemoryCache,
                            boolean isFirstResource) {
                        // do nothing.
                        return false;
                    }
                };
        ImageLoader2.loadCircleImageWithListener(getContext(), url, avatarView, requestListener);
    }
}
