/*
 * Delivers a loaded post list as a PostModel, or a failure message.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.PostModel;

public interface GetFollowStateListener {
    void getPostListOk(PostModel postModel);
    void getPostListFail(String msg);
}
