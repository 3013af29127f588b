/*
 * Binds one answer's JSON onto fields through Gson. The answer is tied to its author and to a
 * summary of its question. @SerializedName maps the snake_case keys onto camelCase fields, and
 * fields without it must match the JSON key exactly. Keys that are absent leave their fields at
 * Java defaults. adopted is the only field with a setter, so every other value stays as parsed.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

// 服务器返回->  回答实体
public class AnswerDetailModel {

    /**
     * adopted : 0
     * answer_count : 3
     * answer_id : 3440
     * body : cccccccgg

     * comment_count : 0
     * created_at : 1468033120
     * edit_time : 2016-07-09 04:45:20
     * excerpt : cccccccgg
     * follower_count : 78
     * id : 7
     * last_comment_time : 0
     * like_count : 1
     * order : 0
     * status : 0
     * thumbnails :
     * type : answer
     * question : {"id":4,"title":"dhhfhcgg","user_id":2,"answer_id":-1,"in_adopt_period":false}
     */

    private int adopted;
    @SerializedName("answer_count")
    private int answerCount;
    @SerializedName("answer_id")
    private int answerId;
    private String body;
    @SerializedName("comment_count")
    private int commentCount;
    /**
     * The sample sends created_at as a number, but it is held as a String. Gson reads a JSON
     * number into a String field as its digits, so 1468033120 becomes "1468033120".
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("edit_time")
    private String editTime;
    private String excerpt;
    @SerializedName("follower_count")
    private int followerCount;
    private int id;
    /**
     * Same number-to-text reading as createdAt, so the sample value 0 arrives as "0".
     */
    @SerializedName("last_comment_time")
    private String lastCommentTime;
    @SerializedName("like_count")
    private int likeCount;
    private int order;
    private int status;
    private String thumbnails;
    /**
     * Reuses the user type nested in QuestionDetailModel instead of declaring its own.
     */
    private QuestionDetailModel.User user;
    private Question question;
    /**
     * Flag read from is_excellent; it is 0 when the key is absent.
     */
    @SerializedName("is_excellent")
    private int isExcellent;
    /**
     * Plain keys reported and liked; each is false when its key is absent.
     */
    private boolean reported;
    private boolean liked;

    public int getAdopted() {
        return adopted;
    }

    /**
     * The only setter here, so adopted is the one field callers can change after parsing.
     */
    public void setAdopted(int adopted) {
        this.adopted = adopted;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getAnswerId() {
        return answerId;
    }

    public String getBody() {
        return body;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEditTime() {
        return editTime;
    }

    public String getExcerpt() {
        return excerpt;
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

    public String getLastCommentTime() {
        return lastCommentTime;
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

    public int getStatus() {
        return status;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public QuestionDetailModel.User getUser() {
        return user;
    }

    public Question getQuestion() {
        return question;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Summary of the parent question, parsed from the nested question object.
     */
    public static class Question {

        /**
         * id : 4
         * title : dhhfhcgg
         * user_id : 2
         * answer_id : -1
         */

        private String title;
        private int id;
        @SerializedName("user_id")
        private int userId;
        /**
         * Starts at -1. Gson builds Question through its implicit no-argument constructor, so the
         * initializer runs and a missing answer_id leaves -1 instead of 0.
         */
        @SerializedName("answer_id")
        private int answerId = -1;

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public int getAnswerId() {
            return answerId;
        }

        /**
         * The field it returns is declared below, maps in_adopt_period, and is false when that key
         * is absent.
         */
        public boolean isInAdoptPeriod() {
            return inAdoptPeriod;
        }

        /**
         * in_adopt_period : false
         */

        @SerializedName("in_adopt_period")
        private boolean inAdoptPeriod;
    }
}
