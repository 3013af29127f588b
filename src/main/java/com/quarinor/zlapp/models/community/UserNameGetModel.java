/*
 * Holds a message, a user name and an id; the id starts at -1, so an unset id reads -1 instead of
 * Java's default 0.
 */
package com.quarinor.zlapp.models.community;

public class UserNameGetModel {

    private String msg;
    private String username;
    private int id;

    public UserNameGetModel() {
        id = -1;
    }

    public String getUsername() {
        return username;
    }

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }
}
