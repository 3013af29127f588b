/*
 * Carries either a search string or an int position. Each constructor sets only one field: the
 * string form leaves position at 0, and the int form leaves input null.
 */
package com.quarinor.communitynative.events;

/**
 * 输入搜索引擎的字符串事件.
 */

public class SearchUserEvent {


    public String getInput() {
        return input;
    }

    private String input;

    /**
     * Returns the stored int position, not a boolean.
     */
    public int isExpert() {
        return position;
    }

    private int position;

    public SearchUserEvent(String input) {
        this.input = input;
    }

    public SearchUserEvent(int position) {
        this.position = position;
    }
}
