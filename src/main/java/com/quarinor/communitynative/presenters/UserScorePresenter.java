/*
 * Fetches a user's credit score through CommunityUserCenterNetManager.getMyCredit and passes the
 * outcome to the GetUserScoreListener given to the constructor. The network callback handles three
 * cases. A non-null result with the OK code goes to getUserScoreOk as a UserScoreModel. A non-null
 * result with any other code goes to getUserScoreFail with the model's message. A null result goes
 * to getUserScoreFail with the localized no-internet string.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.UserScoreModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.presenters.interfaces.GetUserScoreListener;
import com.quarinor.communitynative.utils.CommonUtils;

public class UserScorePresenter {

    /**
     * Public and reassignable, so it may be null by the time the callback runs; each branch checks
     * it before calling.
     */
    public GetUserScoreListener mGetUserScoreListener;

    public UserScorePresenter(GetUserScoreListener getUserScoreListener){
        this.mGetUserScoreListener=getUserScoreListener;
    }

    public void getUserScore(String uid){
        CommunityUserCenterNetManager.getMyCredit(uid, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int msgWhat, Object obj) {
                if(obj!=null){
                   // 10: request succeeded
                   if(msgWhat==BaseNetManager.NetCode_OK){
                       UserScoreModel userScoreModel=(UserScoreModel)obj;
                       if(mGetUserScoreListener!=null){
                           mGetUserScoreListener.getUserScoreOk(userScoreModel);
                       }
                   }else{
                       // A non-null result with a non-OK code is still cast to UserScoreModel so
                       // that its server message can be passed on.
                       UserScoreModel userScoreModel=(UserScoreModel)obj;
                       if(mGetUserScoreListener!=null){
                           mGetUserScoreListener.getUserScoreFail(userScoreModel.getMsg());
                       }
                   }

                }else{
                    // A null result means no response object, so a fixed string resource stands in
                    // for the message.
                    if(mGetUserScoreListener!=null){
                        mGetUserScoreListener.getUserScoreFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
