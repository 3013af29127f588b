/*
 * Receives feedback history from the community models through separate callbacks: an error model,
 * the reply history, or the feedback history.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.HistoryFeedbackModel;
import com.quarinor.zlapp.models.community.HistoryReplyFeedbackModel;

public interface FeedbackHistoryView {
    void onError(ErrorModel error);

    void onReplyHistory(HistoryReplyFeedbackModel historyReply);

    void onFeedbackHistory(HistoryFeedbackModel history);
}
