/*
 * Holds four strings for one upload: a token, a key, an upload file name and a parent key, each
 * with a plain getter and setter.
 */
package com.quarinor.phicloud.bean;

public class UploadToken {
    private String uploadtoken;
    private String key;
    private String uploadfilename;
    /**
     * Camel-cased parentKey, unlike parentkey in the other beans, so its accessors are
     * getParentKey and setParentKey.
     */
    private String parentKey;

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getUploadtoken() {
        return uploadtoken;
    }

    public void setUploadtoken(String uploadtoken) {
        this.uploadtoken = uploadtoken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploadfilename() {
        return uploadfilename;
    }

    public void setUploadfilename(String uploadfilename) {
        this.uploadfilename = uploadfilename;
    }

    /**
     * Prints the full uploadtoken text with key and uploadfilename, but leaves out parentKey.
     */
    @Override
    public String toString() {
        return "UploadToken{"
                + "uploadtoken='"
                + uploadtoken
                + '\''
                + ", key='"
                + key
                + '\''
                + ", uploadfilename='"
                + uploadfilename
                + '\''
                + '}';
    }
}
