package com.quarinor.qrcodesdk.model;

/**
 * A row of the scanner's menu: an icon and a title.
 */
public class MenuItem2 {

    private final int iconRes;
    private final String title;

    public MenuItem2(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
