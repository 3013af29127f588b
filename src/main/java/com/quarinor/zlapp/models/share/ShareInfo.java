/*
 * Holder with no setters for one share payload: title, description, image, link, short link and a
 * flag. Values arrive through the constructor or through Gson, are read only through the getters,
 * and toString prints each one in quotes.
 */
package com.quarinor.zlapp.models.share;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {
    private String title;
    private String desc;
    private String img;
    private String url;

    /**
     * Gson reads the JSON key short_url into this field; the other fields bind under their own
     * names.
     */
    @SerializedName("short_url")
    private String shortUrl;

    private String flag;

    public ShareInfo(String title, String desc, String img, String url, String shortUrl,
            String flag) {
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.url = url;
        this.shortUrl = shortUrl;
        this.flag = flag;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes.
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
