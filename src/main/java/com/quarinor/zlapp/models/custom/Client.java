/*
 * Holds one network client as the app sees it: address, names, link type, speed limits, block
 * state, online flag and its link to a family group or white list. Three static factories build a
 * Client from a family device, a white-list entry or a bare MAC. cloneClient copies a subset of
 * settings, and isClientSame compares this client, as the baseline, against another one whose
 * empty limit and block values count as unchanged. Some getters change state as they read:
 * getONLINE stores "0" for an empty value, and getDeviceRename writes an escaped form back into
 * DeviceRename or HOSTNAME. limitStatus is derived only when initLimitStatus is called, never by
 * the setters.
 */
package com.quarinor.zlapp.models.custom;

import android.text.TextUtils;

import com.quarinor.zlapp.models.family.FamilyDevice;

import java.io.Serializable;
import java.net.URLDecoder;

public class Client implements Serializable {

    private String IP;
    private String MAC;
    private String HOSTNAME;
    /**
     * Online state kept as text: isOnline treats exactly "0" as offline, and getONLINE replaces
     * null or empty with "0".
     */
    private String ONLINE;
    private String DownMax;
    private String BlockUser;
    private String DeviceRename;
    private String rtInBytes;
    private String VENDOR;
    private String UpMax;
    private String downRate;
    private String upRate;
    private String brand;
    private String ifType;
    private String ifBind;
    /**
     * Separate from ONLINE; neither flag updates the other.
     */
    private boolean offline = false;
    private boolean self = false;
    private boolean family = false;
    private boolean checked = false;
    private boolean onlyInFamily = false;
    private String familyName;
    private String familyId;
    private int isSharedWiFi;
    private long accumulate_time;
    private long residue_time;
    private boolean isWhiteList;
    private String blockTime;
    private boolean isRemoveWhiteList;

    /**
     * Marks the client as family and maps the device's app name, id, device name, connection type,
     * identity (stored as MAC), IP, manufacturer and both speed limits. HOSTNAME stays null, so a
     * client built here makes isClientSame return false when it is passed as the argument.
     */
    public static Client createClientByFamilyDevice(FamilyDevice familyDevice) {
        Client client = new Client();
        client.setFamily(true);
        client.setFamilyName(familyDevice.getAppDeviceName());
        client.setFamilyId(familyDevice.getId());
        client.setDeviceRename(familyDevice.getDeviceName());
        client.setIfType(familyDevice.getDeviceConnectType());
        client.setMAC(familyDevice.getDeviceIdentity());
        client.setIP(familyDevice.getDeviceIp());
        client.setBrand(familyDevice.getDeviceManufacturer());
        client.setDownMax(familyDevice.getDownSpeedLimit());
        client.setUpMax(familyDevice.getUpSpeedLimit());
        return client;
    }

    /**
     * Sets the white-list flag and copies MAC, limits, brand, host name, IP, link type, online
     * time (into ONLINE) and block time; family stays false.
     */
    public static Client createClientByWhiteDevice(WhiteClient whiteClient) {
        Client client = new Client();
        client.setWhiteList(true);
        client.setMAC(whiteClient.getMAC());
        client.setDownMax(whiteClient.getDownMax());
        client.setUpMax(whiteClient.getUpMax());
        client.setBrand(whiteClient.getBrand());
        client.setHOSTNAME(whiteClient.getHostname());
        client.setIP(whiteClient.getIP());
        client.setIfType(whiteClient.getIfType());
        client.setONLINE(whiteClient.getOnlineTime());
        client.setBlockTime(whiteClient.getBlockTime());
        return client;
    }

    /**
     * Client known only by its MAC; ONLINE is "0", so isOnline reports false.
     */
    public static Client createClientByMac(String mac) {
        Client client = new Client();
        client.setMAC(mac);
        client.setONLINE("0");
        return client;
    }

    /**
     * Copies names, limits, BlockUser, family flag and name, shared-WiFi value, MAC, HOSTNAME,
     * ONLINE and block time. IP, rates, self, checked, white-list and remove-white-list flags,
     * family id and limitStatus stay at their defaults in the copy. Because getDeviceRename runs
     * first, the copy gets the decoded name, and this client's DeviceRename or HOSTNAME is
     * rewritten in escaped form before HOSTNAME is copied.
     */
    public Client cloneClient() {
        Client cloneClient = new Client();
        cloneClient.setDeviceRename(getDeviceRename());
        cloneClient.setDownMax(getDownMax());
        cloneClient.setUpMax(getUpMax());
        cloneClient.setBlockUser(getBlockUser());
        cloneClient.setFamily(isFamily());
        cloneClient.setFamilyName(getFamilyName());
        cloneClient.setIsSharedWiFi(getIsSharedWiFi());
        cloneClient.setMAC(getMAC());
        cloneClient.setHOSTNAME(getHOSTNAME());
        cloneClient.setONLINE(getONLINE());
        cloneClient.setBlockTime(getBlockTime());

        return cloneClient;
    }

