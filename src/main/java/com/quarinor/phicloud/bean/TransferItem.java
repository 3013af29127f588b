/*
 * Mutable record of one upload or download. It holds identity keys, local and remote paths, a
 * status code, and progress as offset, percent, speed and remaining time. It also keeps a start
 * time, a last offset, pause and cancel flags, and several extra strings. status takes one of the
 * sixteen int codes declared at the top, 0 to 15, which cover upload and download states with
 * pause, waiting and ready-to-delete variants. Fields are filled by the 28-argument constructor or
 * by the setters, and no method checks a value or moves status from one code to another.
 */
package com.quarinor.phicloud.bean;

/**
 * Describe: 传输项目
 */

public class TransferItem {
    /**
     * Each code is a distinct int. Because the codes are static but not final, they are not
     * compile-time constants and cannot be case labels in a switch, so test status against them
     * with ==.
     */
    public static int STATUS_UPLOADING = 0;
    public static int STATUS_UPLOAD_COMPLETE = 1;
    public static int STATUS_UPLOAD_FAIL = 2;

    /**
     * Download codes 3, 4 and 5 mirror upload codes 0, 1 and 2 for in progress, complete and
     * failed. Pause, ready-to-delete and waiting also come in upload/download pairs: 6/7, 10/11
     * and 13/12.
     */
    public static int STATUS_DOWNLOADING = 3;
    public static int STATUS_DOWNLOAD_COMPLETE = 4;
    public static int STATUS_DOWNLOAD_FAIL = 5;
    public static int STATUS_UPLOADING_PAUSE = 6;
    public static int STATUS_DOWNLOAD_PAUSE = 7;
    /**
     * Codes 8, 9 and 15 are further upload states with no download counterpart.
     */
    public static int STATUS_UPLOADQN_SUCCESS = 8;
    public static int STATUS_WX_UPLOAD_COMPLETE = 9;
    public static int STATUS_UPLOAD_READY_DELETE = 10;
    public static int STATUS_DOWNLOAD_READY_DELETE = 11;
    public static int STATUS_DOWNLOAD_WAITTING = 12;
    public static int STATUS_UPLOAD_WAITTING = 13;
    //上传完成但通知云端失败状态
    public static int STATUS_UPLOAD_NOTIFY_FAIL = 14;
    public static int STATUS_UPLOAD_WAITTING_PVWX = 15;
    private Long id;
    protected String filehash;
    private String fileId;//类似fileItem的key
    private String icon;
    private String name;
    /**
     * Holds one of the codes above; setStatus accepts any int without checking.
     */
    private int status;
    /**
     * offset is text while lastoffset is a long; they are separate fields, and nothing here
     * converts one into the other.
     */
    private String offset;
    private double percent;
    private String needTime;
    private String size;
    /**
     * Protected, like filehash, so subclasses and classes in this package can set speed directly.
     */
    protected String speed;
    private String parentkey;
    private String remotepath;
    private String localpath;
    private String key;
    /**
     * Cancel flag, read through getIscancel rather than an isX accessor.
     */
    private boolean iscancel;
    private String mime;
    private String backupnum;
    private String thumb;//图片链接
    private String uri;
    private String date;
    /**
     * starttime and lastoffset are plain longs with no unit fixed by this class; both start at
     * zero.
     */
    private long starttime;
    private long lastoffset;

    /**
     * Creation time kept as a String here, unlike the long cTime in MediaItem and WXFileItem.
     */
    private String ctime;
    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    private boolean isManualPause;//手动暂停标识

    /**
     * Free-form strings that this class gives no meaning.
     */
    private String extra;
    private String extra1_1;
    private String persistentid;

    /**
     * Leaves status at 0, which equals STATUS_UPLOADING, both flags false and every reference
     * null.
     */
    public TransferItem() {
    }

