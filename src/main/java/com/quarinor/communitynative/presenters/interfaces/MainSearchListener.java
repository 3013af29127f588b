package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.SearchPostModel;
import com.quarinor.communitynative.model.SearchUserModel;

/**
 * Callbacks for a search screen covering post search, user search and following a user from the
 * results; follow success carries a position.
 */
public interface MainSearchListener {
    void searchPostOk(SearchPostModel searchPostModel);
    void searchPostFail(String errStr);
    void searchUserOk(SearchUserModel userModel);
    void searchUserFail(String msg);
    void followUserOk(int position,String msg);
    void followUserFail(String msg);

}
