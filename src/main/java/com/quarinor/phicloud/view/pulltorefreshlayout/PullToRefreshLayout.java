/*
 * Lays a status line above and below one content view and turns vertical drags into refresh and
 * load-more requests. dispatchTouchEvent records where a touch began. It marks a drag once the
 * finger moves past the threshold in a direction the Pullable content allows. On release it starts
 * a refresh or a load through the listener. The state then stays REFRESHING or LOADING, which
 * blocks new drags, until finishLoading shows the result and a main-thread handler hides it a
 * second later. reset and release clear that pending hide.
 */
package com.quarinor.phicloud.view.pulltorefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.Pullable;

/**
 * Wraps one Pullable content view. Pulling it down past a threshold at its top asks the listener
 * to refresh; pulling it up at its end asks for more. A status line shows the state until
 * finishLoading reports the result: 0 done, 1 failed, 2 nothing more.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView headerView;
    private final TextView footerView;
    /**
     * Runs the delayed hide on the main thread; finishLoading, reset and release all clear its
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int threshold;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float downY;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Four times the touch slop, for example 8 px of slop gives 32 px. A drag must pass this
        // both to show a status line and to trigger on release.
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        headerView = statusView(context);
        footerView = statusView(context);
    }

    private static TextView statusView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setVisibility(GONE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header goes in front and the footer at the end, so with one inflated child the order
        // is header, content, footer.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only with exactly one inflated child: the content then gets height 0 and weight 1, so it
        // fills whatever the two status lines leave.
        if (getChildCount() == 3) {
            View content = getChildAt(1);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Scans the children on every call and returns the first Pullable, or null; with none, a drag
     * never starts.
     */
    private Pullable content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only in IDLE, so moves are ignored while a refresh or load runs. dragging is
                // worked out again on each move beyond the threshold, so reversing direction can
                // switch or clear it.
                if (state == IDLE && content != null && Math.abs(dy) > threshold) {
                    dragging = (dy > 0 && content.canPullDown()) || (dy < 0 && content.canPullUp());
                    if (dragging) {
                        showStatus(dy > 0 ? headerView : footerView, dy > 0 ? R.string.pull_to_refresh_release : R.string.pull_to_load_release);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release is measured from the down point again. With a 32 px threshold, a
                // drag released 40 px down refreshes, while one brought back to 10 px hides both
                // status lines and does nothing.
                if (dragging && state == IDLE) {
                    dragging = false;
                    float upDy = ev.getY() - downY;
                    if (upDy > threshold) {
                        startRefresh();
                    } else if (upDy < -threshold) {
                        startLoadMore();
                    } else {
                        headerView.setVisibility(GONE);
                        footerView.setVisibility(GONE);
                    }
                    // Returning true keeps this UP from being dispatched to the children.
                    return true;
                }
                break;
            default:
                break;
        }
        // Every other event, and an UP with no drag, reaches the children as usual, so taps and
        // scrolling still work.
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        // Set before the listener runs, so drags stay blocked and finishLoading can tell a refresh
        // from a load.
        state = REFRESHING;
        showStatus(headerView, R.string.pull_refreshing);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Set before onLoadMore, so a finishLoading called from inside the listener still picks
        // the footer.
        state = LOADING;
        showStatus(footerView, R.string.pull_loading);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void showStatus(TextView view, int textRes) {
        view.setText(textRes);
        view.setVisibility(VISIBLE);
    }

    /** Ends the refresh or load in progress and shows its result for a moment. */
    public void finishLoading(int result) {
        // The footer is chosen only for a load; a refresh, or a call while idle, reports on the
        // header.
        final TextView view = state == LOADING ? footerView : headerView;
        state = IDLE;
        // Any result other than 0 or 1 shows the no-more text.
        showStatus(view, result == SUCCEED ? R.string.pull_succeed : result == FAIL ? R.string.pull_fail : R.string.pull_no_more);
        // Drops an earlier pending hide so it cannot hide this result early; at most one delayed
        // hide is pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
            }
        }, 1000);
    }

    /** Back to idle with no status shown. */
    public void reset() {
        // Cancels the delayed hide first so it cannot run after the reset.
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        dragging = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    /** Drops pending status updates, for a screen going away. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
