// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): not served on Maven Central.
// Only the members the project calls, written from its callers: a ViewGroup that lays out its
// content child, starts a refresh when the content is pulled down at its top, and a load-more when
// it is pushed up at its end, and shows a spinner for each until the matching finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = false;
    private boolean mRefreshing;
    private boolean mLoading;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private final ProgressDrawable mProgress = new ProgressDrawable();
    private final int mSpinnerSize = DensityUtil.dp2px(24);
    private final int mTriggerDistance = DensityUtil.dp2px(60);
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress.setCallback(this);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && content != null && !mRefreshing && !mLoading) {
                    if (dy > 0 && mEnableRefresh && !content.canScrollVertically(-1)) {
                        mDragging = true;
                    } else if (dy < 0 && mEnableLoadmore && !content.canScrollVertically(1)) {
                        mDragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                mDragging = false;
                if (dy >= mTriggerDistance && mEnableRefresh) {
                    autoRefresh();
                } else if (-dy >= mTriggerDistance && mEnableLoadmore) {
                    autoLoadmore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Shows the refresh spinner and calls the refresh listener, unless a load already runs. */
    private boolean autoRefresh() {
        if (mRefreshing || mLoading || !mEnableRefresh) {
            return false;
        }
        mRefreshing = true;
        mProgress.start();
        invalidate();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /** Shows the load-more spinner and calls the load-more listener, unless a load already runs. */
    private boolean autoLoadmore() {
        if (mRefreshing || mLoading || !mEnableLoadmore) {
            return false;
        }
        mLoading = true;
        mProgress.start();
        invalidate();
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing || mLoading) {
            int left = (getWidth() - mSpinnerSize) / 2;
            int top = mRefreshing ? mSpinnerSize / 2 : getHeight() - mSpinnerSize * 3 / 2;
            mProgress.setBounds(left, top, left + mSpinnerSize, top + mSpinnerSize);
            mProgress.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mProgress || super.verifyDrawable(who);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        if (listener != null) {
            mEnableLoadmore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        stopSpinner();
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        mLoading = false;
        stopSpinner();
        return this;
    }

    private void stopSpinner() {
        if (!mRefreshing && !mLoading) {
            mProgress.stop();
        }
        invalidate();
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }
}
