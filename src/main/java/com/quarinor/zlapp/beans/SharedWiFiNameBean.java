/*
 * Serializable pair of an int error code and a text reason, with accessors and a toString that
 * prints both.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

public class SharedWiFiNameBean implements Serializable {

    private static final long serialVersionUID = -2288042568549387594L;
    /**
     * Defaults to 0 until set; no code here gives meaning to particular values.
     */
    private int err_code;
    private String reason;

    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "SharedWiFiName{" +
                "err_code=" + err_code +
                ", reason='" + reason + '\'' +
                '}';
    }
}
