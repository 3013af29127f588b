/*
 * Works out the size a video view should take from its parent's measure specs, the stored video
 * size, sample aspect ratio, rotation and aspect mode. The setters store those values, doMeasure
 * reads only them and the specs and keeps the result, and getMeasuredWidth and getMeasuredHeight
 * return it; the view is held only weakly. When both specs are AT_MOST the mode picks a display
 * ratio and fits, fills or caps at native size; other spec combinations keep the video's own
 * ratio. getAspectRatioText turns a mode into its label.
 */
package com.quarinor.phicloud.ijkplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.quarinor.phicloud.R;

import java.lang.ref.WeakReference;

public final class VideoAspectMeasurer {
    /**
     * Mode values for setAspectMode and getAspectRatioText; doMeasure's AT_MOST branch treats an
     * unknown value like ASPECT_WRAP_CONTENT, and getAspectRatioText labels it N_A.
     */
    public static final int ASPECT_FIT_PARENT = 0;
    public static final int ASPECT_FILL_PARENT = 1;
    public static final int ASPECT_WRAP_CONTENT = 2;
    public static final int ASPECT_MATCH_PARENT = 3;
    public static final int ASPECT_16_9_FIT_PARENT = 4;
    public static final int ASPECT_4_3_FIT_PARENT = 5;

    /**
     * A weak reference so the measurer doesn't keep the view alive; getView can return null once
     * it is collected.
     */
    private WeakReference<View> viewRef;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int videoRotation;
    private int measuredWidth;
    private int measuredHeight;
    private int aspectMode = ASPECT_FIT_PARENT;

    public VideoAspectMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * Applied only when both parts are positive; otherwise pixels are taken as square.
     */
    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;

        // For 90 or 270 degree rotation the specs are swapped so the math runs in the video's own
        // orientation; the stored result stays in that swapped orientation.
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // Fallback used when the video size is unknown: getDefaultSize gives the spec size for
        // AT_MOST or EXACTLY and the video dimension for UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if (aspectMode == ASPECT_MATCH_PARENT) {
            // take the measure specs as they are
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);

            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST &&
                heightSpecMode == View.MeasureSpec.AT_MOST) {
                float specAspectRatio = (float) width / height;
                float displayAspectRatio;
                switch (aspectMode) {
                    case ASPECT_16_9_FIT_PARENT:
                        displayAspectRatio = 16.0f / 9.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    case ASPECT_4_3_FIT_PARENT:
                        displayAspectRatio = 4.0f / 3.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    default:
                        // Example: 720x480 with SAR 8:9 gives 1.5 times 8/9, about 1.33.
                        displayAspectRatio = (float) videoWidth / (float) videoHeight;
                        if (sarNum > 0 && sarDen > 0)
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        break;
                }
                // Example: an AT_MOST 1000x1000 area with a 16:9 video gives shouldBeWider true;
                // fit sets height to 562, fill sets width to 1777 so it overflows, and wrap caps
                // width at the video's own width first.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (aspectMode) {
                    case ASPECT_FIT_PARENT:
                    case ASPECT_16_9_FIT_PARENT:
                    case ASPECT_4_3_FIT_PARENT:
                        if (shouldBeWider) {
                            // too wide, fix width
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case ASPECT_FILL_PARENT:
                        if (shouldBeWider) {
                            // not high enough, fix height
                            width = (int) (height * displayAspectRatio);
                        } else {
                            // not wide enough, fix width
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    case ASPECT_WRAP_CONTENT:
                    default:
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = Math.min(videoWidth, width);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = Math.min(videoHeight, height);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY &&
                       heightSpecMode == View.MeasureSpec.EXACTLY) {
                // the size is fixed
                w = width;
                h = height;

                // adjust size based on aspect ratio
                if (videoWidth * h < w * videoHeight) {
                    width = h * videoWidth / videoHeight;
                } else if (videoWidth * h > w * videoHeight) {
                    height = w * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height
                w = width;
                h = height;
                // Integer division truncates, and the height may exceed the spec unless its mode
                // is AT_MOST.
                height = w * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > h) {
                    // not high enough, fix height
                    height = h;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width
                w = width;
                h = height;
                width = h * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > w) {
                    // not wide enough, fix width
                    width = w;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                w = width;
                h = height;
                // Starts at native size; the two AT_MOST checks then shrink it, height first, so a
                // result capped by height can still be narrowed again by width.
                width = videoWidth;
                height = videoHeight;
                if ((heightSpecMode == View.MeasureSpec.AT_MOST) && (height > h)) {
                    // too tall, decrease both width and height
                    height = h;
                    width = height * videoWidth / videoHeight;
                }
                if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (width > w)) {
                    // too wide, decrease both width and height
                    width = w;
                    height = width * videoHeight / videoWidth;
                }
            }
        }

        // With an unknown video size and any mode but MATCH_PARENT, the getDefaultSize values are
        // stored unchanged.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    /**
     * Returns the localized label for a mode, falling back to the N_A string for values outside
     * the six constants.
     */
    @NonNull
    public static String getAspectRatioText(Context context, int mode) {
        String text;
        switch (mode) {
            case ASPECT_FIT_PARENT:
                text = context.getString(R.string.VideoView_ar_aspect_fit_parent);
                break;
            case ASPECT_FILL_PARENT:
                text = context.getString(R.string.VideoView_ar_aspect_fill_parent);
                break;
            case ASPECT_WRAP_CONTENT:
                text = context.getString(R.string.VideoView_ar_aspect_wrap_content);
                break;
            case ASPECT_MATCH_PARENT:
                text = context.getString(R.string.VideoView_ar_match_parent);
                break;
            case ASPECT_16_9_FIT_PARENT:
                text = context.getString(R.string.VideoView_ar_16_9_fit_parent);
                break;
            case ASPECT_4_3_FIT_PARENT:
                text = context.getString(R.string.VideoView_ar_4_3_fit_parent);
                break;
            default:
                text = context.getString(R.string.N_A);
                break;
        }
        return text;
    }
}
