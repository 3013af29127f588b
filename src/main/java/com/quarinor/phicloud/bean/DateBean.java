package com.quarinor.phicloud.bean;

/**
 * A day of the photo timeline. No caller reads a field of it.
 */
public class DateBean {

    public DateBean() {
    }


}
