/*
 * Carries an int source value telling where the nickname was set. It is 0 when the no-argument
 * constructor is used.
 */
package com.quarinor.communitynative.events;

/**
 * 昵称设置好.
 */
public class SetNickOkEvent {

    private int mSource = 0;

    public SetNickOkEvent() {
    }

    public SetNickOkEvent(int source) {
        this.mSource = source;
    }

    public int getSource() {
        return mSource;
    }
}
