/*
 * Keeps a snapshot of network device settings: the admin login, the WAN connection type, PPPoE
 * credentials, static WAN addressing and two wireless networks, one with 5g-suffixed fields. Each
 * field is a string stored by a plain setter and returned unchanged, except that the three getters
 * getAdminPwd, getPassword and getPassword5g Base64-decode the stored text through Base64Codec and
 * substitute a default when it is empty. The class is Serializable with a fixed version id, so
 * saved copies stay readable as long as later field changes remain compatible.
 */
package com.quarinor.zlapp.models.custom;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.Base64Codec;

import java.io.Serializable;

public class BackupObj implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving a new id when fields change;
     * changing this number makes previously saved objects unreadable.
     */
    private static final long serialVersionUID = 1000L;
    /**
     * SmartConn has a getter and a setter but does not appear in toString.
     */
    private String SmartConn;

    private String adminName;
    private String adminPwd;

    private String networkType;
    private String specialPPPOE;
    private String PPPOEUsername;
    private String PPPOEPassword;

    private String wanIp;
    private String wanSubnetMask;
    private String wanGateWay;
    private String wanDns1;
    private String wanDns2;

    private String status;
    private String ssid;
    private String password;

    private String status5g;
    private String ssid5g;
    private String password5g;

    public BackupObj() {

    }

    public String getSmartConn() {
        return SmartConn;
    }

    public void setSmartConn(String smartConn) {
        SmartConn = smartConn;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    /**
     * TextUtils.isEmpty is true for null and for zero length, so an unset or empty value yields
     * the default "admin"; any other value goes through Base64Codec.decode and is wrapped in a new
     * String.
     */
    public String getAdminPwd() {
        return TextUtils.isEmpty(adminPwd) ? "admin" : new String(Base64Codec.decode(adminPwd));
    }

    /**
     * Stores the value exactly as given, while getAdminPwd decodes it, so callers must pass Base64
     * text or the getter will decode plain text as if it were Base64.
     */
    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSpecialPPPOE() {
        return specialPPPOE;
    }

    public void setSpecialPPPOE(String specialPPPOE) {
        this.specialPPPOE = specialPPPOE;
    }

    public String getPPPOEUsername() {
        return PPPOEUsername;
    }

    public void setPPPOEUsername(String pppoeUsername) {
        PPPOEUsername = pppoeUsername;
    }

    public String getPPPOEPassword() {
        return PPPOEPassword;
    }

    /**
     * The PPPoE password, unlike the other three password fields, is stored and returned without
     * any decoding.
     */
    public void setPPPOEPassword(String pppoePassword) {
        PPPOEPassword = pppoePassword;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getWanSubnetMask() {
        return wanSubnetMask;
    }

    public void setWanSubnetMask(String wanSubnetMask) {
        this.wanSubnetMask = wanSubnetMask;
    }

    public String getWanGateWay() {
        return wanGateWay;
    }

    public void setWanGateWay(String wanGateWay) {
        this.wanGateWay = wanGateWay;
    }

    public String getWanDns1() {
        return wanDns1;
    }

    public void setWanDns1(String wanDns1) {
        this.wanDns1 = wanDns1;
    }

    public String getWanDns2() {
        return wanDns2;
    }

    public void setWanDns2(String wanDns2) {
        this.wanDns2 = wanDns2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        // An empty or null value yields "" rather than a default, unlike getAdminPwd; any other
        // value is Base64-decoded.
        return TextUtils.isEmpty(password) ? "" : new String(Base64Codec.decode(password));
    }

    /**
     * Expects Base64 text, since getPassword decodes whatever is stored here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus5g() {
        return status5g;
    }

    public void setStatus5g(String status5g) {
        this.status5g = status5g;
    }

    public String getSsid5g() {
        return ssid5g;
    }

    public void setSsid5g(String ssid5g) {
        this.ssid5g = ssid5g;
    }

    public String getPassword5g() {
        // Follows the same rule as getPassword for the 5g network: empty gives "", and anything
        // else is Base64-decoded.
        return TextUtils.isEmpty(password5g) ? "" : new String(Base64Codec.decode(password5g));
    }

    /**
     * Expects Base64 text for the same reason as setPassword.
     */
    public void setPassword5g(String password5g) {
        this.password5g = password5g;
    }

    @Override
    public String toString() {
        // Prints fields as stored, so the passwords that the getters decode appear here in their
        // encoded form, and adminPwd shows null rather than "admin" when unset.
        return "BackupObj{" +
                "adminName='" + adminName + '\'' +
                ", adminPwd='" + adminPwd + '\'' +
                ", networkType='" + networkType + '\'' +
                ", specialPPPOE='" + specialPPPOE + '\'' +
                ", PPPOEUsername='" + PPPOEUsername + '\'' +
                ", PPPOEPassword='" + PPPOEPassword + '\'' +
                ", wanIp='" + wanIp + '\'' +
                ", wanSubnetMask='" + wanSubnetMask + '\'' +
                ", wanGateWay='" + wanGateWay + '\'' +
                ", wanDns1='" + wanDns1 + '\'' +
                ", wanDns2='" + wanDns2 + '\'' +
                ", status='" + status + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", status5g='" + status5g + '\'' +
                ", ssid5g='" + ssid5g + '\'' +
                ", password5g='" + password5g + '\'' +
                '}';
    }
}
