/*
 * Models one page of replies as Gson parses it, with the usual paging fields around a list of
 * DataDetail entries. Each entry holds a reply's own fields, its author as User, the reply it
 * answers as a nested Reply, and its thread as PostModel.Data. Reply repeats most fields of
 * DataDetail but has no nested reply or thread. Because of that, nesting stops one level down.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * My reply model.
 */
public class MyReplyModel {


    @SerializedName("current_page")
    private int currentPage;

    /**
     * Each entry is a DataDetail; the nested types below exist only to give its user and reply
     * fields their JSON shape.
     */
    private List<DataDetail> data;

    private int from;

    @SerializedName("last_page")
    private int lastPage;

    @SerializedName("next_page_url")
    private String nextPageUrl;

    @SerializedName("per_page")
    private int perPage;

    @SerializedName("prev_page_url")
    private String prevPageUrl;

    private int to;

    private int total;

    private String msg;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<DataDetail> getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public int getPerPage() {
        return perPage;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public int getTo() {
        return to;
    }

    public int getTotal() {
        return total;
    }

    public String getMsg() {
        return msg;
    }


    /**
     * User data in reply list.
     */
    public static class User implements Serializable {
        /**
         * Only username and avatar_url are bound; any other keys in the JSON user object are
         * ignored by this type.
         */
        private String username;

        @SerializedName("avatar_url")
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getUsername() {
            return username;
        }

    }

    /**
     * Reply body in reply list.
     */
    public static class Reply implements Serializable {
        /**
         * With no serialVersionUID declared, Java derives one from the class shape, so adding or
         * removing fields here makes previously serialized Reply objects unreadable; the same
         * holds for User and DataDetail.
         */
        private int id;

        @SerializedName("thread_id")
        private int threadId;

        @SerializedName("user_id")
        private int userId;

        private String body;

        @SerializedName("like_count")
        private int likeCount;

        /**
         * reply_id carries only the id of the reply being answered, with no nested object.
         */
        @SerializedName("reply_id")
        private int replyId;

        /**
         * order and status are stored as raw ints; no meaning is decoded for them here.
         */
        private int order;

        private int status;

        @SerializedName("created_at")
        private String createdAt;

        /**
         * Unlike DataDetail, a Reply has no reply or thread field, so a chain is read only one
         * level deep.
         */
        private User user;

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

        public User getUser() {
            return user;
        }

        public int getUserId() {
            return userId;
        }

    }

    /**
     * Detail data in reply list.
     */
    public static class DataDetail implements Serializable {
        /**
         * DataDetail, User and Reply are Serializable in this file; the page wrapper is not.
         * thread uses PostModel.Data, which is Serializable.
         */
        private int id;

        @SerializedName("thread_id")
        private int threadId;

        @SerializedName("user_id")
        private int userId;

        private int order;

        private int status;

        private String body;

        @SerializedName("like_count")
        private int likeCount;

        /**
         * liked and reported are Java booleans, so Gson expects JSON true/false here, unlike the
         * String followed flags in other models.
         */
        private boolean liked;

        private boolean reported;

        /**
         * The JSON carries both reply_id and a nested reply object; getReplyId reads the first and
         * getReply the second, and nothing here checks that they agree.
         */
        @SerializedName("reply_id")
        private int replyId;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        private User user;

        /**
         * Null when the JSON has no "reply" object, for example on a top-level reply; callers must
         * check before reading from it.
         */
        private Reply reply;

        private PostModel.Data thread;

        /**
         * Plain getters with no setters: liked and reported cannot be toggled on a parsed entry.
         */
        public boolean isLiked() {
            return liked;
        }

        public boolean isReported() {
            return reported;
        }

        public String getBody() {
            return body;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getReplyId() {
            return replyId;
        }

        public int getOrder() {
            return order;
        }

        public int getStatus() {
            return status;
        }

        public Reply getReply() {
            return reply;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public PostModel.Data getThread() {
            return thread;
        }

        public int getThreadId() {
            return threadId;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getUserId() {
            return userId;
        }

        public User getUser() {
            return user;
        }

    }
}
