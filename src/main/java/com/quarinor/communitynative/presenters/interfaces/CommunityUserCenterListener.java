/*
 * Success and failure callbacks for three user center requests: loading user info, uploading an
 * avatar and following a user.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.CommunityUserInfoModel;

public interface CommunityUserCenterListener {
    void getDataOk(CommunityUserInfoModel communityUserInfoModel);
    void getDataFail(String msg);
    void uploadAvatarOk(String url);
    void uploadAvatarFail(String error);
    void followUserOk(String msg);
    void followUserFail(String err);
}
