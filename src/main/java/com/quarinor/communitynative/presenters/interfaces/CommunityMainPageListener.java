/*
 * Callbacks for a main community page that loads four kinds of data: posts, issues, banners and
 * plates. Each has an Ok method carrying the parsed data and a Fail method carrying an int error
 * code and a message.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.BannerModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.model.PostModel;

import java.util.List;

public interface CommunityMainPageListener {
    void getPostListOk(PostModel postModel);
    void getPostListFail(int errorCode,String msg);
    void getIssueListOK(List<IssueModel.Data> list);
    void getIssueListFail(int errorCode,String msg);
    void getBanerListOk(List<BannerModel.Banner> list);
    void getBanerListFail(int errorCode,String msg);
    void getPlateListOk(List<MainPlateModel.Plate> list);
    void getPlateListFail(int errorCode,String msg);
}