    /**
     * Arguments are positional and begin with speed, not id; ctime and persistentid come last,
     * after extra1_1. Many neighbouring parameters share a type, so a swapped pair compiles
     * without error.
     */
    public TransferItem(String speed, String filehash, Long id, String fileId, String icon,
            String name, int status, String offset, double percent, String needTime, String size,
            String parentkey, String remotepath, String localpath, String key, boolean iscancel,
            String mime, String backupnum, String thumb, String uri, String date, long starttime,
            long lastoffset, boolean isManualPause, String extra, String extra1_1, String ctime,
            String persistentid) {
        this.speed = speed;
        this.filehash = filehash;
        this.id = id;
        this.fileId = fileId;
        this.icon = icon;
        this.name = name;
        this.status = status;
        this.offset = offset;
        this.percent = percent;
        this.needTime = needTime;
        this.size = size;
        this.parentkey = parentkey;
        this.remotepath = remotepath;
        this.localpath = localpath;
        this.key = key;
        this.iscancel = iscancel;
        this.mime = mime;
        this.backupnum = backupnum;
        this.thumb = thumb;
        this.uri = uri;
        this.date = date;
        this.starttime = starttime;
        this.lastoffset = lastoffset;
        this.isManualPause = isManualPause;
        this.extra = extra;
        this.extra1_1 = extra1_1;
        this.ctime = ctime;
        this.persistentid = persistentid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getNeedTime() {
        return needTime;
    }

    public void setNeedTime(String needTime) {
        this.needTime = needTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public String getParentkey() {
        return parentkey;
    }

    public void setParentkey(String parentkey) {
        this.parentkey = parentkey;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getIscancel() {
        return iscancel;
    }

    public void setIscancel(boolean iscancel) {
        this.iscancel = iscancel;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getBackupnum() {
        return backupnum;
    }

    public void setBackupnum(String backupnum) {
        this.backupnum = backupnum;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getLastoffset() {
        return lastoffset;
    }

    public void setLastoffset(long lastoffset) {
        this.lastoffset = lastoffset;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra1_1() {
        return extra1_1;
    }

    public void setExtra1_1(String extra1_1) {
        this.extra1_1 = extra1_1;
    }

    /**
     * isManualPause/setManualPause and getIsManualPause/setIsManualPause read and write the same
     * field, so either pair can be used and they always agree.
     */
    public boolean isManualPause() {
        return isManualPause;
    }

    public void setManualPause(boolean manualPause) {
        isManualPause = manualPause;
    }

    public boolean getIsManualPause() {
        return this.isManualPause;
    }

    public void setIsManualPause(boolean isManualPause) {
        this.isManualPause = isManualPause;
    }

    /**
     * Covers every field except ctime and persistentid, which do not appear in the printed form.
     */
    @Override
    public String toString() {
        return "TransferItem{"
                + "speed='"
                + speed
                + '\''
                + ", filehash='"
                + filehash
                + '\''
                + ", id="
                + id
                + ", fileId='"
                + fileId
                + '\''
                + ", icon='"
                + icon
                + '\''
                + ", name='"
                + name
                + '\''
                + ", status="
                + status
                + ", offset='"
                + offset
                + '\''
                + ", percent="
                + percent
                + ", needTime='"
                + needTime
                + '\''
                + ", size='"
                + size
                + '\''
                + ", parentkey='"
                + parentkey
                + '\''
                + ", remotepath='"
                + remotepath
                + '\''
                + ", localpath='"
                + localpath
                + '\''
                + ", key='"
                + key
                + '\''
                + ", iscancel="
                + iscancel
                + ", mime='"
                + mime
                + '\''
                + ", backupnum='"
                + backupnum
                + '\''
                + ", thumb='"
                + thumb
                + '\''
                + ", uri='"
                + uri
                + '\''
                + ", date='"
                + date
                + '\''
                + ", starttime="
                + starttime
                + ", lastoffset="
                + lastoffset
                + ", isManualPause="
                + isManualPause
                + ", extra='"
                + extra
                + '\''
                + ", extra1_1='"
                + extra1_1
                + '\''
                + '}';
    }

    public String getPersistentid() {
        return persistentid;
    }

    public void setPersistentid(String persistentid) {
        this.persistentid = persistentid;
    }
}
