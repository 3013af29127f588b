/*
 * Holds the account fields as a flat mutable record: each field has one getter and one setter, and
 * no method validates, formats or links them. id and sex are boxed Integers, so an absent value
 * stays null rather than zero, and unboxing it without a check throws.
 */
package com.quarinor.phicloud.bean;

/**
 * The signed-in cloud user, as login and account details answer it and UserSession stores it.
 */
public class UserBean {
    private Integer id;
    private String mobile;
    private String nickname;
    private String birthday;
    /**
     * token and refreshToken are set independently, and nothing here keeps them in step, so
     * replacing one leaves the other as it was.
     */
    private String token;
    private String refreshToken;
    private String tag;
    private String avatar;
    /**
     * Boxed like id, so a reply without this value leaves null, and code that unboxes it must
     * check first.
     */
    private Integer sex;
    /**
     * Kept as a string with no parsing or comparison here, so its format is whatever the setter
     * received.
     */
    private String expiredDate;
    private String userType;

    public UserBean() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }


}
