package com.quarinor.zlapp.models.community;

/**
 * One row of the feedback history: a question thread or a reply to one, with its time.
 */
public class HistoryFeedback {
    private String title;
    private String time;
    private int id;
    private boolean reply;

    public HistoryFeedback(String title, String time, int id, boolean reply) {
        this.title = title;
        this.time = time;
        this.id = id;
        this.reply = reply;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public boolean isReply() {
        return reply;
    }
}
