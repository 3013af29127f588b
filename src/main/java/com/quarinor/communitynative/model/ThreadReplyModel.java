/*
 * Maps one page of thread replies from JSON through Gson field annotations: data holds ReplyData
 * entries and next_page_url points at the following page. Each ReplyData carries its author as a
 * ReplyUser with an avatar, and may nest the reply it answers as a ReplyComment, whose author is
 * the slimmer CommentUser. After construction, a ReplyData can change only its like count, liked
 * flag and reported flag, so list code updates those in place. The nested classes implement
 * Serializable, but the outer page object does not.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ThreadReplyModel {

    /**
     * Stays null when the response has no data key, since no initializer or constructor sets it,
     * so callers should check it before iterating.
     */
    private List<ReplyData> data;
    /**
     * Read from next_page_url, and the getter keeps the same name, getNextPageUr, which is the
     * name to search for when tracing paging.
     */
    @SerializedName("next_page_url")
    private String nextPageUr;

    public String getNextPageUr() {
        return nextPageUr;
    }

    public List<ReplyData> getData() {
        return data;
    }

    /**
     * A reply as embedded in another reply's reply field. It has no setters, so its values are
     * fixed once it is built or deserialized.
     */
    public static class ReplyComment implements Serializable {

        private String body;
        @SerializedName("created_at")
        private String createdAt;
        private int id;
        @SerializedName("like_count")
        private int likeCount;
        private int order;
        @SerializedName("reply_id")
        private int replyId;
        private int status;
        @SerializedName("thread_id")
        private int threadId;
        @SerializedName("user_id")
        private int userId;
        /**
         * Author record with only an id and a username. Unlike ReplyData's ReplyUser, it has no
         * avatar URL.
         */
        private CommentUser user;

        /**
         * Stores each argument as given with no validation, so a null body or user is kept and
         * later printed as null by toString.
         */
        public ReplyComment(String body, String createdAt, int id, int likeCount, int order, int replyId, int status,
                int threadId, int userId, CommentUser user) {
            this.body = body;
            this.createdAt = createdAt;
            this.id = id;
            this.likeCount = likeCount;
            this.order = order;
            this.replyId = replyId;
            this.status = status;
            this.threadId = threadId;
            this.userId = userId;
            this.user = user;
        }

        public String getBody() {
            return body;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getOrder() {
            return order;
        }

        public int getReplyId() {
            return replyId;
        }

        public int getStatus() {
            return status;
        }

        public int getThreadId() {
            return threadId;
        }

        public int getUserId() {
            return userId;
        }

        public CommentUser getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "ReplyComment{" +
                    "body='" + body + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", id=" + id +
                    ", likeCount=" + likeCount +
                    ", order=" + order +
                    ", replyId=" + replyId +
                    ", status=" + status +
                    ", threadId=" + threadId +
                    ", userId=" + userId +
                    ", user=" + user +
                    '}';
        }
    }

    /**
     * One entry of the page's data list. Besides the fields of ReplyComment, it adds liked,
     * reported and an optional nested reply, and it reads thread_id as a String.
     */
    public static class ReplyData implements Serializable {

        private String body;
        @SerializedName("created_at")
        private String createdAt;
        private int id;
        @SerializedName("like_count")
        private int likeCount;
        private boolean liked;
        private int order;
        @SerializedName("reply_id")
        private int replyId;
        private int status;
        /**
         * A String here, while ReplyComment.threadId is an int, so comparing the two needs a
         * conversion.
         */
        @SerializedName("thread_id")
        private String threadId;
        private ReplyUser user;
        /**
         * The reply this entry answers, if any. It is null when the JSON omits it, and toString
         * then shows null.
         */
        private ReplyComment reply;
        private boolean reported;

        public ReplyData(String body, String createdAt, int id, int likeCount, boolean liked, int order, int replyId,
                int status, String threadId, ReplyUser user, ReplyComment reply, boolean reported) {
            this.body = body;
            this.createdAt = createdAt;
            this.id = id;
            this.likeCount = likeCount;
            this.liked = liked;
            this.order = order;
            this.replyId = replyId;
            this.status = status;
            this.threadId = threadId;
            this.user = user;
            this.reply = reply;
            this.reported = reported;
        }

        public boolean isReported() {
            return reported;
        }

        public String getBody() {
            return body;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public boolean isLiked() {
            return liked;
        }

        public int getOrder() {
            return order;
        }

        public int getReplyId() {
            return replyId;
        }

        public int getStatus() {
            return status;
        }

        public String getThreadId() {
            return threadId;
        }

        public ReplyUser getUser() {
            return user;
        }

        public ReplyComment getReply() {
            return reply;
        }

        /**
         * The three setters below are the only mutators, and they assign without arithmetic. After
         * a like, a caller holding likeCount 4 and liked false must itself call setLikeCount(5)
         * and setLiked(true).
         */
        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setReported(boolean reported) {
            this.reported = reported;
        }

        /**
         * Prints the nested reply through ReplyComment.toString, but prints user through Object's
         * default, since ReplyUser defines no toString.
         */
        @Override
        public String toString() {
            return "ReplyData{" +
                    "body='" + body + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", id=" + id +
                    ", likeCount=" + likeCount +
                    ", liked=" + liked +
                    ", order=" + order +
                    ", replyId=" + replyId +
                    ", status=" + status +
                    ", threadId='" + threadId + '\'' +
                    ", user=" + user +
                    ", reply=" + reply +
                    ", reported=" + reported +
                    '}';
        }
    }

    /**
     * Author of a nested ReplyComment, with only an id and a username, both fixed at construction.
     */
    public static class CommentUser implements Serializable {

        private int id;
        private String username;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public CommentUser(int id, String username) {
            this.id = id;
            this.username = username;
        }

        @Override
        public String toString() {
            return "CommentUser{" +
                    "id=" + id +
                    ", username='" + username + '\'' +
                    '}';
        }
    }

    /**
     * Author of a ReplyData, adding avatar_url to the id and username. All three are fixed at
     * construction.
     */
    public static class ReplyUser implements Serializable {

        private int id;
        private String username;
        @SerializedName("avatar_url")
        private String avatarUrl;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public ReplyUser(int id, String username, String avatarUrl) {
            this.id = id;
            this.username = username;
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * Shows only data and leaves nextPageUr out of the printed form.
     */
    @Override
    public String toString() {
        return "ThreadReplyModel{" +
                "data=" + data +
                '}';
    }
}
