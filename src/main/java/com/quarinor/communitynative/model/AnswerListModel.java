/*
 * Binds a paged list of answers through Gson, with the current page number and the next-page link.
 * Every field of Answer has both a getter and a setter, so a list item can be changed in place
 * after parsing. AnswerUser is read-only and carries the author's id, name, avatar and role.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerListModel {
    /**
     * int, so a missing current_page yields 0.
     */
    @SerializedName("current_page")
    private int currentPage;
    /**
     * Mapped from next_page_url; it is null when the key is absent.
     */
    @SerializedName("next_page_url")
    private String nextPageUrl;
    private List<Answer> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Answer> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * One answer in the list; its author is parsed into AnswerUser.
     */
    public static class Answer {

        /**
         * id : 13
         */

        private AnswerUser user;
        private int adopted;
        private String body;
        @SerializedName("comment_count")
        private int commentCount;
        /**
         * created_at is held as text even when the JSON sends a number, so 1468033120 becomes
         * "1468033120".
         */
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("edit_time")
        private String editTime;
        private String excerpt;
        private int id;
        @SerializedName("last_comment_time")
        private String lastCommentTime;
        @SerializedName("like_count")
        private int likeCount;
        private int order;
        private int status;
        private String thumbnails;
        /**
         * Plain key liked; it is false when absent, and setLiked can change it after parsing.
         */
        private boolean liked;

        public int getAdopted() {
            return adopted;
        }

        public String getBody() {
            return body;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEditTime() {
            return editTime;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public int getId() {
            return id;
        }

        public String getLastCommentTime() {
            return lastCommentTime;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getOrder() {
            return order;
        }

        public int getStatus() {
            return status;
        }

        public String getThumbnails() {
            return thumbnails;
        }

        public AnswerUser getUser() {
            return user;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setAdopted(int adopted) {
            this.adopted = adopted;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setEditTime(String editTime) {
            this.editTime = editTime;
        }

        public void setExcerpt(String excerpt) {
            this.excerpt = excerpt;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLastCommentTime(String lastCommentTime) {
            this.lastCommentTime = lastCommentTime;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setThumbnails(String thumbnails) {
            this.thumbnails = thumbnails;
        }

        public void setUser(AnswerUser user) {
            this.user = user;
        }

        /**
         * Lists every field except liked. AnswerUser does not override toString, so the user part
         * prints in Object's class-name-and-hash form.
         */
        @Override
        public String toString() {
            return "Answer{" +
                    "adopted=" + adopted +
                    ", body='" + body + '\'' +
                    ", commentCount=" + commentCount +
                    ", createdAt='" + createdAt + '\'' +
                    ", editTime='" + editTime + '\'' +
                    ", excerpt='" + excerpt + '\'' +
                    ", id=" + id +
                    ", lastCommentTime='" + lastCommentTime + '\'' +
                    ", likeCount=" + likeCount +
                    ", order=" + order +
                    ", status=" + status +
                    ", thumbnails='" + thumbnails + '\'' +
                    ", user=" + user +
                    '}';
        }
    }


    /**
     * Author of an answer; it has getters only.
     */
    public static class AnswerUser {

        /**
         * id : 1
         */

        @SerializedName("avatar_url")
        private String avatarUrl;
        private int id;
        private String username;
        /**
         * Kept as the raw string from the JSON; no values are checked here.
         */
        private String role;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getRole() {
            return role;
        }
    }
}
