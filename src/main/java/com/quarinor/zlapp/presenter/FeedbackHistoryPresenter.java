/*
 * Loads two kinds of feedback history from the BBS feedback API, threads and replies, and forwards
 * each to a FeedbackHistoryView. Each kind has a load method that supplies a fixed endpoint and a
 * public request method that accepts any URL. Both kinds share one error path, onError, so the
 * view cannot tell from the call alone which request failed.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.HistoryFeedbackModel;
import com.quarinor.zlapp.models.community.HistoryReplyFeedbackModel;
import com.quarinor.zlapp.net.BbsFeedbackApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.FeedbackHistoryView;

public class FeedbackHistoryPresenter {

    private FeedbackHistoryView view;

    public FeedbackHistoryPresenter(FeedbackHistoryView view) {
        this.view = view;
    }

    /**
     * Entry point for the thread list; it delegates to requestThreadFeedbacks with the fixed
     * endpoint.
     */
    public void loadThreadFeedbacks() {
        String url = "https://bbs.router-vendor.example/app/v1/user/thread/feedbacks";
        requestThreadFeedbacks(url);
    }

    public void requestThreadFeedbacks(String url) {
        BbsFeedbackApi.getInstance().getHistoryFeedback(url, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, Object result) {
                // With NetCode_OK the result is a HistoryFeedbackModel, and any other status
                // carries an ErrorModel. A null result reaches onError as null.
                if (result != null) {
                    if (statusCode == NetHelper.NetCode_OK) {
                        HistoryFeedbackModel response = (HistoryFeedbackModel) result;
                        view.onFeedbackHistory(response);
                    } else {
                        ErrorModel model = (ErrorModel) result;
                        view.onError(model);
                    }
                } else {
                    view.onError((ErrorModel) null);
                }
            }
        });
    }

    public void loadReplyFeedbacks() {
        String url = "https://bbs.router-vendor.example/app/v1/user/reply/feedbacks";
        requestReplyFeedbacks(url);
    }

    /**
     * Branches the same way as requestThreadFeedbacks, but the success type is
     * HistoryReplyFeedbackModel and it goes to onReplyHistory.
     */
    public void requestReplyFeedbacks(String url) {
        BbsFeedbackApi.getInstance().getHistoryReplies(url, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, Object result) {
                if (result != null) {
                    if (statusCode == NetHelper.NetCode_OK) {
                        HistoryReplyFeedbackModel response = (HistoryReplyFeedbackModel) result;
                        view.onReplyHistory(response);
                    } else {
                        ErrorModel model = (ErrorModel) result;
                        view.onError(model);
                    }
                } else {
                    view.onError((ErrorModel) null);
                }
            }
        });
    }
}
