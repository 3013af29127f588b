/*
 * Holds one client device's details as strings, built from a Client by createWhiteByClient and
 * then read or changed through plain getters and setters. It implements Serializable, so instances
 * can go wherever Java serialization is used. Apart from the factory, no method ties the fields
 * together.
 */
package com.quarinor.zlapp.models.custom;

import java.io.Serializable;

public class WhiteClient implements Serializable {
    private String ifType;
    private String hostname;
    private String MAC;
    private String brand;
    private String IP;
    private String downMax;
    private String upMax;
    private String onlineTime;
    /**
     * Neither the factory nor any method in this class assigns self or isChoosed, so both stay
     * false unless they are set by other means, such as deserialization.
     */
    private boolean self = false;
    private boolean isChoosed;
    private String blockTime;

    /**
     * Copies nine values from the client by reference; hostname comes from getHOSTNAME and
     * onlineTime comes from getONLINE. A null client throws NullPointerException on the first
     * getter call.
     */
    public static WhiteClient createWhiteByClient(Client client) {
        WhiteClient whiteClient = new WhiteClient();
        whiteClient.setMAC(client.getMAC());
        whiteClient.setDownMax(client.getDownMax());
        whiteClient.setUpMax(client.getUpMax());
        whiteClient.setBrand(client.getBrand());
        whiteClient.setHostname(client.getHOSTNAME());
        whiteClient.setIP(client.getIP());
        whiteClient.setIfType(client.getIfType());
        whiteClient.setOnlineTime(client.getONLINE());
        whiteClient.setBlockTime(client.getBlockTime());
        return whiteClient;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getDownMax() {
        return downMax;
    }

    public void setDownMax(String downMax) {
        this.downMax = downMax;
    }

    public String getUpMax() {
        return upMax;
    }

    public void setUpMax(String upMax) {
        this.upMax = upMax;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getIfType() {
        return ifType;
    }

    public void setIfType(String ifType) {
        this.ifType = ifType;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public boolean getChoosed() {
        return isChoosed;
    }

    public String getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(String blockTime) {
        this.blockTime = blockTime;
    }

}
