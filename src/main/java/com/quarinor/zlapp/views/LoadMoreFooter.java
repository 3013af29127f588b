/*
 * Footer for a paged list that shows one of loading, failed or end views according to the
 * adapter's load-more status, and spins the loading icon. convert receives the current holder;
 * each show helper sets one view's visibility and then calls updateAnimation, which builds the
 * rotation on first use and starts it for the loading type.
 */
package com.quarinor.zlapp.views;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.quarinor.cloud.soho.router.R;

public class LoadMoreFooter extends LoadMoreView {

    /**
     * Created once per footer and reused across convert calls.
     */
    private RotateAnimation mRotateAnimation;

    @Override
    public void convert(BaseViewHolder holder) {
        // Each known status shows at most one of the three views; the default status hides all,
        // and unknown values change nothing.
        switch (getLoadMoreStatus()) {
            case STATUS_DEFAULT:
                showLoading(holder, false);
                showLoadFail(holder, false);
                showLoadEnd(holder, false);
                break;
            case STATUS_LOADING:
                showLoading(holder, true);
                showLoadFail(holder, false);
                showLoadEnd(holder, false);
                break;
            case STATUS_FAIL:
                showLoading(holder, false);
                showLoadFail(holder, true);
                showLoadEnd(holder, false);
                break;
            case STATUS_END:
                showLoading(holder, false);
                showLoadFail(holder, false);
                showLoadEnd(holder, true);
                break;
            default:
                break;
        }
    }

    private void showLoading(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
        updateAnimation(holder, STATUS_LOADING);
    }

    private void showLoadFail(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
        updateAnimation(holder, STATUS_FAIL);
    }

    /**
     * A zero id means no end view, so visibility is skipped; the animation update still runs.
     */
    private void showLoadEnd(BaseViewHolder holder, boolean visible) {
        int viewId = getLoadEndViewId();
        if (viewId != 0) {
            holder.setVisible(viewId, visible);
        }
        updateAnimation(holder, STATUS_END);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_footer_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

    /**
     * The first call builds a full turn about the view's centre, one second per turn, repeating
     * forever at constant speed, and attaches it to iv_loading_progress. Only the STATUS_LOADING
     * type starts it; the fail and end helpers leave it as is.
     */
    private void updateAnimation(final BaseViewHolder holder, final int type) {
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(1000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setStartOffset(0);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            holder.getView(R.id.iv_loading_progress).setAnimation(mRotateAnimation);
        }
        if (type == STATUS_LOADING) {
            holder.getView(R.id.iv_loading_progress).startAnimation(mRotateAnimation);
        }
    }
}
