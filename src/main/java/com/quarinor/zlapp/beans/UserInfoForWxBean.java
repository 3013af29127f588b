package com.quarinor.zlapp.beans;

/**
 * The WeChat account bound to the user: nickname and avatar URL.
 */
public class UserInfoForWxBean extends BaseBean {
    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
