/*
 * Receives the user's own posts or replies as separate models, each with its own failure callback
 * carrying a message.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.MyPostModel;
import com.quarinor.communitynative.model.MyReplyModel;

public interface MyPostListener {
    void getMyPostOk(MyPostModel myPostModel);
    void getMyPostFail(String msg);
    void getMyReplyOk(MyReplyModel myReplyModel);
    void getMyReplayFail(String msg);
}
