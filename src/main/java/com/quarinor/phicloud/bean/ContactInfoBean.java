/*
 * Holds one address-book contact: an id, a name, the pinyin abbreviation of the name, a derived
 * index letter, and lists of phone numbers and email addresses. setPinyin stores the abbreviation
 * and derives firstChar from it, so name must be set before it is called. The setters that return
 * this can be chained. PhoneInfo and EmailInfo also implement Serializable, so a whole contact,
 * lists included, can be serialized.
 */
package com.quarinor.phicloud.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 通讯录联系人信息实体
 */
public class ContactInfoBean implements Serializable {

    private String id;
    private char firstChar;
    private String pinyin;
    private String name;
    /**
     * Both lists start empty rather than null, so a new contact can be iterated at once; the
     * setters replace them with whatever list is passed.
     */
    private List<PhoneInfo> phoneList = new ArrayList<>();
    private List<EmailInfo> email = new ArrayList<>();

    public ContactInfoBean() {
    }

    public ContactInfoBean(String name) {
        this.name = name;
    }

    /**
     * 获取姓名的简拼
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * 设置姓名的简拼
     * 并设置其首字母
     */
    public ContactInfoBean setPinyin(String pinyin) {
        this.pinyin = pinyin;
        // An empty pinyin gives "", which fails the letter test below, so firstChar becomes '#'. A
        // null pinyin throws NullPointerException here.
        String c = pinyin.length() > 0 ? pinyin.substring(0, 1) : "";
        // Only a single ASCII letter passes: "zhangsan" gives 'Z', while "1abc" or "张" gives '#'.
        if (c.matches("[A-Za-z]")) {
            firstChar = c.toUpperCase().charAt(0);
        } else {
            firstChar = '#';
        }
        // A contact named 无姓名 always goes under '#', whatever its pinyin; name must be non-null
        // here or equals throws.
        if (name.equals("无姓名")) {
            firstChar = '#';
        }
        return this;
    }

    /**
     * 获取首字母
     */
    public char getFirstChar() {
        return firstChar;
    }

    /**
     * 设置首字母
     */
    public void setFirstChar(char firstChar) {
        this.firstChar = firstChar;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public ContactInfoBean setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
        return this;
    }

    public List<EmailInfo> getEmail() {
        return email;
    }

    public ContactInfoBean setEmail(List<EmailInfo> email) {
        this.email = email;
        return this;
    }

    @Override
    public String toString() {
        // Logs every phone and email entry before the string is built, so each toString call also
        // writes to the log.
        for (PhoneInfo temp : phoneList) {
            Log.i("xu", "tel" + temp.number + " type:" + temp.type);
        }
        for (EmailInfo temp : email) {
            Log.i("xu", "eamil" + temp.email + " type:" + temp.type);
        }
        return "{name: " + name + ", number: " + phoneList.toString() + ", email: "
                + email.toString() + "}";
    }

    public static class PhoneInfo implements Serializable {
        // 电话类型
        public int type;
        // 电话号码
        public String number;
    }

    public static class EmailInfo implements Serializable {
        public int type;
        public String email;
    }

}
