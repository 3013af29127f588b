package com.quarinor.communitynative.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Follows a RecyclerView's scrolling. It keeps the distance scrolled since the top (or since
 * resetDistance), tells the OnCommunityScrollListener about each scroll, about scrolling while the
 * header items are on screen, and about reaching the last five items (to load the next page), and
 * calls startScroll/endScroll when a drag starts and when the list comes to rest, and stopScroll
 * with the distance when it rests.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public interface OnCommunityScrollListener {
        /** The list scrolled while a header item is on screen; distance is the total so far. */
        void scrollInFirstChild(int distance);

        /** One of the last five items came on screen while scrolling on. */
        void scrollToLast5();

        /** Each scroll: dx is this step, dy the total vertical distance so far. */
        void scroll(int dx, int dy);
    }

    private final int mHeaderCount;
    private int mDistanceX;
    private int mDistanceY;
    private OnCommunityScrollListener mListener;

    public EndlessRecyclerOnScrollListener() {
        this(1);
    }

    /** headerCount: how many items at the top are headers. */
    public EndlessRecyclerOnScrollListener(int headerCount) {
        mHeaderCount = headerCount;
    }

    public void setOnCommunityScrollListener(OnCommunityScrollListener listener) {
        mListener = listener;
    }

    public void resetDistance() {
        mDistanceX = 0;
        mDistanceY = 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            startScroll(mDistanceX, mDistanceY);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            endScroll();
            boolean horizontal = recyclerView.getLayoutManager() != null
                    && recyclerView.getLayoutManager().canScrollHorizontally();
            stopScroll(horizontal ? mDistanceX : mDistanceY, mDistanceX + mDistanceY);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mDistanceX += dx;
        mDistanceY += dy;
        if (mListener == null) {
            return;
        }
        mListener.scroll(dx, mDistanceY);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            if (linear.findFirstVisibleItemPosition() < mHeaderCount) {
                mListener.scrollInFirstChild(mDistanceY);
            }
            if ((dy > 0 || dx > 0) && linear.findLastVisibleItemPosition() >= manager.getItemCount() - 5) {
                mListener.scrollToLast5();
            }
        }
    }

    /** A drag starts; dx and dy are the distances so far. */
    public void startScroll(int dx, int dy) {
    }

    /** The list came to rest. */
    public void endScroll() {
    }

    /** The list came to rest: distance along its scroll axis, and the sum of both axes. */
    public void stopScroll(int distance, int total) {
    }
}
