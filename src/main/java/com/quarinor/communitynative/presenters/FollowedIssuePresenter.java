/*
 * Backs an issue screen with two separate requests. getIssueList loads issues from a URL and
 * reports to the listener held since construction, while getTagTypes loads issue tag types and
 * reports to a listener passed in on each call. The issue list treats a null payload as having no
 * connection and passes the IssueModel message on other failures. Tag types are decided only by
 * errorCode, and failures are wrapped in an ErrorModel, with an empty one substituted for null.
 * The two listener interfaces are declared in the same class.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowedIssuePresenter {
    /**
     * Package-private and checked for null in getIssueList's callback; getTagTypes uses its own
     * listener instead.
     */
    FollowedIssueListener mFollowedIssueListener;

    public FollowedIssuePresenter(FollowedIssueListener followedIssueListener) {
        mFollowedIssueListener = followedIssueListener;
    }

    public void getIssueList(String url) {
        CommunityMainPageNetManager.getCaredIssues(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                // Both outcomes carry an IssueModel, which is cast before branching on errorCode.
                if (data != null) {
                    IssueModel issueModel = (IssueModel) data;
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        if (mFollowedIssueListener != null) {
                            mFollowedIssueListener.getIssueListOk(issueModel);
                        }
                    } else {
                        if (mFollowedIssueListener != null) {
                            mFollowedIssueListener.getIssueListFail(issueModel.getMsg());
                        }
                    }
                } else {
                    if (mFollowedIssueListener != null) {
                        mFollowedIssueListener.getIssueListFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }


    /**
     * Result pair for getIssueList; exactly one of them runs for each completed request while the
     * listener is set.
     */
    public interface FollowedIssueListener {
        void getIssueListOk(IssueModel issueModel);

        void getIssueListFail(String msg);
    }


    /**
     * The listener is neither stored nor checked for null, so every call must pass a non-null one.
     */
    public void getTagTypes(final GetIssueTagListener listener) {
        QuestionAndAnswerNetManager.getTagTypes(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    TagTypeModel[] tagTypes = (TagTypeModel[]) data;
                    // Copies the returned array into a new ArrayList in the server's order, so the
                    // caller gets its own mutable list.
                    List<TagTypeModel> tagTypeList = new ArrayList<>();
                    for (TagTypeModel tagTypeModel : tagTypes) {
                        tagTypeList.add(tagTypeModel);
                    }
                    listener.getTagTypesSuccess(tagTypeList);
                } else {
                    ErrorModel errorModel = (ErrorModel) data;
                    // A failure with no body still gives the listener a non-null ErrorModel.
                    if (errorModel != null) {
                        listener.getTagTypesFail(errorModel);
                    } else {
                        listener.getTagTypesFail(new ErrorModel());
                    }
                }
            }
        });
    }


    /**
     * Result pair for getTagTypes. Success receives a list, and failure always receives a non-null
     * ErrorModel.
     */
    public interface GetIssueTagListener {
        void getTagTypesSuccess(List<TagTypeModel> tagList);

        void getTagTypesFail(ErrorModel errorModel);
    }

}
