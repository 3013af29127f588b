/*
 * Defines insert, update, delete and per-direction lookup operations on stored chat messages.
 */
package com.quarinor.communitynative.db.chatrecord;

import com.quarinor.communitynative.model.ChatInfo;

import java.util.List;

public interface IChatRecordDAO {

    void insertChat(ChatInfo chat);

    void updateChat(ChatInfo chat);

    void deleteChat(ChatInfo chat);

    List<ChatInfo> queryChat(int fromUserId, int toUserId);
}
