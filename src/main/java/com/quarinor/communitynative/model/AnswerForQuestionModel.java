/*
 * Binds a page of answers through Gson: a list of Data entries, a next-page link and a message
 * string. Each Data entry holds counts, timestamps and an excerpt, plus User and Question
 * summaries that are nested in this class. Every type here implements Serializable, because Java
 * serialization of the page needs all nested objects to be serializable too. All members are read
 * through getters only.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnswerForQuestionModel implements Serializable {

    /**
     * Mapped from next_page_url; it stays null when the key is absent.
     */
    @SerializedName("next_page_url")
    private String nextPageUrl;

    private List<Data> data;

    /**
     * No annotation, so the JSON key must be msg exactly.
     */
    private String msg;

    public List<Data> getData() {
        return data;
    }
    public String getNextPageUrl() {
        return nextPageUrl;
    }
    public String getMsg() { return msg; }

    /**
     * One answer entry in the page.
     */
    public static class Data implements Serializable{

        /**
         * comment_count : 0
         * adopted : 0
         * view_count : 3
         * last_comment_time : 0
         * follower_count : 78
         * edit_time : 2016-07-11 11:02:05
         * excerpt : ccc
         * created_at : 1468033383
         * id : 9
         * like_count : 0
         * order : 0
         * status : 0
         * score : 4
         * thumbnails :
         * question : {"title":"cccdd","status":0,"id":13}
         */

        @SerializedName("comment_count")
        private int commentCount;
        private int adopted;
        @SerializedName("view_count")
        private int viewCount;
        @SerializedName("last_comment_time")
        private String lastCommentTime;
        @SerializedName("follower_count")
        private int followerCount;
        @SerializedName("edit_time")
        private String editTime;
        private String excerpt;
        /**
         * created_at arrives as a number in the sample and is kept as its digits, for example
         * "1468033383".
         */
        @SerializedName("created_at")
        private String createdAt;
        private int id;
        /**
         * Unlike the int counts around it, like_count is held as a String, so getLikeCount returns
         * text such as "0" that must be parsed before doing arithmetic.
         */
        @SerializedName("like_count")
        private String likeCount;
        private int order;
        private int status;
        private int score;
        private String thumbnails;
        /**
         * The sample has no user key, but a user object present in the JSON is bound to the nested
         * User type.
         */
        private User user;
        private Question question;

        public int getCommentCount() {
            return commentCount;
        }

        public int getAdopted() {
            return adopted;
        }

        public int getViewCount() {
            return viewCount;
        }

        public String getLastCommentTime() {
            return lastCommentTime;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public String getEditTime() {
            return editTime;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public int getOrder() {
            return order;
        }

        public int getStatus() {
            return status;
        }

        public int getScore() {
            return score;
        }

        public String getThumbnails() {
            return thumbnails;
        }

        public User getUser() {
            return user;
        }

        public Question getQuestion() {
            return question;
        }

    }

    /**
     * avatar_url is mapped explicitly; id, username and score use their own names as keys.
     */
    public static class User implements Serializable {

        /**
         * id : 2
         * score : 201
         */

        @SerializedName("avatar_url")
        private String avatarUrl;
        private int id;
        private String username;
        private int score;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public int getScore() {
            return score;
        }

    }

    /**
     * Holds only the title, status and id of the question, matching the sample's question object.
     */
    public static class Question implements Serializable {

        /**
         * title : cccdd
         * status : 0
         * id : 13
         */

        private String title;
        private int status;
        private int id;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }
    }
}
