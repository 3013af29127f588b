// Stand-in for the Umeng feedback SDK (com.umeng.fb), which is not served on Maven Central.
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

/** Contact details and free remarks that go with the user's feedback. */
public class UserInfo {
    private Map<String, String> contact = new HashMap<>();
    private Map<String, String> remark = new HashMap<>();

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getRemark() {
        return remark;
    }

    public void setRemark(Map<String, String> remark) {
        this.remark = remark;
    }
}
