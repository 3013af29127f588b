package com.quarinor.zlapp.beans;

import java.io.Serializable;

/**
 * The envelope the shared-Wi-Fi server wraps every reply in: err_code 0 means the request was
 * handled, and result holds the call-specific bean.
 */
public class ResultsFromBackground<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int err_code;
    private String err_msg;
    private T result;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public T getResult() {
        return result;
    }
}
