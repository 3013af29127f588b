package com.torretro.wskcss.bean;

/**
 * Reply envelope of the customer-service server. Code 10000 means success; a reply to a sent
 * message may carry an automatic answer.
 */
public class HandleResult {

    private int code;
    private String msg;
    private Message reply;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Message getReply() {
        return reply;
    }
}
