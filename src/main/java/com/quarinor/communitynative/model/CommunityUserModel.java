/*
 * Minimal user reply with msg, username and an id that stays -1 when the JSON has no id.
 */
package com.quarinor.communitynative.model;

public class CommunityUserModel {

    private String msg;
    private int id = -1;
    private String username;

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
