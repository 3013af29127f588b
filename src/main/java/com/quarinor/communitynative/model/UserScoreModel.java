package com.quarinor.communitynative.model;

import com.google.gson.a.c;

import java.util.List;

/**
 * 获取用户积分详情 接口返回Model
 */
public class UserScoreModel {

    /**
     * The pagination fields are ints, so a value that was never set reads as 0, not null.
     */
    @c(a = "current_page")
    private int currentPage;
    private List<DetailInfo> data;
    private int from;
    @c(a = "last_page")
    private int lastPage;
    @c(a = "next_page_url")
    private String nextPageUrl;
    @c(a = "per_page")
    private int perPage;
    @c(a = "prev_page_url")
    private String prevPageUrl;
    private int to;
    private int total;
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
     * One score change. rule holds the nested Rule object, while ruleId holds an id as a plain
     * number. Nothing here checks that the two agree.
     */
    public static class DetailInfo {

        private int balance;
        private String body;
        @c(a = "created_at")
        private String createdAt;
        @c(a = "frequency_tag")
        private String frequencyTag;
        private int id;
        private Rule rule;
        @c(a = "rule_id")
        private int ruleId;
        @c(a = "updated_at")
        private String updatedAt;
        @c(a = "user_id")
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
     * The rule referenced by DetailInfo. Neither this class nor DetailInfo is Serializable, unlike
     * the reply models.
     */
    public static class Rule {

        @c(a = "created_at")
        private String createdAt;
        private int id;
        private String name;
        private int reward;
        private String slug;
        @c(a = "updated_at")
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
