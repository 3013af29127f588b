/*
 * Plain holder for one list row built in code. The four-argument constructor sets id, icon, title
 * and description, and textColor stays 0 until setTextColor is called.
 */
package com.quarinor.phicloud.bean;

/**
 * One entry of a home or privilege list: id, icon resource, title, description and title colour.
 */
public class MainItemBean {
    /**
     * An int set by the caller; the class itself does not check it for uniqueness.
     */
    private int id;
    private int icon;
    private String title;
    private String des;
    /**
     * Not set by either constructor; only setTextColor changes it from 0.
     */
    private int textColor;

    public MainItemBean() {
    }

    public MainItemBean(int id, int icon, String title, String des) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.des = des;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


}
