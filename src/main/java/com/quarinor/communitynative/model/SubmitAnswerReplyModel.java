/*
 * Holds a reply record parsed by Gson: body, comment, timestamps, counters, status and an author.
 * The author is typed as QuestionDetailModel.User, so questions and replies share one author
 * shape.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

public class SubmitAnswerReplyModel{
    /**
     * body and comment come from separate JSON keys and are stored independently.
     */
    private String body;
    private String comment;
    @SerializedName(value = "created_at")
    private String createdAt;
    private int id;
    @SerializedName(value = "like_count")
    private int likeCount;
    private int order;

    private int status;
    /**
     * Because this reuses QuestionDetailModel.User, edits to that nested class change how reply
     * authors parse too.
     */
    private QuestionDetailModel.User user;

    public String getBody() {
        return body;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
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

    public QuestionDetailModel.User getUser() {
        return user;
    }

    /**
     * Includes user, which prints through QuestionDetailModel.User.toString.
     */
    @Override
    public String toString() {
        return "SubmitAnswerReplyModel{" +
                "body='" + body + '\'' +
                ", comment='" + comment + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", id=" + id +
                ", likeCount=" + likeCount +
                ", order=" + order +
                ", status=" + status +
                ", user=" + user +
                '}';
    }
}
