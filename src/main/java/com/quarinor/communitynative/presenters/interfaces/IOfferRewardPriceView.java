/*
 * Delivers the available reward grades as a list of RewardGradsModel, or an ErrorModel when
 * loading fails.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.RewardGradsModel;

import java.util.List;

/**
 * offer rward price
 *
 */

public interface IOfferRewardPriceView {
    void getRewardGradsSuccess(List<RewardGradsModel> rewardGrads);

    void getRewardGradsFail(ErrorModel error);
}
