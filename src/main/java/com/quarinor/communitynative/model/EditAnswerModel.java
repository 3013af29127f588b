/*
 * Holds one answer as Gson reads it from JSON, with body, excerpt, counts, timestamps and the
 * author as an AnswerListModel.AnswerUser. The class exposes getters and no setters, so its values
 * come from the parsed JSON.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

public class EditAnswerModel {

    /**
     * Integer values such as adopted, order and status pass through unchanged; no code here
     * interprets them.
     */
    private int adopted;
    private String body;
    @SerializedName(value = "comment_count")
    private int commentCount;
    @SerializedName(value = "created_at")
    private String createdAt;
    /**
     * edit_time and last_comment_time stay raw Strings; no date parsing happens here.
     */
    @SerializedName(value = "edit_time")
    private String editTime;
    private String excerpt;
    private int id;
    @SerializedName(value = "last_comment_time")
    private String lastCommentTime;
    @SerializedName(value = "like_count")
    private int likeCount;
    private int order;
    private int status;
    /**
     * Held as one String, as received.
     */
    private String thumbnails;
    private AnswerListModel.AnswerUser user;

    public int getAdopted() {
        return adopted;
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

    public int getId() {
        return id;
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

    public int getStatus() {
        return status;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public AnswerListModel.AnswerUser getUser() {
        return user;
    }

    /**
     * Lists every field in declaration order and nests the user through its own toString(), or
     * prints null when the user is absent. The full body text is included, so the output can be
     * long.
     */
    @Override
    public String toString() {
        return "EditAnswerModel{" +
                "adopted=" + adopted +
                ", body='" + body + '\'' +
                ", commentCount=" + commentCount +
                ", createdAt='" + createdAt + '\'' +
                ", editTime='" + editTime + '\'' +
                ", excerpt='" + excerpt + '\'' +
                ", id=" + id +
                ", lastCommentTime='" + lastCommentTime + '\'' +
                ", likeCount=" + likeCount +
                ", order=" + order +
                ", status=" + status +
                ", thumbnails='" + thumbnails + '\'' +
                ", user=" + user +
                '}';
    }
}
