package com.quarinor.phicloud.bean;

/**
 * One phone number or e-mail of a contact, with its ContactsContract type.
 */
public class ContactTelBean {
    private int type;
    private String content;

    public ContactTelBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
