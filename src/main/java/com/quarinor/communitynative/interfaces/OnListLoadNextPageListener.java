/*
 * Receives the View that triggered a request to load the next page.
 */
package com.quarinor.communitynative.interfaces;

import android.view.View;

/**
 * 加载更多回调
 */
public interface OnListLoadNextPageListener {
    void onLoadNextPage(View view);
}
