/*
 * Delivers scores log entries with the total count, or an empty notice.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.scores.ScoresLogResponse;

import java.util.List;

public interface ScoresLogView {
    void onScoresLoaded(List<ScoresLogResponse.ScoresLog> scoresLogList, int totalCount);

    void onEmpty();
}
