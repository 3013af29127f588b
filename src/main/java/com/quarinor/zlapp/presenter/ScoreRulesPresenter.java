/*
 * Fetches the points rules through ScoresNetManager and routes them to a RulesCallback. A null
 * result or an empty module list calls onLoading; otherwise the module list goes to onRulesLoaded.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.RulesResponse;
import com.quarinor.zlapp.presenter.view.RulesCallback;

/**
 * 积分规则业务逻辑
 *
 */
public class ScoreRulesPresenter {
    private RulesCallback view;
    private ScoresNetManager manager;

    public ScoreRulesPresenter(RulesCallback view) {
        this.view = view;
        manager = ScoresNetManager.getInstance();
    }

    /**
     * Replaces the singleton manager chosen in the constructor; it affects only loadRules calls
     * made afterwards.
     */
    public void setRulesManager(ScoresNetManager manager) {
        this.manager = manager;
    }

    /**
     * 通过API获取积分规则
     */
    public void loadRules() {
        manager.getRules(new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object o) {
                if (o == null) {
                    view.onLoading();
                    return;
                }

                RulesResponse response = (RulesResponse) o;
                // A response with zero modules is treated the same as a null result.
                if (response.getModuleInfo().size() == 0) {
                    view.onLoading();
                } else {
                    view.onRulesLoaded(response.getModuleInfo());
                }
            }
        });
    }
}
