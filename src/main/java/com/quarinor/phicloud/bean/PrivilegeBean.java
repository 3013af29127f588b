/*
 * Filled only through its setters, since the sole constructor takes no arguments; both fields stay
 * null until set.
 */
package com.quarinor.phicloud.bean;

/**
 * One VIP privilege: picture URL and title.
 */
public class PrivilegeBean {
    private String picture;
    private String title;

    public PrivilegeBean() {
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
