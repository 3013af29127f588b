/*
 * Loads a user's rewards and deletes single rewards through ScoresNetManager, and maps each result
 * onto a RewardsView method. The manager starts as the shared singleton; setManager swaps it for
 * requests made afterwards. A null result is treated like any other failure.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.DeleteRewardResponse;
import com.quarinor.zlapp.models.scores.RewardsResponse;
import com.quarinor.zlapp.presenter.view.RewardsView;

/**
 * 奖品页面presenter.
 */

public class RewardsPresenter {

    private RewardsView view;
    private ScoresNetManager manager;

    /**
     * Binds the view and takes the singleton manager as the default.
     */
    public RewardsPresenter(RewardsView view) {
        this.view = view;
        this.manager = ScoresNetManager.getInstance();
    }

    /**
     * setManager.
     */
    public void setManager(ScoresNetManager manager) {
        // Requests already in flight keep the manager they were started with.
        this.manager = manager;
    }

    /**
     * 用户所有奖品信息网络请求.
     *
     * @param page 页号
     * @param limit 每页个数
     */
    public void loadRewards(final int page, int limit) {
        manager.getRewards(page, limit, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    RewardsResponse response = (RewardsResponse) data;
                    // Error 0 or 13 counts as a loaded list, but only when the token status is 0.
                    if ((response.getError() == 0 || response.getError() == 13)
                            && response.getTokenStatus() == 0) {
                        // Error 0 reports the server's index; error 13 echoes the requested page,
                        // so page 3 with error 13 yields onRewardsLoaded(list, 3).
                        if (response.getError() == 0) {
                            view.onRewardsLoaded(response.getUserRewardsList(),
                                    response.getIndex());
                        } else {
                            view.onRewardsLoaded(response.getUserRewardsList(), page);
                        }
                    } else if (response.getError() == 12 && response.getTokenStatus() == 0) {
                        view.onRewardsStart();
                    } else {
                        // Any other combination, including a nonzero token status, ends as empty.
                        view.onRewardsEmpty();
                    }
                } else {
                    view.onRewardsEmpty();
                }
            }
        });
    }

    /**
     * 删除奖品网络请求，并对返回的数据进行判断.
     *
     * @param rewardId 奖品ID
     */
    public void deleteReward(int rewardId) {
        manager.deleteReward(rewardId, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    DeleteRewardResponse response = (DeleteRewardResponse) data;
                    // Deletion counts as successful only when both error and token status are 0,
                    // and success reports through onRewardsRetry.
                    if (response.getError() == 0 && response.getTokenStatus() == 0) {
                        view.onRewardsRetry();
                    } else {
                        view.onRewardsFail();
                    }
                } else {
                    view.onRewardsFail();
                }
            }
        });
    }
}
