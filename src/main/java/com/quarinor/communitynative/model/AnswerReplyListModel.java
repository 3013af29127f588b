/*
 * Binds a page of replies through Gson: a next-page link and a list of AnswerReply entries. Each
 * reply may hold a nested AnswerComment, along with counts, a status, reported and liked flags,
 * and an author. Authors in both nested types reuse QuestionDetailModel.User.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerReplyListModel {

    @SerializedName("next_page_url")
    private String nextPageUrl;
    private List<AnswerReply> data;

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<AnswerReply> getData() {
        return data;
    }


    /**
     * Has a setter for every field except comment, so the nested comment always stays as parsed.
     */
    public static class AnswerReply {

        /**
         * order : 1
         * created_at : 1468041912
         * like_count : 0
         * id : 3
         * body : 回帖XXO
         */

        private String body;
        /**
         * Bound from the comment key; it is null when the reply has no such object.
         */
        private AnswerComment comment;
        /**
         * A numeric created_at such as 1468041912 is kept as the text "1468041912".
         */
        @SerializedName("created_at")
        private String createdAt;
        private int id;
        @SerializedName("like_count")
        private int likeCount;
        private int order;
        /**
         * Plain keys; each is false when absent, and both can be changed through setters.
         */
        private boolean reported;
        private boolean liked;
        private int status;
        private QuestionDetailModel.User user;

        public String getBody() {
            return body;
        }

        public AnswerComment getComment() {
            return comment;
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

        public boolean isReported() {
            return reported;
        }

        public int getStatus() {
            return status;
        }

        public QuestionDetailModel.User getUser() {
            return user;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setReported(boolean reported) {
            this.reported = reported;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUser(QuestionDetailModel.User user) {
            this.user = user;
        }

    }

    /**
     * Read-only comment nested in a reply, holding its body, time, id, status and author.
     */
    public static class AnswerComment {

        /**
         * id : 7
         * body : 你是不是睡着了
         * created_at : 1467944468
         * status : 0
         */

        private String body;
        /**
         * Held as text, as in the reply; 1467944468 becomes "1467944468".
         */
        @SerializedName("created_at")
        private String createdAt;
        private int id;
        private int status;
        private QuestionDetailModel.User user;

        public String getBody() {
            return body;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public QuestionDetailModel.User getUser() {
            return user;
        }

        public int getStatus() {
            return status;
        }

    }

}
