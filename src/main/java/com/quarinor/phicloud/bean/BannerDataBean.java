package com.quarinor.phicloud.bean;

/**
 * One home banner: its picture URL and the URL it opens.
 */
public class BannerDataBean {
    private String image;
    private String action;

    public BannerDataBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


}
