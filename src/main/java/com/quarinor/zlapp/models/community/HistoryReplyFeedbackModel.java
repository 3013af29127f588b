package com.quarinor.zlapp.models.community;

/**
 * One page of replies to the user's feedback, paged like HistoryFeedbackModel: next_page_url is
 * null on the last page.
 */
public class HistoryReplyFeedbackModel {
    private int current_page;
    private HistoryReplyFeedbackOneModel[] data;
    private String next_page_url;
    private int total;

    public HistoryReplyFeedbackOneModel[] getData() {
        return data;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    /**
     * One reply: body_snapshot is the start of its text.
     */
    public static class HistoryReplyFeedbackOneModel {
        private int id;
        private String body_snapshot;
        private String created_at;

        public int getId() {
            return id;
        }

        public String getBody_snapshot() {
            return body_snapshot;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