    /**
     * Returns true only if the argument passes every check below; a null argument, a null host
     * name on the argument or any mismatch returns false.
     */
    public boolean isClientSame(Client client) {
        if (client == null) {
            return false;
        }
        if (client.getHOSTNAME() == null) {
            return false;
        }
        // equals is called on the argument's value, so a null HOSTNAME on this client is a plain
        // mismatch, not an exception.
        if (!client.getHOSTNAME().equals(getHOSTNAME())) {
            return false;
        }
        if (client.getDeviceRename() == null) {
            return false;
        }
        // An empty limit on the argument is skipped: "" against "2048" passes, while "1024"
        // against "2048" fails. UpMax below follows the same rule.
        if (!TextUtils.isEmpty(client.getDownMax()) && !client.getDownMax().equals(getDownMax())) {
            return false;
        }
        if (!TextUtils.isEmpty(client.getUpMax()) && !client.getUpMax().equals(getUpMax())) {
            return false;
        }
        if (client.isFamily() != isFamily()) {
            return false;
        }
        // Family clients compare getFamilyName, which falls back to the raw DeviceRename when
        // familyName is empty.
        if (client.isFamily() && !client.getFamilyName().equals(getFamilyName())) {
            return false;
        }
        // Non-family clients compare decoded display names from getDeviceRename.
        if (!client.isFamily() && !client.getDeviceRename().equals(getDeviceRename())) {
            return false;
        }
        if (!TextUtils.isEmpty(client.getBlockUser()) && !client.getBlockUser().equals(getBlockUser())) {
            return false;
        }
        // An empty BlockUser on the argument matches anything here except "1". With this client at
        // "1" and the argument at "", the result is false; with this client at "0" or null, it
        // passes.
        if(TextUtils.isEmpty(client.getBlockUser()) && "1".equals(getBlockUser())){
            return false;
        }

        // Must match exactly; a client from cloneClient always has this flag false.
        if (client.isRemoveWhiteList() != isRemoveWhiteList()) {
            return false;
        }

        return true;
    }

    /**
     * Values of limitStatus, chosen by initLimitStatus from which of DownMax and UpMax are
     * non-empty.
     */
    public static final int Limit_Down_Max = 10;
    public static final int Limit_Up_Max = 11;
    public static final int Limit_All = 12;
    public static final int Limit_Null = 13;

    private int routerType = 0;
    private String routerName;

    public int getRouterType() {
        return routerType;
    }

    public String getRouterName() {
        return routerName;
    }

    /**
     * Starts at Limit_Null and changes only in initLimitStatus.
     */
    private int limitStatus = Limit_Null;

    public int getLimitStatus() {
        return limitStatus;
    }

    /**
     * Example: DownMax "512" with UpMax "" gives Limit_Down_Max, both "512" gives Limit_All, and
     * null with "" gives Limit_Null.
     */
    public void initLimitStatus() {
        if (TextUtils.isEmpty(DownMax) && TextUtils.isEmpty(UpMax)) {
            limitStatus = Limit_Null;
        } else if (TextUtils.isEmpty(UpMax)) {
            limitStatus = Limit_Down_Max;
        } else if (TextUtils.isEmpty(DownMax)) {
            limitStatus = Limit_Up_Max;
        } else {
            limitStatus = Limit_All;
        }

    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        if (this.IP == null) {
            this.IP = "";
        }

        this.IP = IP;
    }

