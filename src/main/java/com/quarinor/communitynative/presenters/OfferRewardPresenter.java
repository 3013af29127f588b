/*
 * Requests the reward grades through QuestionAndAnswerNetManager and converts each returned string
 * into a RewardGradsModel for the view. Failures reach the view as an ErrorModel that is never
 * null, because an empty one replaces a missing payload.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.RewardGradsModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.presenters.interfaces.IOfferRewardPriceView;

import java.util.ArrayList;
import java.util.List;

public class OfferRewardPresenter {

    /**
     * Used without a null check, so the constructor must receive a non-null view.
     */
    private IOfferRewardPriceView mIOfferRewardPriceView;

    public OfferRewardPresenter(IOfferRewardPriceView iOfferRewardPriceView) {
        mIOfferRewardPriceView = iOfferRewardPriceView;
    }

    public void getRewardGrads() {
        QuestionAndAnswerNetManager.getRewardGrads(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                // Unlike the other presenters, the payload is not null-checked here. Success
                // assumes a RewardGradsResponse whose getRewards list is non-null. Each string
                // becomes a RewardGradsModel with false as its second argument, kept in the order
                // the server returned them.
                if (code == BaseNetManager.NetCode_OK) {
                    RewardGradsModel.RewardGradsResponse response = (RewardGradsModel.RewardGradsResponse) object;
                    List<RewardGradsModel> models = new ArrayList<>();
                    for (String str : response.getRewards()) {
                        models.add(new RewardGradsModel(str, false));
                    }
                    mIOfferRewardPriceView.getRewardGradsSuccess(models);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        mIOfferRewardPriceView.getRewardGradsFail(errorModel);
                    } else {
                        mIOfferRewardPriceView.getRewardGradsFail(new ErrorModel());
                    }
                }
            }
        });
    }
}
