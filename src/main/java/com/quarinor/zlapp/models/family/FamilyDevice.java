/*
 * Holds one family device entry as twelve string fields, tied to a router through mac and to a
 * user through uid. Objects come from the full constructor, from the empty constructor plus
 * setters, or from createFamilyDeviceByClient, which maps a Client plus a phone value and a router
 * value onto the fields. It implements Serializable, and toString prints all twelve fields.
 */
package com.quarinor.zlapp.models.family;

import com.quarinor.zlapp.models.custom.Client;

import java.io.Serializable;

public class FamilyDevice implements Serializable {
    /**
     * The factory fills this from client.getFamilyId(); the two constructors take it as an
     * argument or leave it null.
     */
    private String id;
    private String uid;
    private String mac; //路由器mac
    private String deviceIdentity; //设备mac
    private String deviceManufacturer; //设备生产商
    private String deviceName; //设备名字
    /**
     * The factory fills this from client.getFamilyName(), while deviceName comes from
     * client.getDeviceRename().
     */
    private String appDeviceName;
    private String deviceType; //设备类型
    /**
     * Both limits are kept as strings and copied unchanged from the client's getDownMax and
     * getUpMax; no unit conversion or parsing happens in this class.
     */
    private String downSpeedLimit;
    private String upSpeedLimit;
    private String deviceConnectType; //设备连接路由器类型,有线或者无线
    private String deviceIp;

    /**
     * All twelve parameters are strings in field order, so swapping two arguments still compiles
     * and silently stores the values in the wrong fields.
     */
    public FamilyDevice(String id, String uid, String mac, String deviceIdentity, String deviceManufacturer,
            String deviceName, String appDeviceName, String deviceType, String downSpeedLimit, String upSpeedLimit,
            String deviceConnectType, String deviceIp) {
        this.id = id;
        this.uid = uid;
        this.mac = mac;
        this.deviceIdentity = deviceIdentity;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceName = deviceName;
        this.appDeviceName = appDeviceName;
        this.deviceType = deviceType;
        this.downSpeedLimit = downSpeedLimit;
        this.upSpeedLimit = upSpeedLimit;
        this.deviceConnectType = deviceConnectType;
        this.deviceIp = deviceIp;
    }

    /**
     * Leaves every field null; the factory starts from this and then sets each field.
     */
    public FamilyDevice() {
    }

    /**
     * Maps each field from the client except mac and uid, which come from the router and phone
     * arguments, and deviceType is set to "1" whatever the client is. For example, the client's
     * getMAC() value ends up in deviceIdentity, while the router argument lands in mac. A null
     * client throws NullPointerException on the first getter call.
     */
    public static FamilyDevice createFamilyDeviceByClient(Client client, String phone, String router) {
        FamilyDevice familyDevice = new FamilyDevice();
        familyDevice.setAppDeviceName(client.getFamilyName());
        familyDevice.setDeviceConnectType(client.getIfType());
        familyDevice.setDeviceIdentity(client.getMAC());
        familyDevice.setDeviceIp(client.getIP());
        familyDevice.setDeviceManufacturer(client.getBrand());
        familyDevice.setDeviceName(client.getDeviceRename());
        familyDevice.setDeviceType("1");
        familyDevice.setDownSpeedLimit(client.getDownMax());
        familyDevice.setUpSpeedLimit(client.getUpMax());
        familyDevice.setId(client.getFamilyId());
        familyDevice.setMac(router);
        familyDevice.setUid(phone);
        return familyDevice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceIdentity() {
        return deviceIdentity;
    }

    public void setDeviceIdentity(String deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppDeviceName() {
        return appDeviceName;
    }

    public void setAppDeviceName(String appDeviceName) {
        this.appDeviceName = appDeviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDownSpeedLimit() {
        return downSpeedLimit;
    }

    public void setDownSpeedLimit(String downSpeedLimit) {
        this.downSpeedLimit = downSpeedLimit;
    }

    public String getUpSpeedLimit() {
        return upSpeedLimit;
    }

    public void setUpSpeedLimit(String upSpeedLimit) {
        this.upSpeedLimit = upSpeedLimit;
    }

    public String getDeviceConnectType() {
        return deviceConnectType;
    }

    public void setDeviceConnectType(String deviceConnectType) {
        this.deviceConnectType = deviceConnectType;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    @Override
    public String toString() {
        // Quotes every value, so a null field prints as 'null' inside the quotes.
        return "FamilyDevice{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceIdentity='" + deviceIdentity + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", appDeviceName='" + appDeviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", downSpeedLimit='" + downSpeedLimit + '\'' +
                ", upSpeedLimit='" + upSpeedLimit + '\'' +
                ", deviceConnectType='" + deviceConnectType + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                '}';
    }
}
