/*
 * A page of user profiles as CommunityUserInfoModel entries, with msg and the next page URL.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邀请专家回答
 */
public class InviteExpertModel {
    private String msg;
    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    /**
     * Each entry reuses the full profile type, so its role list and counters come along.
     */
    private List<CommunityUserInfoModel> data;

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    public List<CommunityUserInfoModel> getData() {
        return data;
    }

}
