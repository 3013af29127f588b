package com.quarinor.phicloud.bean;

/**
 * One uploaded contacts backup (a vCard file): its key, download URL, contact count and creation time in ms.
 */
public class ContactVersionBean {
    private String key;
    private String url;
    private String num;
    private String ctime;

    public ContactVersionBean() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }


}
