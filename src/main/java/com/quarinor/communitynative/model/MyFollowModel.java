/*
 * Models one page of follow records parsed by Gson. The top-level fields describe the paging:
 * current and last page, page size, from/to, total, and the next and previous page URLs. The data
 * list holds one UserInfo per follow relation. Each UserInfo carries the follower's profile as a
 * CommunityUserInfoModel. After parsing, the only thing that can change is each entry's followed
 * flag, through setFollowed.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Follow model.
 */
public class MyFollowModel {

    @SerializedName("current_page")
    private int currentPage;

    private List<UserInfo> data;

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

    public List<UserInfo> getData() {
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
     * Body inside data. Include follower information.
     */
    public static class UserInfo {

        @SerializedName("user_id")
        private int userId;

        /**
         * followable_id is read together with followable_type; the type is kept as a raw String
         * and is not checked or mapped here.
         */
        @SerializedName("followable_id")
        private int followableId;

        @SerializedName("followable_type")
        private String followableType;

        private int id;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        /**
         * A String rather than a boolean; setFollowed replaces it in place so a list entry can be
         * updated without reparsing the page.
         */
        private String followed;

        /**
         * Holds the follower's profile as a CommunityUserInfoModel, parsed from the nested
         * "follower" object.
         */
        private CommunityUserInfoModel follower;

        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getFollowableId() {
            return followableId;
        }

        public String getFollowableType() {
            return followableType;
        }

        public String getFollowed() {
            return followed;
        }

        public int getId() {
            return id;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public CommunityUserInfoModel getFollower() {
            return follower;
        }

        public int getUserId() {
            return userId;
        }
    }

}
