/*
 * Fetches the list of reward point values from the question-and-answer service and reports the
 * smallest one to the question-posting view. getRequireMinScore shows a loading indicator and
 * issues the request. Its callback hides the indicator, wraps each returned string in a
 * RewardGradsModel and passes getMinScore's result to requireMinScore. Any code other than
 * NetCode_OK calls getMinScoreFail instead.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.RewardGradsModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IPutQuestionView;

import java.util.ArrayList;
import java.util.List;

public class PutQuestionPresenter {
    private ILoadingView mILoadingView;
    private IPutQuestionView mIPutQuestionView;

    public PutQuestionPresenter(ILoadingView iLoadingView, IPutQuestionView iPutQuestionView) {
        this.mILoadingView = iLoadingView;
        this.mIPutQuestionView = iPutQuestionView;
    }

    public void getRequireMinScore() {
        mILoadingView.showLoading(R.string.loading);
        QuestionAndAnswerNetManager.getRewardGrads(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                // Hiding the indicator before branching dismisses it on both success and failure.
                mILoadingView.hideLoading();
                if(code == BaseNetManager.NetCode_OK) {
                    RewardGradsModel.RewardGradsResponse rewardGradsResponse = (RewardGradsModel.RewardGradsResponse)object;
                    List<RewardGradsModel> rewardGradsModels = new ArrayList<>();
                    for(String point : rewardGradsResponse.getRewards()) {
                        rewardGradsModels.add(new RewardGradsModel(point, false));
                    }
                    mIPutQuestionView.requireMinScore(getMinScore(rewardGradsModels));
                }else {
                    mIPutQuestionView.getMinScoreFail();
                }
            }
        });
    }

    /**
     * Returns the smallest point value parsed from the models' strings, or 0 when the list is
     * empty. The scan starts from the first entry, so points "50", "20" and "100" trace 50, then
     * 20, then stay at 20. A non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    private int getMinScore(List<RewardGradsModel> list) {
        int point = 0;
        if(list.size() >= 1) {
            point = Integer.valueOf(list.get(0).getPoint());
            for (RewardGradsModel model : list) {
                point = Integer.valueOf(model.getPoint()) < point ? Integer.valueOf(model.getPoint()) : point;
            }
        }
        return point;
    }
}
