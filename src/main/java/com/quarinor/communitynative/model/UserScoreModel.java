/*
 * Maps one page of a user's score history from JSON. Paging fields such as current_page,
 * last_page, per_page and the next and previous page URLs sit beside a data list of DetailInfo
 * entries, each carrying its Rule. Every class here offers only getters, so values come only from
 * deserialization. Absent numbers read as 0, and absent strings or lists read as null.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取用户积分详情 接口返回Model
 */
public class UserScoreModel {

    @SerializedName("current_page")
    private int currentPage;
    /**
     * Null when the data key is missing, so check it before looping.
     */
    private List<DetailInfo> data;
    /**
     * from and to are kept exactly as sent; this class does not derive them from currentPage and
     * perPage.
     */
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
    /**
     * msg sits on the page object itself, not on each DetailInfo.
     */
    private String msg;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<DetailInfo> getData() {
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

    /**
     * One score record. rule nests a full Rule object, while ruleId holds a plain number read from
     * rule_id.
     */
    public static class DetailInfo {

        private int balance;
        private String body;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("frequency_tag")
        private String frequencyTag;
        private int id;
        private Rule rule;
        @SerializedName("rule_id")
        private int ruleId;
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("user_id")
        private int userId;

        public int getBalance() {
            return balance;
        }

        public String getBody() {
            return body;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getFrequencyTag() {
            return frequencyTag;
        }

        public int getId() {
            return id;
        }

        public Rule getRule() {
            return rule;
        }

        public int getRuleId() {
            return ruleId;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getUserId() {
            return userId;
        }

    }

    /**
     * Rule record nested in DetailInfo, exposing name, slug and reward as read-only values.
     */
    public static class Rule {

        @SerializedName("created_at")
        private String createdAt;
        private int id;
        private String name;
        private int reward;
        private String slug;
        @SerializedName("updated_at")
        private String updatedAt;

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getReward() {
            return reward;
        }

        public String getSlug() {
            return slug;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }
}
