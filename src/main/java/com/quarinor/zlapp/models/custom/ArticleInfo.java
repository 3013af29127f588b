/*
 * Holds article display data; only article, isScroll and newsClass are set and read, while the
 * other six fields have neither setter nor getter here.
 */
package com.quarinor.zlapp.models.custom;

import java.io.Serializable;

public class ArticleInfo implements Serializable {
    private String author;
    private String content;
    private int id;
    private String picUrl;
    private String summary;
    private String updated_at;
    private String article;
    private int isScroll;//是否可滚动
    private String newsClass;

    /**
     * Arguments are stored as given, so no check is made on the integer value of isScroll.
     */
    public ArticleInfo(String article, int isScroll, String newsClass) {
        this.article = article;
        this.isScroll = isScroll;
        this.newsClass = newsClass;
    }

    public String getArticle() {
        return article;
    }

    public int getIsScroll() {
        return isScroll;
    }

    public String getNewsClass() {
        return newsClass;
    }
}
