/*
 * Holds one chat message whose sender and recipient are both ThreadDetailModel.User, so they carry
 * that type's notification counters and thread count.
 */
package com.quarinor.communitynative.model;

public class ReceiveChatModel {
    private ThreadDetailModel.User from;
    private ThreadDetailModel.User to;
    private String message;

    public ReceiveChatModel() {
    }

    public ThreadDetailModel.User getFrom() {
        return from;
    }

    public ThreadDetailModel.User getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }
}
