/*
 * Holds a page of questions as Gson reads it from JSON: a list of Data entries plus msg and
 * next_page_url. Each Data nests a User author, a Tag list, a Search block with a title and body,
 * and a Pivot with an answer count, a followable id and a user id. The nested types are static and
 * Serializable. IdolPostAndIssueModel and MainPageSearchIssueModel reuse Tag from here.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 提问
 */
public class IssueModel {

    private String msg;
    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    private List<Data> data;


    public List<Data> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Author summary with avatar URL, id, username and score.
     */
    public static class User implements Serializable {

        @SerializedName(value = "avatar_url")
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
     * An id and name pair, which other models share as IssueModel.Tag.
     */
    public static class Tag implements Serializable {

        private int id;
        private String name;


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Gson fills this through the no-argument constructor, so any field with no matching key keeps
     * its default of 0 or null.
     */
    public static class Data implements Serializable {

        @SerializedName(value = "answer_count")
        private int answerCount;
        @SerializedName(value = "created_at")
        private String createdAt;
        @SerializedName(value = "edit_time")
        private String editTime;
        private String excerpt;
        @SerializedName(value = "follower_count")
        private int followerCount;

        private int id;

        @SerializedName(value = "last_answer_time")
        private String lastAnswerTime;

        /**
         * Kept as a String while the other counts are ints.
         */
        @SerializedName(value = "like_count")
        private String likeCount;
        private int order;
        /**
         * Null unless the JSON nests a pivot object.
         */
        private Pivot pivot;
        private int score;
        /**
         * Holds a second title and body under the search key, separate from the top-level title.
         */
        private Search search;

        private int status;

        private List<Tag> tags;

        private String thumbnails;
        private String title;

        public Data() {

        }

        /**
         * Builds a partial entry from thumbnails, title and id. Every other field stays 0 or null,
         * so getters such as getUser() return null.
         */
        public Data(String thumbnails, String title, int id) {
            this.thumbnails = thumbnails;
            this.title = title;
            this.id = id;
        }

        /**
         * An ordinary field although it is declared after the constructors; it maps from
         * view_count like the rest.
         */
        @SerializedName(value = "view_count")
        private int viewCount;
        private User user;

        public int getViewCount() {
            return viewCount;
        }

        public String getLastAnswerTime() {
            return lastAnswerTime;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public String getEditTime() {
            return editTime;
        }

        public int getAnswerCount() {
            return answerCount;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public List<Tag> getTags() {
            return tags;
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

        public String getTitle() {
            return title;
        }

        public User getUser() {
            return user;
        }

        public Search getSearch() {
            return search;
        }

        public Pivot getPivot() {
            return pivot;
        }
    }

    /**
     * Body and title under the search key of a Data entry.
     */
    public static class Search implements Serializable {
        private String body;
        private String title;

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Answer count, followable id and user id read from the nested pivot object.
     */
    public static class Pivot implements Serializable {
        @SerializedName(value = "answer_count")
        private int answerCount;
        @SerializedName(value = "followable_id")
        private int followableId;
        @SerializedName(value = "user_id")
        private int userId;

        public int getAnswerCount() {
            return answerCount;
        }

        public int getFollowableId() {
            return followableId;
        }

        public int getUserId() {
            return userId;
        }
    }
}
