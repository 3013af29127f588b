package com.quarinor.phicloud.bean;

/**
 * The key of one node sent to a move or delete request.
 */
public class MoveFileBean {
    private String key;

    public MoveFileBean() {
    }

    public MoveFileBean(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


}
