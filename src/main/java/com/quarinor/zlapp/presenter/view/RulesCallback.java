/*
 * Receives a list of RulesResponse.Rule entries, plus an argument-free onLoading.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.scores.RulesResponse;

import java.util.List;

public interface RulesCallback {
    void onLoading();

    void onRulesLoaded(List<RulesResponse.Rule> list);
}
