package com.quarinor.zlapp.models.share;

/**
 * Content a web page asks to share, with the kind of share board it wants (type).
 */
public class ShareWithTypeInfo {
    private String title;
    private String desc;
    private String img;
    private String url;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
