/*
 * Response holds a list of message heads, and each head carries its content as a nested
 * MessageResponseBean. Heads sort newest first: the sort time is the content's time when there is
 * content and the head's timestamp otherwise, both compared through compareNumbers. Content
 * setters for source and type parse text through toInt, so stored strings become ints.
 * getMessageJson turns the content back into JSON with Gson.
 */
package com.quarinor.zlapp.models.cloud;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Messages fetched from the cloud: notifications, replies, broadcasts and private letters. Each
 * message has a head (ResponseBean) and its content (MessageResponseBean, "msgContent").
 */
public class CloudGetMessageModel {

    /**
     * Top-level reply: an error code plus the list of message heads.
     */
    public static class Response {
        private int error;
        private List<ResponseBean> message;

        public int getError() {
            return error;
        }

        public List<ResponseBean> getMessage() {
            return message;
        }
    }

    /**
     * The head of one message. As a Comparator it orders messages newest first (by content time,
     * then by the higher msgId), the order the message tables are read in.
     */
    public static class ResponseBean implements Serializable, Comparator<ResponseBean> {
        /**
         * Fixed serialVersionUID, so serialized heads stay readable while the field set is
         * unchanged.
         */
        private static final long serialVersionUID = 1L;

        private String msgId;
        private String msgType;
        private String title;
        private String outline;
        private String timestamp;
        /**
         * May be null; the sort time then falls back to the head's timestamp.
         */
        private MessageResponseBean msgContent;
        private boolean unread;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgid(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgtype(String msgType) {
            this.msgType = msgType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOutline() {
            return outline;
        }

        public void setOutline(String outline) {
            this.outline = outline;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public MessageResponseBean getMsgContent() {
            return msgContent;
        }

        public void setMessageResponseBean(MessageResponseBean msgContent) {
            this.msgContent = msgContent;
        }

        /**
         * The content as the JSON it came in, for the msgContent column.
         */
        public String getMessageJson() {
            // A new Gson is built on each call; when msgContent is null, Gson writes the text
            // null.
            return new Gson().toJson(msgContent);
        }

        public boolean isUnread() {
            return unread;
        }

        public void setUnread(boolean unread) {
            this.unread = unread;
        }

        /**
         * Uses only a and b, never this instance's fields, so any ResponseBean can serve as the
         * comparator.
         */
        @Override
        public int compare(ResponseBean a, ResponseBean b) {
            // The arguments are swapped to sort descending. Example: a has time "200" and b has
            // "150", so compareNumbers("150", "200") returns -1 and a sorts first.
            int byTime = compareNumbers(timeOf(b), timeOf(a));
            // Ties on time fall to msgId, also compared numerically. Ids "12" and "9" put "12"
            // first, whereas plain text order would rank "9" above "12".
            return byTime != 0 ? byTime : compareNumbers(b.msgId, a.msgId);
        }

        private static String timeOf(ResponseBean bean) {
            // When there is content, its time wins even if that time is null; the head timestamp
            // is used only when the content is absent.
            return bean.msgContent != null ? bean.msgContent.getTime() : bean.timestamp;
        }

        /**
         * Numbers compare as numbers; anything else compares as text, and null comes first.
         */
        private static int compareNumbers(String x, String y) {
            if (x == null || y == null) {
                // Null counts as the smallest value. Because compare swaps its arguments, messages
                // with no time sort after every message that has one.
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            try {
                // Values are trimmed first, so " 42" parses. Text beyond the long range throws
                // NumberFormatException and drops to the text comparison.
                return Long.compare(Long.parseLong(x.trim()), Long.parseLong(y.trim()));
            } catch (NumberFormatException e) {
                // If either side fails to parse, both sides compare as text. "10" against "abc" is
                // therefore decided by characters, and numbers compare as numbers only when both
                // sides parse.
                return x.compareTo(y);
            }
        }
    }

    /**
     * The content of one message. producer "1" marks system notifications and "2" community
     * messages; type is the kind of message (1004 is a private letter). The id fields link to the
     * community thread, question, answer or reply the message is about.
     */
    public static class MessageResponseBean implements Serializable {
        /**
         * Fixed serialVersionUID, for the same reason as the head's.
         */
        private static final long serialVersionUID = 1L;

        /**
         * source and type are ints filled from text through toInt, so a bad value shows up as 0
         * instead of an error.
         */
        private int source;
        private int type;
        private String title;
        private String content;
        private String time;
        private String url;
        private String avatar;
        private String coverImg;
        private int needJump;
        private String funcId;
        private String msgIconUrl;
        private String producer;
        private String userId;
        private String replyId;
        private String threadId;
        private String answerId;
        private String questionId;
        private String score;
        /**
         * Only the value 1 counts as a broadcast; 0, 2 or any other number reads as not a
         * broadcast.
         */
        private int broadcast;

        public int getSource() {
            return source;
        }

        /**
         * Takes the stored text of the source; text that is not a number gives 0.
         */
        public void setSource(String source) {
            this.source = toInt(source);
        }

        public int getType() {
            return type;
        }

        /**
         * Takes the stored text of the type; text that is not a number gives 0.
         */
        public void setType(String type) {
            this.type = toInt(type);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public int getNeedJump() {
            return needJump;
        }

        public void setNeedJump(int needJump) {
            this.needJump = needJump;
        }

        public String getFuncId() {
            return funcId;
        }

        public void setFuncId(String funcId) {
            this.funcId = funcId;
        }

        public String getMsgIconUrl() {
            return msgIconUrl;
        }

        public void setMsgIconUrl(String msgIconUrl) {
            this.msgIconUrl = msgIconUrl;
        }

        public String getProducer() {
            return producer;
        }

        public void setProducer(String producer) {
            this.producer = producer;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        private static int toInt(String value) {
            try {
                // Null gives 0, and surrounding spaces are trimmed, so " 1004 " gives 1004. "10.5"
                // and values beyond the int range both fail to parse and give 0.
                return value == null ? 0 : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * true for a message sent to every user.
         */
        public boolean isBroadcast() {
            return broadcast == 1;
        }

        public void setBroadcast(int broadcast) {
            this.broadcast = broadcast;
        }
    }
}
