/*
 * Reports whether setting a nickname succeeded, with a message on failure.
 */
package com.quarinor.communitynative.presenters.interfaces;

public interface CommunityNickListener {
    void setNickOk();
    void setNickFail(String msg);

}
