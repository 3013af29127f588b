// Stand-in for the Umeng feedback SDK (com.umeng.fb), which is not served on Maven Central.
package com.umeng.fb.model;

/** One message of a feedback conversation. */
public class Reply {
    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";
    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String reply_id;
    public String type;
    public String status;
    public long created_at;

    public Reply(String content, String replyId, String type, long createdAt) {
        this.content = content;
        this.reply_id = replyId;
        this.type = type;
        this.created_at = createdAt;
        this.status = STATUS_NOT_SENT;
    }
}
