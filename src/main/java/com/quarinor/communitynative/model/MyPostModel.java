/*
 * Uses the same paging envelope as MyFollowModel: current and last page, page size, from/to, total
 * and the neighbouring page URLs. Here the data entries are PostModel.Data, so each post is read
 * through that class's getters. Every field is read-only once Gson fills it.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Post list model.
 */
public class MyPostModel {

    @SerializedName("current_page")
    private int currentPage;

    /**
     * Entries share PostModel.Data with other lists, so changes to that class affect how posts
     * here are parsed and shown.
     */
    private List<PostModel.Data> data;

    private int from;

    @SerializedName("last_page")
    private int lastPage;

    @SerializedName("next_page_url")
    private String nextPageUrl;

    @SerializedName("per_page")
    private int perPage;

    @SerializedName("prev_page_url")
    private String prevPageUrl;

    private int to;

    private int total;

    private String msg;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<PostModel.Data> getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public int getPerPage() {
        return perPage;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public int getTo() {
        return to;
    }

    public int getTotal() {
        return total;
    }

    public String getMsg() {
        return msg;
    }
}
