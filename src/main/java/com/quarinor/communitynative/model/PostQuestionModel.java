/*
 * Models a question parsed by Gson, with its counts and flags as ints. The author reuses
 * ThreadReplyModel.ReplyUser, and the tags arrive as a list of TagTypeModel.TagModel. The times
 * are kept as raw strings. Every field is read-only once parsed.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 回答问题实体类
 */
public class PostQuestionModel {

    private String body;
    private int score;
    private int status;
    private String title;
    private int id;
    /**
     * answer_id is a single id while answer_count is a count; both default to 0 when the key is
     * missing.
     */
    @SerializedName("answer_id")
    private int answerId;
    @SerializedName("answer_count")
    private int answerCount;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("follower_count")
    private int followerCount;
    @SerializedName("view_count")
    private int viewCount;
    private int order;
    /**
     * is_excellent is kept as a raw int; getIsExcellent returns it without turning it into a
     * boolean.
     */
    @SerializedName("is_excellent")
    private int isExcellent;
    /**
     * Reuses ThreadReplyModel.ReplyUser, so the author's JSON must match that type's shape.
     */
    private ThreadReplyModel.ReplyUser user;
    private List<TagTypeModel.TagModel> tags;
    @SerializedName("last_answer_time")
    private String lastAnswerTime;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * edit_time, last_answer_time and created_at are returned as sent, with none of the trimming
     * that MostWatchedListModel's date getters do.
     */
    @SerializedName("edit_time")
    private String editTime;

    public int getAnswerCount() {
        return answerCount;
    }

    public int getAnswerId() {
        return answerId;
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

    public int getFollowerCount() {
        return followerCount;
    }

    public int getId() {
        return id;
    }

    public int getIsExcellent() {
        return isExcellent;
    }

    public String getLastAnswerTime() {
        return lastAnswerTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getOrder() {
        return order;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public List<TagTypeModel.TagModel> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getViewCount() {
        return viewCount;
    }

    public ThreadReplyModel.ReplyUser getUser() {
        return user;
    }

}
