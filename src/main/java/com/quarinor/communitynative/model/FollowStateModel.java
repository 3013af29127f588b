/*
 * A page of PostModel.Data threads, each wrapped in a PostObject, with msg and the next page URL.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 关注状态
 */
public class FollowStateModel {
    private String msg;
    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    private List<PostObject> data;

    public String getMsg() {
        return msg;
    }

    public List<PostObject> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * Its field binds to the JSON key thread, although the getter is named getObject.
     */
    public static class PostObject{
        PostModel.Data thread;

        public PostModel.Data getObject() {
            return thread;
        }
    }
}
