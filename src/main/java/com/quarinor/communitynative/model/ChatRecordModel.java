package com.quarinor.communitynative.model;

import java.util.List;

/**
 * A page of private messages, as the chat record and chat list calls give it.
 */
public class ChatRecordModel {
    private List<ChatListModel.ChatData> data;

    public List<ChatListModel.ChatData> getData() {
        return data;
    }
}
