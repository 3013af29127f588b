/*
 * Fetches the current user's collection list from a caller-supplied URL and relays the outcome to
 * a GetMyCollectListener. A null payload is reported as the localized no-internet failure.
 * NetCode_OK delivers the MyCollectModel, and any other code delivers that model's message.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.MyCollectModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.presenters.interfaces.GetMyCollectListener;
import com.quarinor.communitynative.utils.CommonUtils;

public class MyCollectPresenter {
    /**
     * Public and mutable, so it can be swapped or cleared after construction. The callback reads
     * it when the result arrives, so the listener present at that moment is the one notified.
     */
    public GetMyCollectListener mGetMyCollectListener;

    public MyCollectPresenter(final GetMyCollectListener listener) {
        mGetMyCollectListener = listener;
    }

    /**
     * 获取我的收藏列表
     */
    public void getMyCollectList(String url) {
        CommunityUserCenterNetManager.getMyCollect(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        MyCollectModel myCollectModel = (MyCollectModel) object;
                        if (mGetMyCollectListener != null) {
                            mGetMyCollectListener.getMyCollectOk(myCollectModel);
                        }
                    } else {
                        // Error responses still arrive as a MyCollectModel, and only its message
                        // is forwarded.
                        MyCollectModel myCollectModel = (MyCollectModel) object;
                        if (mGetMyCollectListener != null) {
                            mGetMyCollectListener.getMyCollectFail(myCollectModel.getMsg());
                        }
                    }
                } else {
                    if (mGetMyCollectListener != null) {
                        mGetMyCollectListener.getMyCollectFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
