/*
 * Mutable holder for one chat message. It holds ids for the message, the from and to parties and
 * the chat, the text as a SpannableString so its styling travels with it, an image string, a
 * creation time and send-state fields. The full constructor sets every field. The empty one leaves
 * all fields at their defaults, with isFromLocal false.
 */
package com.quarinor.communitynative.model;

import android.text.SpannableString;

public class ChatInfo {

    private int id;
    private SpannableString message;
    private String image;
    private int from;
    private int to;
    private int chatId;
    private String createAt; // date

    public ChatInfo() {
    }

    /**
     * The three state arguments come last, in the order isSuccessful, isSending, isFromLocal.
     * Swapping the two booleans still compiles, so check their order at each call site.
     */
    public ChatInfo(int id, SpannableString message, String image, int from, int to, int chatId, String createAt, int isSuccessful, boolean isSending, boolean isFromLocal) {
        this.id = id;
        this.message = message;
        this.image = image;
        this.from = from;
        this.to = to;
        this.chatId = chatId;
        this.createAt = createAt;
        this.isSuccessful = isSuccessful;
        this.isSending = isSending;
        this.isFromLocal = isFromLocal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SpannableString getMessage() {
        return message;
    }

    public void setMessage(SpannableString message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    /**
     * Returns the three-state int, not a boolean. Test it against 1, because -1 is also nonzero.
     */
    public int getIsSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(int isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isSending() {
        return isSending;
    }

    /**
     * Sets the in-progress flag; it changes nothing in isSuccessful.
     */
    public void setSending(boolean sending) {
        isSending = sending;
    }

    private int isSuccessful; // 1成功  0 process   -1 失败
    private boolean isSending; // 正发送

    public boolean isFromLocal() {
        return isFromLocal;
    }

    public void setFromLocal(boolean fromLocal) {
        isFromLocal = fromLocal;
    }

    /**
     * The explicit false is the same as the default and is what the empty constructor leaves.
     */
    private boolean isFromLocal = false;


}
