/*
 * Models the response returned after publishing: a message plus the created Thread. Thread stores
 * almost every value as a String, including the counts and ids. The one exception is id, which is
 * an int. Both classes override toString to print all their fields. The nested name Thread hides
 * java.lang.Thread inside this file.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发布post成功后返回的消息
 */
public class PostMessageModel {
    private String msg;
    /**
     * This Thread is the nested class, not java.lang.Thread; outside code must import
     * PostMessageModel.Thread to refer to it by that name.
     */
    private Thread thread;

    public String getMsg() {
        return msg;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Concatenates msg and thread; a null msg prints as "null", and thread is printed through
     * Thread.toString, or as "null" when absent.
     */
    @Override
    public String toString() {
        return "PostMessageModel{"
                + "msg='" + msg + '\''
                + ", thread=" + thread
                + '}';
    }

    /**
     * thread，发布消息的主体
     */
    public static class Thread implements Serializable {
        private String body;
        /**
         * The key is spelled creat_at, which differs from the created_at used elsewhere; it must
         * match the server's spelling or the field stays null.
         */
        @SerializedName("creat_at")
        private String creatAt;
        private String excerpt;
        /**
         * Counts and ids other than id are held as Strings, so callers must parse them before
         * doing arithmetic, and a missing key stays null rather than 0.
         */
        @SerializedName("favorite_count")
        private String favoriteCount;
        private int id;
        @SerializedName("is_excellent")
        private String isExcellent;

        @SerializedName("like_count")
        private String likeCount;
        @SerializedName("node_id")
        private String nodeId;

        /**
         * order and status are kept as raw Strings; no meaning is decoded for them here.
         */
        private String order;

        @SerializedName("reply_count")
        private String replyCount;

        private String status;
        @SerializedName("sub_node_id")
        private String subNodeId;
        /**
         * thumbnails is one String, returned as sent, with no splitting here.
         */
        private String thumbnails;
        private String title;
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("view_count")
        private String viewCount;

        public String getBody() {
            return body;
        }

        public String getCreatAt() {
            return creatAt;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getFavoriteCount() {
            return favoriteCount;
        }

        public int getId() {
            return id;
        }

        public String getIsExcellent() {
            return isExcellent;
        }

        public String getLikeCount() {
            return likeCount;
        }


        public String getNodeId() {
            return nodeId;
        }

        public String getOrder() {
            return order;
        }

        public String getReplyCount() {
            return replyCount;
        }

        public String getStatus() {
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

        public String getUserId() {
            return userId;
        }

        public String getViewCount() {
            return viewCount;
        }

        /**
         * Each String field is wrapped in single quotes and id is printed bare; body is included
         * in full, so the output grows with the post length.
         */
        @Override
        public String toString() {
            return "Thread{"
                    + "body='" + body + '\''
                    + ", creatAt='" + creatAt + '\''
                    + ", excerpt='" + excerpt + '\''
                    + ", favoriteCount='" + favoriteCount + '\''
                    + ", id=" + id
                    + ", isExcellent='" + isExcellent + '\''
                    + ", likeCount='" + likeCount + '\''
                    + ", nodeId='" + nodeId + '\''
                    + ", order='" + order + '\''
                    + ", replyCount='" + replyCount + '\''
                    + ", status='" + status + '\''
                    + ", subNodeId='" + subNodeId + '\''
                    + ", thumbnails='" + thumbnails + '\''
                    + ", title='" + title + '\''
                    + ", updatedAt='" + updatedAt + '\''
                    + ", userId='" + userId + '\''
                    + ", viewCount='" + viewCount + '\''
                    + '}';
        }
    }

}
