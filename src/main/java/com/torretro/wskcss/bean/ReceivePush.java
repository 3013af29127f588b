/*
 * Mirrors one push notification record: delivery counters, the namespace and room it was sent to,
 * a send timestamp, and a nested PushDataBean that carries the actual Message. Every field is set
 * and read only through plain accessors with no checks or derived values, so counters read 0 and
 * object fields read null until assigned. A consumer reaches the chat content by calling
 * getPushData() and then getMessageVo() on the result, and either call may return null.
 */
package com.torretro.wskcss.bean;

public class ReceivePush {

    /**
     * These are the acknowledgement and APNs delivery counts. Nothing here relates them to each
     * other, so ackCount is never computed from the Android and iOS counts.
     */
    private int ackAndroidCount;
    private int ackCount;
    private int ackIOSCount;
    private int apnsCount;
    private int apnsSuccessCount;
    private int expectAckCount;
    private int id;
    private String namespace;
    private int onlineClientCount;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean optionsAckEnable;
    private PushDataBean pushData;
    private String room;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long sendDate;

    public int getAckAndroidCount() {
        return ackAndroidCount;
    }

    public int getAckCount() {
        return ackCount;
    }

    public int getAckIOSCount() {
        return ackIOSCount;
    }

    public int getApnsCount() {
        return apnsCount;
    }

    public int getApnsSuccessCount() {
        return apnsSuccessCount;
    }

    public int getExpectAckCount() {
        return expectAckCount;
    }

    public int getId() {
        return id;
    }

    public String getNamespace() {
        return namespace;
    }

    public int getOnlineClientCount() {
        return onlineClientCount;
    }

    public PushDataBean getPushData() {
        return pushData;
    }

    public String getRoom() {
        return room;
    }

    public long getSendDate() {
        return sendDate;
    }

    public boolean isOptionsAckEnable() {
        return optionsAckEnable;
    }

    public void setAckAndroidCount(int ackAndroidCount) {
        this.ackAndroidCount = ackAndroidCount;
    }

    public void setAckCount(int ackCount) {
        this.ackCount = ackCount;
    }

    public void setAckIOSCount(int ackIOSCount) {
        this.ackIOSCount = ackIOSCount;
    }

    public void setApnsCount(int apnsCount) {
        this.apnsCount = apnsCount;
    }

    public void setApnsSuccessCount(int apnsSuccessCount) {
        this.apnsSuccessCount = apnsSuccessCount;
    }

    public void setExpectAckCount(int expectAckCount) {
        this.expectAckCount = expectAckCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setOnlineClientCount(int onlineClientCount) {
        this.onlineClientCount = onlineClientCount;
    }

    public void setOptionsAckEnable(boolean optionsAckEnable) {
        this.optionsAckEnable = optionsAckEnable;
    }

    public void setPushData(PushDataBean pushData) {
        this.pushData = pushData;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * This is a static nested class, so instances need no enclosing ReceivePush and can be created
     * and filled on their own. It pairs the Message with a room name and an integer push type
     * whose codes are not defined here.
     */
    public static class PushDataBean {

        private Message messageVo;
        private String nodeRoom;
        private int pushType;

        public Message getMessageVo() {
            return messageVo;
        }

        public String getNodeRoom() {
            return nodeRoom;
        }

        public int getPushType() {
            return pushType;
        }

        public void setMessageVo(Message messageVo) {
            this.messageVo = messageVo;
        }

        public void setNodeRoom(String nodeRoom) {
            this.nodeRoom = nodeRoom;
        }

        public void setPushType(int pushType) {
            this.pushType = pushType;
        }

    }
}
