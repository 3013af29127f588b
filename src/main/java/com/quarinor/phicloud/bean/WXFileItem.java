/*
 * Mutable record for one file: local path, backup status, times, MIME type, hash, bucket name,
 * keys, a progress percent, remote path and size. It is laid out like MediaItem, but without
 * speed. WXItem2FileItem turns such a record into a FileItem, copying a subset of fields and
 * checking the local file to fill in the MIME type. Other values are stored and returned
 * unchanged, and cTime and mTime each have two accessor pairs over one field.
 */
package com.quarinor.phicloud.bean;

import com.quarinor.phicloud.util.FileUtils;

import java.io.File;

public class WXFileItem {
    private Long id;
    private String name;
    private String path;
    private String backupStatus;
    private long cTime;
    private long mTime;
    private String mime;
    /**
     * Protected, so subclasses and classes in this package can use filehash and bunketName
     * directly.
     */
    protected String filehash;
    protected String bunketName;
    private String parentkey;
    private String key;
    private double percent;
    private String remotepath;

    /**
     * The same three String codes as in MediaItem; compare them with equals. They are static but
     * not final, so all instances share the same values.
     */
    public static String STATUS_NO_BACKUP = "0";
    public static String STATUS_BACKUPING = "1";
    public static String STATUS_BACKUP_COMPLETE = "2";
    private String size;

    /**
     * Positional order begins with filehash and bunketName and ends with remotepath and size;
     * unlike MediaItem, there is no speed argument between them.
     */
    public WXFileItem(String filehash, String bunketName, Long id, String name, String path,
            String backupStatus, long cTime, long mTime, String mime, String parentkey, String key,
            double percent, String remotepath, String size) {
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
        this.size = size;
    }

    /**
     * Leaves references null and numeric fields at zero.
     */
    public WXFileItem() {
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
     * getcTime/setcTime and the getCTime/setCTime pair further down address the same cTime field;
     * likewise for mTime.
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Lists every field, with String values in single quotes.
     */
    @Override
    public String toString() {
        return "WXFileItem{"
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
                + ", size='"
                + size
                + '\''
                + '}';
    }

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

    /**
     * Builds a FileItem from the argument's fields, including the file-existence check on the
     * argument's path. A null path makes new File throw NullPointerException. The argument
     * must be non-null.
     */
    public FileItem WXItem2FileItem(WXFileItem wxFileItem) {
        // Reads only the argument, never this, so any instance, even an empty one, can do the
        // conversion. id, backupStatus, filehash, bunketName, parentkey, percent and remotepath
        // are not carried over.
        FileItem fileItem = new FileItem();
        fileItem.setSize(wxFileItem.getSize());
        fileItem.setCtime(wxFileItem.getcTime());
        fileItem.setKey(wxFileItem.getKey());
        // The local path is the only location copied, and it goes into thumbnail_big.
        fileItem.setThumbnail_big(wxFileItem.getPath());
        File file = new File(wxFileItem.getPath());
        // When the file is missing, this method sets no MIME type, so the FileItem keeps whatever
        // it started with; the record's own mime field is never used.
        if (file.exists()) {
            fileItem.setMime(FileUtils.getMimeTypeOrDefault(file));
        }
        // Reads mTime through getMTime, while ctime above came through getcTime; each reads the
        // same field the other accessor pair would.
        fileItem.setMtime(wxFileItem.getMTime());
        fileItem.setName(wxFileItem.getName());
        return fileItem;
    }
}
