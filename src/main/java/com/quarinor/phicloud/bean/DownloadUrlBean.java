/*
 * Holds a single download URL string, read and written through getDownloadUrl and setDownloadUrl.
 */
package com.quarinor.phicloud.bean;

public class DownloadUrlBean {

    private String downloadurl;

    public String getDownloadUrl() {
        return downloadurl;
    }

    public void setDownloadUrl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
