package com.quarinor.zlapp.beans;

import java.io.Serializable;

/**
 * Common head of the server's result objects: ret_code 0 means the call succeeded, ret_msg
 * says why not.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ret_code;
    private String ret_msg;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }
}
