/*
 * Represents one page of collected items as Gson parses it. The top level holds a message, the
 * list of entries and nextPageUrl. Each DataDetail ties a user id to a thread id and also carries
 * the full thread as PostModel.Data. Every member is read-only once parsed.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for collect list.
 */
public class MyCollectModel {
    private String msg;
    private List<DataDetail> data;

    @SerializedName("next_page_url")
    private String nextPageUrl;


    public List<DataDetail> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Collect data detail info.
     */
    public static class DataDetail {
        @SerializedName("thread_id")
        private int threadId;

        @SerializedName("user_id")
        private int userId;

        private int id;

        /**
         * Reuses PostModel.Data, so a collected thread is read with the same getters as an entry
         * in a post list, including its "0" defaults for reply and view counts.
         */
        private PostModel.Data thread;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;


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

    }
}
