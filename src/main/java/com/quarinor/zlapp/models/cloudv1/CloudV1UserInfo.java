/*
 * Describes a user profile as twelve string fields, all readable through getters while only
 * nickname and sex have setters. The one-argument constructor assigns nickname and the
 * two-argument constructor assigns sex, and every other field stays null until something outside
 * the class writes it. toString lists all twelve fields and prints null for any that are unset.
 */
package com.quarinor.zlapp.models.cloudv1;

import java.io.Serializable;

/**
 * Implements Serializable without an explicit serialVersionUID, so Java derives one from the class
 * shape and adding or removing fields changes it.
 */
public class CloudV1UserInfo implements Serializable {

    private String accountname;
    private String address;
    private String age;
    private String img;
    private String mailaddress;
    private String phonenumber;
    private String nickname;
    private String realname;
    private String sex;
    private String uid;
    private String zipcode;
    private String zone;

    /**
     * Leaves every field null; values can then come only from the two setters or from code outside
     * this class.
     */
    public CloudV1UserInfo(){}

    public CloudV1UserInfo(String nickname){
        this.nickname = nickname;
    }

    public CloudV1UserInfo(String nickname, String sex){
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getImg() {
        return img;
    }

    public String getMailaddress() {
        return mailaddress;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getRealname() {
        return realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUid() {
        return uid;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getZone() {
        return zone;
    }

    @Override
    public String toString() {
        return "CloudV1UserInfo{" +
                "accountname='" + accountname + '\'' +
                ", address='" + address + '\'' +
                ", age='" + age + '\'' +
                ", img='" + img + '\'' +
                ", mailaddress='" + mailaddress + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", nickname='" + nickname + '\'' +
                ", realname='" + realname + '\'' +
                ", sex='" + sex + '\'' +
                ", uid='" + uid + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", zone='" + zone + '\'' +
                '}';
    }
}
