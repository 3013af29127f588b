// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): not served on Maven Central.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
