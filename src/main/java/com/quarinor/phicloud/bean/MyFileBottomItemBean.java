/*
 * The constructor sets icon, label and tag together, each setter can change one later, and nothing
 * here checks any of them.
 */
package com.quarinor.phicloud.bean;

/**
 * One button of the file list's edit bar: icon, label and action tag.
 */
public class MyFileBottomItemBean {
    private int icon;
    private String name;
    /**
     * Nothing here keeps tags unique, so two buttons may share one.
     */
    private int tag;

    public MyFileBottomItemBean() {
    }

    public MyFileBottomItemBean(int icon, String name, int tag) {
        this.icon = icon;
        this.name = name;
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }


}
