/*
 * Holds one page of user search results parsed by Gson: a msg, a next-page URL and a list of
 * UserData. Each entry has follow counts, a role, a String follow flag and a nested Search that
 * holds its own username.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchUserModel {
    private String msg;

    @SerializedName("next_page_url")
    private String nextPageUrl;
    /**
     * Null rather than empty when the data key is missing.
     */
    private List<UserData> data;

    public String getMsg() {
        return msg;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<UserData> getData() {
        return data;
    }

    public static class UserData {
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("follow_count")
        private int followCount;
        /**
         * Kept as a String, unlike the boolean follow flag in QuestionDetailModel. setFollowed is
         * this class's only setter, so this is the one field callers can change after parsing.
         */
        private String followed;
        @SerializedName("follower_count")
        private int followerCount;
        private int id;
        private String role;
        /**
         * Parsed from the search key; its username is separate from the top-level username field.
         */
        private Search search;
        private String username;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getFollowCount() {
            return followCount;
        }

        public String getFollowed() {
            return followed;
        }

        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public int getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public Search getSearch() {
            return search;
        }

        public String getUsername() {
            return username;
        }

        public static class Search {
            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
