/*
 * Plain data holder with one field per property of the version reply. Being Serializable, it can
 * be put into an Intent or Bundle extra as a whole.
 */
package com.quarinor.phicloud.bean;

/**
 * The latest app version, as public/appVersion/version answers it.
 */
public class AppVsersionBean implements java.io.Serializable {
    /**
     * An int, so unlike the text version fields it can be compared numerically as it stands.
     */
    private int serial;
    private String versionname;
    /**
     * Kept as text, so ordering two values needs parsing first.
     */
    private String versionno;
    private long filesize;
    private String url;
    private String releasenotes;

    /**
     * Leaves every field at its default, 0 or null, until a setter or parser fills it.
     */
    public AppVsersionBean() {
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getVersionno() {
        return versionno;
    }

    public void setVersionno(String versionno) {
        this.versionno = versionno;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReleasenotes() {
        return releasenotes;
    }

    public void setReleasenotes(String releasenotes) {
        this.releasenotes = releasenotes;
    }


}
