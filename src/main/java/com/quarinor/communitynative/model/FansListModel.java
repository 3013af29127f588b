/*
 * Holds one page of follow records as Gson reads it from JSON. Page numbers, page size, item
 * range, total and the next and previous page URLs surround a list of UserInfo entries. Each
 * UserInfo nests a CommunityUserInfoModel user. Its followed field is the only value with a
 * setter, so a row in an already parsed list can be updated in place.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FansListModel {

    @SerializedName(value = "current_page")
    private int currentPage;
    private List<UserInfo> data;
    private int from;
    @SerializedName(value = "last_page")
    private int lastPage;
    /**
     * The next and previous URLs are kept as Strings and are null when their keys are absent.
     */
    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    @SerializedName(value = "per_page")
    private int perPage;
    @SerializedName(value = "prev_page_url")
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
     * One record that pairs a followable_id and followable_type with a user_id and a nested
     * CommunityUserInfoModel.
     */
    public static class UserInfo {
        @SerializedName(value = "created_at")
        private String createdAt;
        @SerializedName(value = "followable_id")
        private int followableId;
        @SerializedName(value = "followable_type")
        private String followableType;
        private String followed;
        private int id;
        @SerializedName(value = "updated_at")
        private String updatedAt;
        private CommunityUserInfoModel user;
        @SerializedName(value = "user_id")
        private int userId;

        /**
         * Lets followed change after parsing without building a new object.
         */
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

        public CommunityUserInfoModel getUser() {
            return user;
        }

        public int getUserId() {
            return userId;
        }
    }
}
