package com.quarinor.phicloud.view.pulltorefreshlayout.pullableview;

public class PullableListView extends com.baoyz.swipemenulistview.SwipeMenuListView {
}
