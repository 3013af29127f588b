/*
 * Holds the response returned after posting a reply: a message plus the reply as
 * ThreadReplyModel.ReplyData. Both are read-only once Gson fills them.
 */
package com.quarinor.communitynative.model;

/**
 * 发布问题回复的实体类
 */
public class PostReplyModel {

    private String msg;
    private ThreadReplyModel.ReplyData reply;

    public String getMsg() {
        return msg;
    }

    public ThreadReplyModel.ReplyData getReply() {
        return reply;
    }

}
