/*
 * Receives the outcome of UserScorePresenter: the parsed UserScoreModel, or an error message on
 * failure.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.UserScoreModel;

public interface GetUserScoreListener {
    void getUserScoreOk(UserScoreModel userScoreModel);
    void getUserScoreFail(String errMsg);
}
