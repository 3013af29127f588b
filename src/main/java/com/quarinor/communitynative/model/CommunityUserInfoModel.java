/*
 * Describes a community user as Gson reads it from JSON: counters for answers, questions, threads,
 * replies and follows, plus avatar, role, score, a list of RoleInfo entries and a Search block.
 * Each RoleInfo can carry a Pivot that pairs a role id with a user id. Every type here implements
 * Serializable, so a whole profile, role list included, can be written with Java serialization.
 * Only invited and role have setters; the other fields have getters alone.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommunityUserInfoModel implements Serializable {
    private String msg;
    @SerializedName(value = "answer_count")
    private int answerCount;
    @SerializedName(value = "avatar_url")
    private String avatarUrl;
    @SerializedName(value = "follow_count")
    private int followCount;
    @SerializedName(value = "follow_new_answer_count")
    private int followNewAnswerCount;
    /**
     * Kept as a String, not a boolean, so callers compare its text rather than test a flag.
     */
    private String followed;
    @SerializedName(value = "follower_count")
    private int followerCount;
    /**
     * Boxed and unannotated, so it binds to the JSON key isAdmin and stays null when that key is
     * absent. Unboxing getAdmin() then throws a NullPointerException.
     */
    private Boolean isAdmin;


    /**
     * Starts at -1 and keeps that value when the JSON lacks an id, since the implicit no-argument
     * constructor runs the initializer. A real id replaces it.
     */
    private int id = -1;
    @SerializedName(value = "notification_follow_count")
    private int notificationFollowCount;
    @SerializedName(value = "question_count")
    private int questionCount;
    @SerializedName(value = "rank_status")
    private int rankStatus;

    @SerializedName(value = "reply_count")
    private int replyCount;
    private String role;
    private int score;
    @SerializedName(value = "thread_count")
    private int threadCount;
    /**
     * The annotation is needed because the field name userName differs in case from the key
     * username.
     */
    @SerializedName(value = "username")
    private String userName;

    private int invited;

    private List<RoleInfo> roles;


    private Search search;

    public String getFollowed() {
        return followed;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getInvited() {
        return invited;
    }

    /**
     * Lets callers change invited locally after the object is read.
     */
    public void setInvited(int invited) {
        this.invited = invited;
    }

    public Boolean getAdmin() {
        return isAdmin;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getId() {
        return id;
    }

    public int getNotificationFollowCount() {
        return notificationFollowCount;
    }

    public int getFollowNewAnswerCount() {
        return followNewAnswerCount;
    }

    public int getRankStatus() {
        return rankStatus;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getScore() {
        return score;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getUserName() {
        return userName;
    }

    public String getMsg() {
        return msg;
    }

    public List<RoleInfo> getRoles() {
        return roles;
    }

    public Search getSearch() {
        return search;
    }

    /**
     * Holds a username and name pair nested under the search key.
     */
    public static class Search implements Serializable {
        private String username;
        private String name;

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * Non-static inner class, so each instance holds its enclosing CommunityUserInfoModel. Java
     * serialization of a RoleInfo therefore writes that enclosing object too.
     */
    public class RoleInfo implements Serializable {
        @SerializedName(value = "created_at")
        private String createdAt;
        @SerializedName(value = "credit_high")
        private int creditHigh;
        @SerializedName(value = "credit_low")
        private int creditLow;
        private String description;
        @SerializedName(value = "display_name")
        private String displayName;
        private int id;
        private String name;

        /**
         * Links this role to a user through role_id and user_id.
         */
        private Pivot pivot;

        private int type;
        @SerializedName(value = "updated_at")
        private String updatedAt;
        @SerializedName(value = "user_id")
        private int userId;

        public String getCreatedAt() {
            return createdAt;
        }

        public int getCreditHigh() {
            return creditHigh;
        }

        public int getCreditLow() {
            return creditLow;
        }

        public String getDescription() {
            return description;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getUserId() {
            return userId;
        }

        public Pivot getPivot() {
            return pivot;
        }
    }

    /**
     * Pairs a role id with a user id. Like RoleInfo, it is an inner class tied to its enclosing
     * instance.
     */
    public class Pivot implements Serializable {
        @SerializedName(value = "role_id")
        private int roleId;
        @SerializedName(value = "user_id")
        private int userId;

        public int getRoleId() {
            return roleId;
        }

        public int getUserId() {
            return userId;
        }
    }
}
