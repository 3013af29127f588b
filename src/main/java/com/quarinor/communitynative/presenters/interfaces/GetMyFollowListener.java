/*
 * Receives a MyFollowModel or a failure message, plus follow results; follow success also reports
 * an int position.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.MyFollowModel;

public interface GetMyFollowListener {
    void getMyFollowOk(MyFollowModel myFollowModel);
    void getMyFollowFail(String msg);
    void followUserOk(int position,String msg);
    void followUserFail(String msg);
}
