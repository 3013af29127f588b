package com.quarinor.communitynative.model;

/**
 * The message the server stored for a sent private message.
 */
public class PostChatModel extends ChatListModel.ChatData {
}
