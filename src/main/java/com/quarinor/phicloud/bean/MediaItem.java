/*
 * Mutable record for one local media file and its backup state: local path, times, MIME type,
 * hash, bucket name, parent and own keys, a progress percent, remote path, speed and size. Values
 * come from the full constructor or the setters, and no method checks or converts them.
 * backupStatus is a String, in the same form as the three String codes declared here. The creation
 * and modification times each have two accessor pairs over one field.
 */
package com.quarinor.phicloud.bean;

public class MediaItem {
    private Long id;
    private String name;
    private String path;
    private String backupStatus;
    private long cTime;
    private long mTime;
    private String mime;
    /**
     * Protected, so subclasses and other classes in this package can reach filehash and bunketName
     * without the accessors.
     */
    protected String filehash;
    protected String bunketName;
    private String parentkey;
    private String key;
    private double percent;
    private String remotepath;

    /**
     * These codes are Strings, so compare them to backupStatus with equals, not ==. They are
     * static and not final, so every MediaItem reads the same shared values.
     */
    public static String STATUS_NO_BACKUP = "0";
    public static String STATUS_BACKUPING = "1";
    public static String STATUS_BACKUP_COMPLETE = "2";
    /**
     * speed and size are held as text and are not parsed here.
     */
    private String speed;
    private String size;

    /**
     * Positional order begins with filehash and bunketName, then id, and ends with speed and size.
     * It matches ContainerBundleBean's constructor without extra1 and extra2, so the same argument
     * list minus its last two entries fits both.
     */
    public MediaItem(String filehash, String bunketName, Long id, String name, String path,
            String backupStatus, long cTime, long mTime, String mime, String parentkey, String key,
            double percent, String remotepath, String speed, String size) {
        this.filehash = filehash;
        this.bunketName = bunketName;
        this.id = id;
        this.name = name;
        this.path = path;
        this.backupStatus = backupStatus;
        this.cTime = cTime;
        this.mTime = mTime;
        this.mime = mime;
        this.parentkey = parentkey;
        this.key = key;
        this.percent = percent;
        this.remotepath = remotepath;
        this.speed = speed;
        this.size = size;
    }

    /**
     * Leaves references null and cTime, mTime and percent at zero.
     */
    public MediaItem() {
    }

    public String getBunketName() {
        return bunketName;
    }

    public void setBunketName(String bunketName) {
        this.bunketName = bunketName;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    /**
     * getcTime/setcTime and getCTime/setCTime further down read and write the same cTime field, so
     * a value set through one pair shows through the other; the same holds for mTime.
     */
    public long getcTime() {
        return cTime;
    }

    public void setcTime(long cTime) {
        this.cTime = cTime;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Prints every field, each String in single quotes, so a null String shows as 'null'.
     */
    @Override
    public String toString() {
        return "MediaItem{"
                + "id="
                + id
                + ", name='"
                + name
                + '\''
                + ", path='"
                + path
                + '\''
                + ", backupStatus='"
                + backupStatus
                + '\''
                + ", cTime="
                + cTime
                + ", mTime="
                + mTime
                + ", mime='"
                + mime
                + '\''
                + ", filehash='"
                + filehash
                + '\''
                + ", bunketName='"
                + bunketName
                + '\''
                + ", parentkey='"
                + parentkey
                + '\''
                + ", key='"
                + key
                + '\''
                + ", percent="
                + percent
                + ", remotepath='"
                + remotepath
                + '\''
                + ", speed='"
                + speed
                + '\''
                + ", size='"
                + size
                + '\''
                + '}';
    }

    /**
     * Second accessor pair over cTime; see getcTime above.
     */
    public long getCTime() {
        return cTime;
    }

    public void setCTime(long cTime) {
        this.cTime = cTime;
    }

    public long getMTime() {
        return mTime;
    }

    public void setMTime(long mTime) {
        this.mTime = mTime;
    }
}
