/*
 * Represents a page of posts: a data list, nextPageUrl and a message. Each Data entry carries a
 * post's fields along with nested Node, SubNode and User objects. This type has setters on the
 * page, on Data, on User and on Node, so callers can build or edit entries as well as parse them.
 * Every type implements Serializable, so whole pages can go through Java serialization.
 * getReplyCount and getViewCount replace a missing count with "0".
 */
package com.quarinor.communitynative.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子列表数据
 */
public class PostModel implements Serializable {

    private List<Data> data;
    @SerializedName("next_page_url")
    private String nextPageUrl;
    private String msg;

    public List<Data> getData() {
        return data;
    }

    /**
     * Replaces the list reference outright, and setNextPageUrl likewise, so a caller can reuse one
     * page object for newly loaded data.
     */
    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    public static class Data implements Serializable {
        /**
         * channel is kept as a raw int; no meaning is decoded for it here.
         */
        private int channel;

        @SerializedName("created_at")
        private String createdAt;
        private int id;

        /**
         * likeCount is a String and getLikeCount returns it raw, so it can be null, unlike the
         * reply and view counts below.
         */
        @SerializedName("like_count")
        private String likeCount;
        private Node node;

        @SerializedName("node_id")
        private String nodeId;
        private String order;

        @SerializedName("reply_count")
        private String replyCount;
        private int status;

        /**
         * sub_node is the nested object and sub_node_id the plain id, and neither setter keeps
         * them in step.
         */
        @SerializedName("sub_node")
        private SubNode subNode;

        @SerializedName("sub_node_id")
        private String subNodeId;
        private String thumbnails;
        private String title;

        @SerializedName("updated_at")
        private String updatedAt;
        private User user;

        @SerializedName("user_id")
        private int userId;

        @SerializedName("view_count")
        private String viewCount;

        /**
         * Holds JSON is_vote. isVotePost() treats any nonzero value as true (1 or 2 gives true, 0
         * gives false), while getVotePost returns the raw number.
         */
        @SerializedName("is_vote")
        private int isVotePost;

        public boolean isVotePost() {
            return isVotePost != 0;
        }

        public int getVotePost() {
            return isVotePost;
        }

        public int getChannel() {
            return channel;
        }

        public SubNode getSubNode() {
            return subNode;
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

        public Node getNode() {
            return node;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getOrder() {
            return order;
        }

        /**
         * Returns "0" when replyCount is null or empty, so a count can be shown without a null
         * check; for example, a missing reply_count shows as "0".
         */
        public String getReplyCount() {
            return TextUtils.isEmpty(replyCount) ? "0" : replyCount;
        }

        public int getStatus() {
            return status;
        }

        public String getSubNodeId() {
            return subNodeId;
        }

        public String getThumbnails() {
            return thumbnails;
        }

        public String getTitle() {
            return title;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public User getUser() {
            return user;
        }

        public int getUserId() {
            return userId;
        }

        /**
         * Same default as getReplyCount: null or "" becomes "0"; other values, including "00", are
         * returned unchanged.
         */
        public String getViewCount() {
            return TextUtils.isEmpty(viewCount) ? "0" : viewCount;
        }


        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public void setNode(Node node) {
            this.node = node;
        }


        public void setReplyCount(String replyCount) {
            this.replyCount = replyCount;
        }


        public void setThumbnails(String thumbnails) {
            this.thumbnails = thumbnails;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }

        /**
         * Stores the raw int; isVotePost derives its boolean from this value on each call.
         */
        public void setVotePost(int votePost) {
            isVotePost = votePost;
        }
    }

    /**
     * Only description, id and name are bound from the sub_node object.
     */
    public static class SubNode implements Serializable {
        private String description;
        private int id;
        private String name;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * score and thread_count are Strings; only avatar, id and username have setters, so a
     * hand-built User leaves role, score and threadCount null.
     */
    public static class User implements Serializable {
        @SerializedName("avatar_url")
        private String avatarUrl;
        private int id;
        private String role;
        private String score;

        @SerializedName("thread_count")
        private String threadCount;
        private String username;

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public String getScore() {
            return score;
        }

        public String getThreadCount() {
            return threadCount;
        }

        public String getUsername() {
            return username;
        }


    }

    /**
     * thread_count is a String here too; only name and id can be set, so a hand-built Node has a
     * null description and threadCount.
     */
    public static class Node implements Serializable {
        private String description;
        private int id;
        private String name;

        @SerializedName("thread_count")
        private String threadCount;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public String getThreadCount() {
            return threadCount;
        }
    }

}
