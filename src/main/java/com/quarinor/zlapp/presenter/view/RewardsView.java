/*
 * Loaded rewards arrive with a total count; empty, start, retry and fail are separate states.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.scores.RewardsResponse;

import java.util.List;

public interface RewardsView {
    void onRewardsLoaded(List<RewardsResponse.Reward> rewardList, int totalCount);

    void onRewardsEmpty();

    void onRewardsStart();

    void onRewardsRetry();

    void onRewardsFail();
}
