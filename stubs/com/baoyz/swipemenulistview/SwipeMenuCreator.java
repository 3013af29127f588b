/* Stand-in for SwipeMenuListView (com.baoyz), not served on Maven Central: fills each row's menu. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
