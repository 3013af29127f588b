/*
 * Carries search text together with the tab position it applies to.
 */
package com.quarinor.communitynative.events;

/**
 * 输入搜索引擎的字符串事件.
 */

public class SearchEvent {

    private String input;
    private int mTabPosition = 0;

    public String getInput() {
        return input;
    }

    /**
     * Without an explicit tab position, the event targets tab 0.
     */
    public SearchEvent(String input) {
        this.input = input;
    }

    public SearchEvent(String input, int tabPosition) {
        this.input = input;
        this.mTabPosition = tabPosition;
    }


    public int getTabPosition() {
        return mTabPosition;
    }
}
