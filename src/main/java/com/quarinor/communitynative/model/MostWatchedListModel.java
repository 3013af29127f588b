/*
 * Holds one entry of a weekly ranking as Gson fills it from JSON, using the @SerializedName keys
 * where given and the Java field names elsewhere. Counts and the nested user block are read-only
 * once parsed. The only field that can change later is followed, through setFollowed. The two date
 * getters do not return the stored text as is: they cut it down to a short slice for display.
 */
package com.quarinor.communitynative.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Model of the most watched list.
 */
public class MostWatchedListModel {

    private String msg;

    @SerializedName("week_rank")
    private int weekRank;

    @SerializedName("user_id")
    private int userId;

    /**
     * JSON like_count lands in likeNum and favorite_count in collectNum, so the Java names can
     * change freely but the annotation keys must match the server.
     */
    @SerializedName("like_count")
    private int likeNum;

    @SerializedName("favorite_count")
    private int collectNum;

    @SerializedName("reply_count")
    private int replyNum;

    private UserData user;

    /**
     * Kept as a raw String with no annotation, so the JSON key must be exactly "followed";
     * setFollowed overwrites it in place.
     */
    private String followed;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    public String getMsg() {
        return msg;
    }

    public int getWeekRank() {
        return weekRank;
    }

    public int getUserId() {
        return userId;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public UserData getUser() {
        return user;
    }

    /**
     * Returns "" when startDate is null or empty, the raw value when it is shorter than 10
     * characters, and otherwise characters 5 to 9 of the trimmed value; a 10-character
     * "yyyy-MM-dd" value yields "MM-dd".
     */
    public String getStartDate() {
        String formatStartDate = "";
        if (!TextUtils.isEmpty(startDate)) {
            if (startDate.length() < 10) {
                formatStartDate = startDate;
            } else {
                formatStartDate = startDate.trim().substring(5, 10);
            }
        }
        return formatStartDate;
    }

    /**
     * Same rule as getStartDate: empty gives "", fewer than 10 characters returns the value
     * unchanged, otherwise the substring from index 5 to 10 of the trimmed text, e.g. "yyyy-MM-dd"
     * becomes "MM-dd".
     */
    public String getEndDate() {
        String formatEndDate = "";
        if (!TextUtils.isEmpty(endDate)) {
            if (endDate.length() < 10) {
                formatEndDate = endDate;
            } else {
                formatEndDate = endDate.trim().substring(5, 10);
            }
        }
        return formatEndDate;
    }

    /**
     * User detail data.
     */
    public static class UserData {

        /**
         * Fields without annotations (id, role, username) bind to JSON keys of the same name, so
         * renaming them breaks parsing.
         */
        private int id;
        private String role;
        private String username;

        @SerializedName("avatar_url")
        private String avatarUrl;

        @SerializedName("follower_count")
        private int followerCount;

        public int getFollowerCount() {
            return followerCount;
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

        public String getUsername() {
            return username;
        }

    }

}
