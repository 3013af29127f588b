/*
 * Shows a full-size white panel, inflated from community_load_fail, that reports a failed load. A
 * tap anywhere on the panel calls refresh on the registered RetryListener. If no listener is set,
 * a tap does nothing.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;

/**
 * 加载失败页面，点击重试.
 */

public class CommunityLoadFailView extends RelativeLayout {
    private ImageView mRefreshImageView;
    private RetryListener mRetryListener;

    public CommunityLoadFailView(Context context) {
        super(context);
        init();
    }


    public CommunityLoadFailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(CommonUtils.getColor(R.color.white));

        View view = View.inflate(getContext(), R.layout.community_load_fail, this);
        mRefreshImageView = (ImageView) view.findViewById(R.id.refresh);
        // The listener sits on the whole panel rather than on the refresh icon, so a tap anywhere
        // triggers a retry.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.refresh();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns retry taps into no-ops.
     */
    public void setRetryListener(RetryListener retryListener) {
        mRetryListener = retryListener;
    }

    public interface RetryListener {
        void refresh();

    }
}
