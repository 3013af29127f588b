/*
 * Holds a page of mixed items as Gson reads it from JSON. Each PostAndIssueData pairs a type
 * string with a Data object, and the page also carries msg and next_page_url. Data gathers the
 * fields of a post or a question in one shape, with a User, a Node and tags typed as
 * IssueModel.Tag. The Data, User, Tag and Node types implement Serializable; PostAndIssueData does
 * not.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IdolPostAndIssueModel {
    private List<PostAndIssueData> data;
    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    private String msg;

    public List<PostAndIssueData> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Non-static inner class with no Serializable marker. Its type string travels beside the
     * object and is not checked here.
     */
    public class PostAndIssueData {
        private String type;
        private Data object;

        public String getType() {
            return type;
        }

        public Data getObject() {
            return object;
        }
    }

    /**
     * One shared shape for every item. Keys that a given item lacks leave their fields at 0 or
     * null.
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

        /**
         * Read as an int from is_vote; isVotePost() turns it into a boolean.
         */
        @SerializedName(value = "is_vote")
        private int isVotePost;

        @SerializedName(value = "last_answer_time")
        private String lastAnswerTime;

        /**
         * A String here while the other counts are ints, so it must be parsed before any
         * arithmetic.
         */
        @SerializedName(value = "like_count")
        private String likeCount;
        private int order;

        @SerializedName(value = "reply_count")
        private int replyCount;

        private int score;

        private int status;

        /**
         * Uses IssueModel.Tag, not the Tag declared in this class.
         */
        private List<IssueModel.Tag> tags;

        private String thumbnails;
        private String title;

        /**
         * Timestamps such as created_at, edit_time, last_answer_time and updated_at stay raw
         * Strings; nothing here parses them.
         */
        @SerializedName(value = "updated_at")
        private String updatedAt;


        @SerializedName(value = "view_count")
        private int viewCount;
        private User user;
        private Node node;

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getReplyCount() {
            return replyCount;
        }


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

        public List<IssueModel.Tag> getTags() {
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

        public Node getNode() {
            return node;
        }

        /**
         * Any nonzero value counts as true: 0 gives false, while 1 or 2 give true.
         */
        public boolean isVotePost() {
            return isVotePost != 0;
        }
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
     * Same id and name shape as IssueModel.Tag, which Data uses instead.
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
     * Id and name of the node attached to an item.
     */
    public static class Node implements Serializable {

        private int id;
        private String name;


        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
