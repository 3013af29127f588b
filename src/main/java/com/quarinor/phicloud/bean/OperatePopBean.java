package com.quarinor.phicloud.bean;

/**
 * One entry of an operation popup: its action tag and title.
 */
public class OperatePopBean {
    private String tag;
    private String title;

    public OperatePopBean() {
    }

    public OperatePopBean(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
