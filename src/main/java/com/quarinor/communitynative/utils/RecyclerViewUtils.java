/*
 * Each call first finds the wrapping adapter, and a null RecyclerView or any other adapter type
 * turns the call into a no-op. The setters remove the current header or footer before they add the
 * new view.
 */
package com.quarinor.communitynative.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;

/**
 * Sets the one header or footer view of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter; other adapters are left alone.
 */
public class RecyclerViewUtils {

    /**
     * Null when the RecyclerView is null, has no adapter, or its adapter is not a
     * HeaderAndFooterRecyclerViewAdapter.
     */
    private static HeaderAndFooterRecyclerViewAdapter wrapper(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ? (HeaderAndFooterRecyclerViewAdapter) adapter : null;
    }

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapper(recyclerView);
        if (adapter == null) {
            return;
        }
        // The old header goes first, so the new view replaces it instead of being added beside it.
        View old = adapter.getHeaderView();
        if (old != null) {
            adapter.removeHeaderView(old);
        }
        adapter.addHeaderView(view);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapper(recyclerView);
        if (adapter == null) {
            return;
        }
        // The footer is swapped the same way as the header above.
        View old = adapter.getFooterView();
        if (old != null) {
            adapter.removeFooterView(old);
        }
        adapter.addFooterView(view);
    }

    public static void removeFooterView(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapper(recyclerView);
        // Does nothing when no footer is set, so a second call is a no-op.
        if (adapter != null && adapter.getFooterView() != null) {
            adapter.removeFooterView(adapter.getFooterView());
        }
    }
}
