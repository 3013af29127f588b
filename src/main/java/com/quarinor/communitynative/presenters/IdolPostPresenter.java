/*
 * Loads posts and issues together from a URL the caller gives and hands the combined
 * IdolPostAndIssueModel to its listener. A null payload is reported with the shared no-internet
 * string. Otherwise the payload is cast once and, depending on errorCode, passed whole to
 * getPostListOk or reduced to its message for getPostListFail.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.IdolPostAndIssueModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.utils.CommonUtils;

/**
 * 话题模块数据presenter
 */

public class IdolPostPresenter {
    /**
     * Package-private and allowed to be null; the callback checks it before every call.
     */
    IdolPostListener mIdolPostListener;

    public IdolPostPresenter(IdolPostListener idolPostListener) {
        mIdolPostListener = idolPostListener;
    }

    public void getPostList(String url) {
        CommunityMainPageNetManager.getIdolPostAndIssue(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    IdolPostAndIssueModel idolPostAndIssueModel = (IdolPostAndIssueModel) data;
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        if (mIdolPostListener != null) {
                            mIdolPostListener.getPostListOk(idolPostAndIssueModel);
                        }
                    } else {
                        if (mIdolPostListener != null) {
                            mIdolPostListener.getPostListFail(idolPostAndIssueModel.getMsg());
                        }
                    }
                } else {
                    if (mIdolPostListener != null) {
                        mIdolPostListener.getPostListFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * Exactly one of these methods runs for each completed request while the listener is set.
     */
    public interface IdolPostListener {
        void getPostListOk(IdolPostAndIssueModel idolPostAndIssueModel);

        void getPostListFail(String msg);
    }
}
