/*
 * Holds one message string that is set in the constructor and only read after that.
 */
package com.quarinor.communitynative.model;

public class AdoptModel {

    private String msg;//服务器返回结果

    public AdoptModel(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
