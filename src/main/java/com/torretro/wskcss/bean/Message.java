/*
 * Holds one chat message and its metadata as a mutable bean, with integer codes for who sent it,
 * string codes for the kind of content, and integer codes for delivery state. Values go in through
 * setters and come out through getters with no validation, so any int or string can be stored.
 * getCreateDateStr hands the raw timestamp to DateFormatter, and compareTo orders messages by that
 * timestamp, so a sorted list runs oldest first.
 */
package com.torretro.wskcss.bean;

import com.torretro.wskcss.util.DateFormatter;

/**
 * 消息对象
 */
public class Message implements Comparable<Message>{

    /**
     * 消息类型 (客人发送)
     */
    public final static int SENDTYPE_CUSTOMER = 1;
    /**
     * 消息类型 (工作人员回复)
     */
    public final static int SENDTYPE_SERVICE_REPLY = 2;
    /**
     * 消息类型 (工作人员转发)
     */
    public final static int SENDTYPE_FORWORD = 3;
    /**
     * 消息类型 (通知)
     */
    public final static int SENDTYPE_NOTICE = 4;
    /**
     * 消息类型 (自动回复)
     */
    public final static int SENDTYPE_AUTOREPLY = 5;
    /**
     * 消息类型 (机器人)
     */
    public final static int SENDTYPE_REBOT = 6;
    /**
     * 消息类型 (满意度调查)
     */
    public final static int SENDTYPE_GRADE = 7;

    /**
     * 消息内容类型（类型）
     */
    public final static String MESSAGE_TYPE_TEXT = "text";
    /**
     * These are the other content kinds besides text. messageType is meant to hold one of these
     * strings, but setMessageType stores any value.
     */
    public final static String MESSAGE_TYPE_VOICE = "voice";
    public final static String MESSAGE_TYPE_IMAGE = "image";
    public final static String MESSAGE_TYPE_DOCUMENT = "document";
    public final static String MESSAGE_TYPE_AUDIO = "audio";
    public final static String MESSAGE_TYPE_VIDEO = "video";
    public final static String MESSAGE_TYPE_LOCATION = "location";
    public final static String MESSAGE_TYPE_LINK = "link";
    public final static String MESSAGE_TYPE_NEWS = "news";


    /**
     * Delivery states for sendStatus. A new Message starts at SEND_STATUS_SUCCESS, so it counts as
     * delivered unless code sets SENDING or FAILED.
     */
    public final static int SEND_STATUS_SENDING = 1;
    public final static int SEND_STATUS_SUCCESS = 2;
    public final static int SEND_STATUS_FAILED = 3;

    private static final long serialVersionUID = -4623635639301765111L;
    /**
     * id is a primitive and reads 0 until set, whereas channelId, customerId, kefuId, orgId and
     * talkId are boxed and stay null when absent.
     */
    private long id;
    private Long channelId;
    private Long customerId; //系统id
    private Long kefuId;
    private Long orgId;
    private Long talkId;
    private String messageType;
    private String messageContent;
    private String messageUrl;
    private String fileTitle;
    /**
     * This is a primitive, so a message without a duration reports 0.
     */
    private int duration;
    private String filePath;
    private String avatar;
    /**
     * Boxed coordinates, which stay null for messages that carry no location.
     */
    private Double locationx;
    private Double locationy;
    private String messageContentFace;
    /**
     * Holds one of the SENDTYPE_ codes; it is boxed, so it is null until set.
     */
    private Integer senderType;
    /**
     * Primitive timestamp that reads 0 until set; compareTo sorts on it.
     */
    private long createDate;
    private boolean isPlaying;
    private int sendStatus = SEND_STATUS_SUCCESS;
    private Integer sourceType;
    private String tagNames;
    private String picUrl;

    public String getAvatar() {
        return avatar;
    }

    /**
     * 通道Id
     *
     * @return
     */
    public Long getChannelId() {
        return channelId;
    }

    public Long getCreateDate() {
        // The primitive field is boxed on return, so this never returns null, and an unset date
        // reports 0.
        return createDate;
    }

    public String getCreateDateStr() {
        // Formatting is delegated to DateFormatter, which receives the raw value, including 0 when
        // the date was never set.
        return DateFormatter.format(createDate);
    }

    /**
     * custom id
     *
     * @return
     */
    public Long getCustomerId() {
        return customerId;
    }

    /**
     * 获取点播时长
     *
     * @return
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 获取文件路径
     *
     * @return
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取文件标题
     *
     * @return
     */
    public String getFileTitle() {
        return fileTitle;
    }

    /**
     * 获取消息id
     *
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * 客服id
     *
     * @return
     */
    public Long getKefuId() {
        return kefuId;
    }

    public Double getLocationx() {
        return locationx;
    }

    public Double getLocationy() {
        return locationy;
    }

    /**
     * 获取消息内容
     *
     * @return
     */
    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageContentFace() {
        return messageContentFace;
    }

    /**
     * 获取消息类型
     *
     * @return
     */
    public String getMessageType() {
        return messageType;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * 获取消息发送类型
     * <p/>
     * <pre>
     * SENDTYPE_CUSTOMER:客人
     * SENDTYPE_SERVICE_REPLY:工作人员
     * SENDTYPE_FORWORD:工作人员
     * SENDTYPE_NOTICE :系统通知
     * SENDTYPE_AUTOREPLY:自动回复
     * SENDTYPE_REBOT:机器人
     * SENDTYPE_GRADE:满意度调查提示
     * </pre>
     *
     * @return
     */
    public Integer getSenderType() {
        return senderType;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public String getTagNames() {
        return tagNames;
    }

    public Long getTalkId() {
        return talkId;
    }

    /**
     * palyingVoice
     *
     * @return
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 是否为客人消息
     *
     * @return
     */
    public boolean isSender() {
        // The Integer field is unboxed for the comparison, so senderType must be set first or a
        // NullPointerException is thrown. Only code 1, SENDTYPE_CUSTOMER, returns true; every
        // staff, notice, auto-reply, robot or survey code returns false.
        return senderType == SENDTYPE_CUSTOMER;
    }

    /********************************************* get方法 end ***************************************/


    /********************************************* set方法 start *************************************/
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKefuId(Long kefuId) {
        this.kefuId = kefuId;
    }

    public void setLocationx(Double locationx) {
        this.locationx = locationx;
    }

    public void setLocationy(Double locationy) {
        this.locationy = locationy;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageContentFace(String messageContentFace) {
        this.messageContentFace = messageContentFace;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPlaying(boolean isPlaying) {
        // The getter for this flag is isPlaying, so this setter drops the "is" prefix; both read
        // and write the same isPlaying field.
        this.isPlaying = isPlaying;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public void setTalkId(Long talkId) {
        this.talkId = talkId;
    }


    @Override
    public int compareTo(Message another) {
        // Comparing the boxed timestamps gives ascending order. For example, createDate 1000
        // against 2000 yields a negative result, so the older message sorts first. Messages with
        // equal createDate compare as 0, so this method alone does not tell them apart.
        return this.getCreateDate().compareTo(another.getCreateDate());
    }
}
