package com.quarinor.phicloud.view.pulltorefreshlayout;

public class PullToRefreshLayout extends android.widget.RelativeLayout {
}
