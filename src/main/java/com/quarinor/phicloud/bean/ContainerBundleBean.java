/*
 * Mutable record of one file entry: local path, backup status, creation and modification times,
 * MIME type, parent and own keys, a transfer percent, remote path, speed, size and two free extra
 * strings. It has the same fields as MediaItem plus extra1 and extra2. Values are set either all
 * at once through the full constructor or one by one through the setters. No method checks or
 * converts a value, and toString prints every field.
 */
package com.quarinor.phicloud.bean;

public class ContainerBundleBean {

    private Long id;
    private String name;
    private String path;
    private String backupStatus;
    private long cTime;
    private long mTime;
    private String mime;
    private String parentkey;
    private String key;
    /**
     * Protected rather than private, so subclasses and classes in this package can read and write
     * these two fields directly, without the setters.
     */
    protected String filehash;
    protected String bunketName;

    /**
     * Arguments are positional and begin with filehash and bunketName, not id, so a call must
     * follow this exact order; swapping two String arguments still compiles.
     */
    public ContainerBundleBean(String filehash, String bunketName, Long id, String name,
            String path, String backupStatus, long cTime, long mTime, String mime,
            String parentkey, String key, double percent, String remotepath, String speed,
            String size, String extra1, String extra2) {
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
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /**
     * Declared after the constructor, but field position does not matter in Java, and with no
     * initialisers nothing overwrites the values the constructor assigns.
     */
    private double percent;
    private String remotepath;
    private String speed;
    /**
     * size and speed are kept as text; nothing here parses or formats them, so their form is
     * whatever the caller stores.
     */
    private String size;
    private String extra1;
    private String extra2;


    /**
     * Leaves every reference field null, id included, and cTime, mTime and percent at zero.
     */
    public ContainerBundleBean() {
    }

    @Override
    public String toString() {
        return "ContainerBundleBean{" +
                "filehash='" + filehash + '\'' +
                ", bunketName='" + bunketName + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", backupStatus='" + backupStatus + '\'' +
                ", cTime=" + cTime +
                ", mTime=" + mTime +
                ", mime='" + mime + '\'' +
                ", parentkey='" + parentkey + '\'' +
                ", key='" + key + '\'' +
                ", percent=" + percent +
                ", remotepath='" + remotepath + '\'' +
                ", speed='" + speed + '\'' +
                ", size='" + size + '\'' +
                ", extra1='" + extra1 + '\'' +
                ", extra2='" + extra2 + '\'' +
                '}';
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public String getBunketName() {
        return bunketName;
    }

    public void setBunketName(String bunketName) {
        this.bunketName = bunketName;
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
     * These time accessors use a capital C and M, unlike the getcTime form that MediaItem and
     * WXFileItem also offer.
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

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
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

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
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

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }
}
