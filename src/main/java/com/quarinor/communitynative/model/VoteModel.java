/*
 * Carries a single msg string from a vote response, read through getMsg.
 */
package com.quarinor.communitynative.model;

/**
 * bean : 帖子投票返回的实体类
 */

public class VoteModel {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
