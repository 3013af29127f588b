/*
 * ListView with a pull-down refresh header whose visible height follows the finger. addHeaderViews
 * creates that header and must run before touch handling or any refresh call, because those use
 * header and headerContent. At the top of the list, moves grow the header by a third of the finger
 * travel. On release, a header taller than its content height starts a refresh and calls the
 * RefreshListener, and a Scroller driven by computeScroll animates the header back to that height
 * or to zero. The view registers itself as its own scroll listener and forwards events to the one
 * callers set.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.quarinor.cloud.soho.router.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Holds the caller's listener. setOnScrollListener is overridden to store it here, because the
     * ListView's real listener is always this view.
     */
    private OnScrollListener scrollListener;
    private XListViewHeader header;
    private RelativeLayout headerContent;
    /**
     * Height of the header content, measured on its first layout; pulling past it triggers a
     * refresh. It is 0 until that layout, so any visible pull counts as past the threshold.
     */
    private int headerHeight;
    /**
     * -1 means no touch is in progress. onTouchEvent then seeds it from whatever event comes
     * first, which covers a MOVE arriving without a DOWN.
     */
    private float lastTouchY = -1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger travel is divided by this, so a 30 px move grows the header by 10 px.
     */
    private static final float OFFSET_RATIO = 3;
    private Scroller scroller;
    private RefreshListener refreshListener;
    private static final int STATE_NORMAL = 0;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;
    private int headerScrollMode;
    private int totalItemCount;
    private View headerView;
    private boolean touchOnHeader = false;
    private boolean touchDisabled = false;
    private boolean touching = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    private void disableOverScroll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void init(Context context) {
        disableOverScroll();
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super because this class's own setOnScrollListener only records the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    /**
     * The optional extra view goes above the refresh header and also controls whether pulling is
     * allowed, in updateHeaderHeight and onTouchEvent. The layout listener reads the content
     * height once and then unregisters itself.
     */
    public void addHeaderViews(View view) {
        if (view != null) {
            headerView = view;
            addHeaderView(headerView);
        }
        header = new XListViewHeader(getContext());
        headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
        addHeaderView(header);
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Hides the header content while keeping its space, and stops the release check in
     * onTouchEvent from starting refreshes.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reset runs on the main thread 500 ms later, whichever thread calls this, so the
     * refreshing header stays up for half a second.
     */
    public void stopRefresh() {
        if (refreshing) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    refreshing = false;
                    header.setState(STATE_NORMAL);
                    resetHeader();
                }
            }, 500);
        }
    }

    /**
     * A XListView.HeaderScrollListener notifies when header changes
     */
    public interface HeaderScrollListener extends OnScrollListener {
        /**
         * Scroll callback
         * @param l   List view
         */
        void onHeaderScroll(View l);
    }

    /**
     * Only a listener that implements HeaderScrollListener hears header changes.
     */
    private void notifyHeaderScrolled() {
        if (scrollListener instanceof HeaderScrollListener) {
            ((HeaderScrollListener) scrollListener).onHeaderScroll(XListView.this);
        }
    }

    /**
     * Does nothing once the extra header view has moved away from y 0. When the header already
     * extends more than 60 px past its content height, the step is halved, so a 30 px finger move
     * adds 5 px instead of 10. Negative dy shrinks the header, and setSelection(0) keeps the list
     * pinned to its top.
     */
    private void updateHeaderHeight(float dy) {
        if (headerView != null) {
            if (headerView.getY() != 0) {
                return;
            }
        }
        int scaledDy = header.getVisibleHeight() - headerHeight;
        if (pullRefreshEnabled && !refreshing) {
            header.setState(STATE_NORMAL);
        }
        if (scaledDy > 60) {
            dy /= 2f;
        }
        header.setVisibleHeight((int) dy + header.getVisibleHeight());
        setSelection(0);
    }

    /**
     * Targets 0, or the content height when refreshing and pulled beyond it; a refreshing header
     * at or below that height is left alone. Example: 300 px visible, 200 px content, refreshing →
     * animates by -100 px over 400 ms.
     */
    private void resetHeader() {
        int currentHeight = header.getVisibleHeight();
        if (currentHeight == 0)
            return;
        if (refreshing && currentHeight <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        if (refreshing && currentHeight > headerHeight) {
            finalHeight = headerHeight;
        }
        headerScrollMode = STATE_NORMAL;
        scroller.startScroll(0, currentHeight, 0, finalHeight - currentHeight, SCROLL_DURATION);
        invalidate();
    }

    public void disableTouch() {
        touchDisabled = true;
    }

    public void enableTouch() {
        touchDisabled = false;
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled, every event is consumed and ListView's own handling is skipped.
        if (!touchDisabled) {
            if (lastTouchY == -1) {
                lastTouchY = event.getRawY();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    lastTouchY = event.getRawY();
                    // Compares the extra header's bottom with the raw screen y. A gesture that
                    // starts above it never pulls the refresh header.
                    if (headerView != null && headerView.getBottom() > lastTouchY) {
                        touchOnHeader = true;
                    } else {
                        touchOnHeader = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float deltaY = event.getRawY() - lastTouchY;
                    lastTouchY = event.getRawY();
                    // Pulling applies only when the first item is visible and either the header is
                    // already open or the finger moves down, so an upward move can close an open
                    // header.
                    if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0) && !touchOnHeader) {
                        updateHeaderHeight(deltaY / OFFSET_RATIO);
                        notifyHeaderScrolled();
                    }
                    break;
                // Every other action, including UP, CANCEL and second-finger pointer actions, ends
                // the gesture. At the top it starts a refresh if the header was pulled past its
                // content height, then snaps the header.
                default:
                    touching = false;
                    lastTouchY = -1;
                    if (getFirstVisiblePosition() == 0) {
                        if (pullRefreshEnabled && header.getVisibleHeight() > headerHeight) {
                            refreshing = true;
                            header.setState(1);
                            if (refreshListener != null) {
                                refreshListener.bindReloadViews(this);
                            }
                        }
                        resetHeader();
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * start refresh
     */
    public void startRefresh() {
        // Opens the header straight to full height without animation and calls the listener.
        // showRefreshing does the same without the listener call.
        refreshing = true;
        header.setState(1);
        header.setVisibleHeight(headerHeight);
        if (refreshListener != null) {
            refreshListener.bindReloadViews(this);
        }
    }

    public void showRefreshing() {
        refreshing = true;
        header.setState(1);
        header.setVisibleHeight(headerHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Applies the Scroller's current height each frame while resetHeader's animation runs;
     * postInvalidate requests the next frame until it finishes.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (headerScrollMode == STATE_NORMAL) {
                header.setVisibleHeight(scroller.getCurrY());
            }
            postInvalidate();
            notifyHeaderScrolled();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public interface RefreshListener {
        void bindReloadViews(View view);
    }

    /**
     * Does nothing until addHeaderViews has created the header.
     */
    public void setHeaderContentBgColor(int color) {
        if (header != null) {
            header.setContentBgColor(color);
        }
    }

}