    /**
     * Never returns null; an unset MAC reads as "".
     */
    public String getMAC() {
        if (MAC == null) {
            return "";
        }
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getHOSTNAME() {
        return HOSTNAME;
    }

    public void setHOSTNAME(String HOSTNAME) {
        this.HOSTNAME = HOSTNAME;
    }

    /**
     * Writes "0" into the field for null or empty, so isOnline agrees with this value afterwards.
     */
    public String getONLINE() {
        if (TextUtils.isEmpty(ONLINE)) {
            ONLINE = "0";
        }
        return ONLINE;
    }

    public void setONLINE(String ONLINE) {
        this.ONLINE = ONLINE;
    }

    public String getDownMax() {
        return DownMax;
    }

    public void setDownMax(String downMax) {
        this.DownMax = downMax;
    }

    public String getBlockUser() {
        return BlockUser;
    }

    public void setBlockUser(String blockUser) {
        this.BlockUser = blockUser;
    }

    /**
     * Returns the URL-decoded name, taken from DeviceRename when it is non-empty and from HOSTNAME
     * otherwise; decoding uses the platform's default charset.
     */
    public String getDeviceRename() {
        String tempString;
        if (!TextUtils.isEmpty(DeviceRename)) {
            // Escapes each '%' not followed by two hex digits, and each '+', so both survive
            // decoding: "50%+off" becomes "50%25%2Boff" and decodes back to "50%+off" rather than
            // throwing or turning '+' into a space. The escaped text is stored, and a later call
            // decodes it to the same result.
            DeviceRename = TextUtils.isEmpty(DeviceRename) ? "" : DeviceRename.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");
            tempString = URLDecoder.decode(DeviceRename);
        } else {
            // Same escaping, written back into HOSTNAME; after this, getHOSTNAME and toString show
            // the escaped form, and a null HOSTNAME becomes "".
            HOSTNAME = TextUtils.isEmpty(HOSTNAME) ? "" : HOSTNAME.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");
            tempString = URLDecoder.decode(HOSTNAME);
        }
        return tempString;
    }

    public void setDeviceRename(String deviceRename) {
        DeviceRename = deviceRename;
    }

    public String getRtInBytes() {
        return rtInBytes;
    }

    public void setRtInBytes(String rtInBytes) {
        this.rtInBytes = rtInBytes;
    }

    public String getVENDOR() {
        return VENDOR;
    }

    public void setVENDOR(String vendor) {
        this.VENDOR = vendor;
    }

    public String getUpMax() {
        return UpMax;
    }

    public void setUpMax(String upMax) {
        this.UpMax = upMax;
    }

    public String getDownRate() {
        return downRate;
    }

    public void setDownRate(String downRate) {
        this.downRate = downRate;
    }

    public String getUpRate() {
        return upRate;
    }

    public void setUpRate(String upRate) {
        this.upRate = upRate;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getIfType() {
        return ifType;
    }

    public void setIfType(String ifType) {
        this.ifType = ifType;
    }

    public String getIfBind() {
        return ifBind;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public boolean isOnlyInFamily() {
        return onlyInFamily;
    }

    public void setOnlyInFamily(boolean onlyInFamily) {
        this.onlyInFamily = onlyInFamily;
    }

    /**
     * The fallback is the raw DeviceRename field, not the decoded name from getDeviceRename.
     */
    public String getFamilyName() {
        return TextUtils.isEmpty(familyName) ? DeviceRename : familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public int getIsSharedWiFi() {
        return isSharedWiFi;
    }

    public void setIsSharedWiFi(int isSharedWiFi) {
        this.isSharedWiFi = isSharedWiFi;
    }

    public long getAccumulate_time() {
        return accumulate_time;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public void setWhiteList(boolean whiteList) {
        isWhiteList = whiteList;
    }

    public void setAccumulate_time(long accumulate_time) {
        this.accumulate_time = accumulate_time;
    }

    public long getResidue_time() {
        return residue_time;
    }

    public void setResidue_time(long residue_time) {
        this.residue_time = residue_time;
    }

    /**
     * Reads the field directly: only exactly "0" counts as offline, so null or "" count as online
     * until getONLINE has normalised them.
     */
    public boolean isOnline() {
        return !"0".equals(ONLINE);
    }

    public String getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(String blockTime) {
        this.blockTime = blockTime;
    }

    public boolean isRemoveWhiteList() {
        return isRemoveWhiteList;
    }

    public void setRemoveWhiteList(boolean removeWhiteList) {
        isRemoveWhiteList = removeWhiteList;
    }

    /**
     * Prints the raw fields, so an unset MAC shows as null here, unlike getMAC. routerType,
     * routerName and both white-list flags are not included.
     */
    @Override
    public String toString() {
        return "Client{" +
                "isSharedWiFi=" + isSharedWiFi +
                ", accumulate_time='" + accumulate_time + '\'' +
                ", residue_time='" + residue_time + '\'' +
                ", downRate='" + downRate + '\'' +
                ", limitStatus=" + limitStatus +
                ", IP='" + IP + '\'' +
                ", MAC='" + MAC + '\'' +
                ", HOSTNAME='" + HOSTNAME + '\'' +
                ", ONLINE='" + ONLINE + '\'' +
                ", DownMax='" + DownMax + '\'' +
                ", BlockUser='" + BlockUser + '\'' +
                ", DeviceRename='" + DeviceRename + '\'' +
                ", rtInBytes='" + rtInBytes + '\'' +
                ", VENDOR='" + VENDOR + '\'' +
                ", UpMax='" + UpMax + '\'' +
                ", upRate='" + upRate + '\'' +
                ", brand='" + brand + '\'' +
                ", ifType='" + ifType + '\'' +
                ", ifBind='" + ifBind + '\'' +
                ", offline=" + offline +
                ", self=" + self +
                ", family=" + family +
                ", checked=" + checked +
                ", onlyInFamily=" + onlyInFamily +
                ", familyName='" + familyName + '\'' +
                ", familyId='" + familyId + '\'' +
                ", blockTime='" + blockTime + '\'' +
                '}';
    }
}
