/*
 * Delivers a user list and a post list through separate callbacks. Both share one failure callback
 * that takes an int error type, and followUserOk has no failure counterpart.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.MostWatchedListModel;
import com.quarinor.communitynative.model.PostModel;

import java.util.List;

/**
 * 关注的用户的帖子返回结果
 *
 */

public interface MostWatchedListener {
    void getUserOk(List<MostWatchedListModel> list);

    void getPostOk(List<PostModel.Data> list);

    void getFailResult(int errorType, String msg);

    void followUserOk(String msg);
}
