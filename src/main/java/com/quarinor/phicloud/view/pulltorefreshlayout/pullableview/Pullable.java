package com.quarinor.phicloud.view.pulltorefreshlayout.pullableview;

/**
 * A content view that PullToRefreshLayout can pull: down at its top, up at its end.
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
