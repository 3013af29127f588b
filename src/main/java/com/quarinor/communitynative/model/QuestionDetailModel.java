/*
 * Holds a question's detail as Gson parses it from JSON. Each @SerializedName names the snake_case
 * key, and fields without one use their own name. Almost every field is read-only after parsing;
 * only answerId and followed have setters, so callers can change those two without rebuilding the
 * object. The nested User carries the author, and SubmitAnswerReplyModel reuses it for reply
 * authors.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionDetailModel {
    @SerializedName(value = "answer_count")
    private int answerCount;
    /**
     * Gson creates this class through its implicit no-arg constructor, so the -1 initializer runs
     * first. It stays whenever the JSON has no answer_id key, and any id the server sends
     * overwrites it.
     */
    @SerializedName(value = "answer_id")
    private int answerId = -1;
    private String body;
    @SerializedName(value = "created_at")
    private String createdAt;
    @SerializedName(value = "edit_time")
    private String editTime;
    /**
     * This follow flag is parsed as a JSON boolean, whereas User.followed below is a String, so
     * the two cannot be compared directly.
     */
    private boolean followed;
    @SerializedName(value = "follower_count")
    private int followerCount;
    private int id;
    /**
     * Held as an int, not a boolean, so getIsExcellent returns the raw number from the JSON and
     * callers decide what counts as set.
     */
    @SerializedName(value = "is_excellent")
    private int isExcellent;
    @SerializedName(value = "last_answer_time")
    private String lastAnswerTime;
    @SerializedName(value = "like_count")
    private int likeCount;
    private int order;
    private boolean reported;
    private int score;
    private int status;
    private String title;
    @SerializedName(value = "view_count")
    private int viewCount;
    /**
     * Elements are TagTypeModel.TagModel objects. The list stays null, not empty, when the JSON
     * has no tags key, so callers must check before iterating.
     */
    private List<TagTypeModel.TagModel> tags;
    /**
     * Read as a JSON boolean under in_adopt_period; if the key is missing it keeps Java's default
     * of false.
     */
    @SerializedName(value = "in_adopt_period")
    private boolean inAdoptPeriod;
    private User user;

    public int getAnswerCount() {
        return answerCount;
    }

    public int getAnswerId() {
        return answerId;
    }

    /**
     * Besides setFollowed, this is the only way to change a parsed question. Setting it back to -1
     * restores the value an absent answer_id would give.
     */
    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEditTime() {
        return editTime;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getId() {
        return id;
    }

    public int getIsExcellent() {
        return isExcellent;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getOrder() {
        return order;
    }

    public boolean isReported() {
        return reported;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getLastAnswerTime() {
        return lastAnswerTime;
    }

    public List<TagTypeModel.TagModel> getTags() {
        return tags;
    }

    public User getUser() {
        return user;
    }

    public boolean isInAdoptPeriod() {
        return inAdoptPeriod;
    }

    /**
     * Lists every scalar field plus tags, but not user or inAdoptPeriod, so logged output shows
     * neither the author nor that flag.
     */
    @Override
    public String
    toString() {
        return "QuestionDetailModel{" +
                "answerCount=" + answerCount +
                ", answerId=" + answerId +
                ", body='" + body + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", editTime='" + editTime + '\'' +
                ", followed=" + followed +
                ", followerCount=" + followerCount +
                ", id=" + id +
                ", isExcellent=" + isExcellent +
                ", lastAnswerTime='" + lastAnswerTime + '\'' +
                ", tags=" + tags +
                ", likeCount=" + likeCount +
                ", order=" + order +
                ", reported=" + reported +
                ", score=" + score +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", viewCount=" + viewCount +
                '}';
    }

    /**
     * Author summary parsed from the question's user key. SubmitAnswerReplyModel reuses this
     * shape, so any change here also changes how reply authors parse.
     */
    public static class User {
        @SerializedName(value = "avatar_url")
        private String avatarUrl;
        /**
         * Kept as a String, unlike the boolean followed field of the enclosing question.
         */
        private String followed;
        private int id;
        private String role;
        private int score;
        private String username;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getFollowed() {
            return followed;
        }

        public int getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public int getScore() {
            return score;
        }

        public String getUsername() {
            return username;
        }

        @Override
        public String toString() {
            return "User{" +
                    "avatarUrl='" + avatarUrl + '\'' +
                    ", followed='" + followed + '\'' +
                    ", id=" + id +
                    ", role='" + role + '\'' +
                    ", score=" + score +
                    ", username='" + username + '\'' +
                    '}';
        }
    }
}
