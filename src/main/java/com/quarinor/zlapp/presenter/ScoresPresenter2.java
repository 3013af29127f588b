/*
 * Loads one page of the scores log from index and gives the entries to the ScoresLogView, together
 * with the index where the next page starts.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.ScoresLogResponse;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ScoresLogView;

public class ScoresPresenter2 {

    private ScoresLogView listener;
    private LoadingView view;

    public ScoresPresenter2(ScoresLogView listener, LoadingView view) {
        this.listener = listener;
        this.view = view;
    }

    /**
     * The next index is the response's index plus the number of entries returned; for example,
     * index 20 with 10 entries gives 30. A null response or a non-zero error calls onEmpty. The
     * LoadingView is never shown here.
     */
    public void loadScores(int index) {
        ScoresNetManager.getInstance().getScoresLog(index, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object response) {
                if (response != null) {
                    ScoresLogResponse scoresResponse = (ScoresLogResponse) response;
                    if (scoresResponse.getError() == 0) {
                        listener.onScoresLoaded(scoresResponse.getSocresList(), scoresResponse.getIndex()
                                + scoresResponse.getSocresList().size());
                    } else {
                        listener.onEmpty();
                    }
                } else {
                    listener.onEmpty();
                }
            }
        });
    }
}
