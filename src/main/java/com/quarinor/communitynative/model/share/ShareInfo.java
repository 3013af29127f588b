/*
 * Holds share data as six strings, each set once in the constructor and only read back through
 * getters. Gson maps the short_url key onto shortUrl. Nothing in the class checks or fills in
 * values, so null arguments stay null.
 */
package com.quarinor.communitynative.model.share;

import com.google.gson.annotations.SerializedName;

/**
 * bean : 分享数据的实体类
 */

public class ShareInfo {

    /**
     * title : 分享标题
     * desc : 分享描述
     * img : 分享图片url
     * url : 长连接
     * short_url : 短连接
     */

    private String title;
    private String desc;
    private String img;
    private String url;
    @SerializedName("short_url")
    private String shortUrl;
    /**
     * Passed through as given and read only by getFlag. The field notes above do not list it.
     */
    private String flag;

    public ShareInfo(String title, String desc, String img, String url, String shortUrl, String flag) {
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.url = url;
        this.shortUrl = shortUrl;
        this.flag = flag;
    }

    @Override
    public String toString() {
        // The printed label is ShareInfoEvent, not the class name, so log searches must use that
        // text.
        return "ShareInfoEvent{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                ", url='" + url + '\'' +
                ", shortUrl='" + shortUrl + '\'' +
                ", flag='" + flag + '\'' +
                '}';
    }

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

    public String getShortUrl() {
        return shortUrl;
    }

    public String getFlag() {
        return flag;
    }
}
