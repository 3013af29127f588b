/*
 * Models one router "get" exchange for Wi-Fi and feature information. getRequestParamsString
 * builds the request parameters from a single action entry. Response takes the JSON object under
 * the retWlanInfo key, and ResponseBean holds its raw string and int fields. ResponseBean's
 * predicates turn those fields into feature flags by a few rules: an explicit "ON" enables a
 * feature, anything but "OFF" enables it, any non-empty value enables it, a non-zero int enables
 * it, or a firmware-version string on a fixed list disables it. The public setters overwrite
 * fields in place, so later predicate calls see the new values.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.StringUtils2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static members and nested types live here, so the outer class carries no state of its own.
 */
public class SettingWifiInfoGetModel {

    /**
     * Its value equals the name of Response's only field, which is the JSON key that Gson reads
     * into ResponseBean.
     */
    public static final String firstKey = "retWlanInfo";

    public static final String ROUTER = "router";

    /**
     * isExtension compares deviceType to this value with case-sensitive equals, so "Repeater" or
     * null counts as not an extender.
     */
    public static final String EXTENDER = "repeater";

    /**
     * 生成请求数据
     */
    public static String getRequestParamsString() {
        // The map holds one entry, action=get. GsonUtils.buildParamString turns it into the
        // request string, and the false argument is passed through unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(false, map);
    }

    /**
     * Top-level target for Gson parsing; it adds nothing beyond unwrapping the single nested
     * object.
     */
    public static class Response {

        private ResponseBean retWlanInfo;

        public ResponseBean getRetWlanInfo() {
            return retWlanInfo;
        }

    }

    /**
     * Every field is a String or an int, so Java serialization of the bean needs no extra
     * handling.
     */
    public static class ResponseBean implements Serializable {
        private static final String MODEL_PSG1208_V1_0_0_15 = "V1.0.0.15";

        private static final String MODEL_PSG1208_V1_0_0_12 = "V1.0.0.12";

        private static final String MODEL_FIR300C_V6_0_0_2 = "V6.0.0.2";

        private static final String MODEL_FIR302C_V6_0_0_4 = "V6.0.0.4";

        private static final String MODEL_FIR302C_V7_0_0_1 = "V7.0.0.1";

        private static final String MODEL_FIR300C_V41_1_1_5 = "V41.1.1.5";

        private static final String MODEL_FIR302C_V41_1_1_5 = "V41.1.1.5";

        private static final String MODEL_K2_V21_4_3_11 = "V21.4.3.11";

        private static final String MODEL_K1_V21_4_3_11 = "V21.4.3.11";

        private static final String MODEL_FIR302C_V41_2_1_8 = "V41.2.1.8";

        private static final String MODEL_K1_V1_0_0_3 = "V1.0.0.3";

        private static final String MODEL_K1_V21_4_1_0 = "V21.4.1.0";

        private static final String MODEL_FIR304D_V6_0_0_2 = "V6.0.0.2";

        private static final String MODEL_FIR304D_V6_0_0_3 = "V6.0.0.3";

        private static final String MODEL_FIR304D_V41_1_1_5 = "V41.1.1.5";

        private String ALREADYLOGIN; //是否已经登录

        private String SmartConn; //智能连接是否开启

        private String SSID; //wifi名称

        private String SSID2; //wifi名称2

        private String HAS5G;

        private String STATUS;

        private String MODE;

        private String TXPOWER;

        private String STATUS_5G;

        private String MODE_5G;

        private String TXPOWER_5G;

        private String SSID_5G;

        private String APPMAC;

        private String ParentLock;

        @SerializedName("24GPassword")
        private String Password_24G;

        @SerializedName("5GPassword")
        private String Password_5G;

        private String Encryption;

        private String MACClone;

        private String BroadcatsSSID_24G;

        private String BroadcatsSSID_5G;

        private String GuestNetwork;

        private String LANIP;

        private String MACConfig;

        private String DownMax;

        private String devicelist;

        private String CHANNEL;

        private String CHANNEL5G;

        private String APEXTEND;

        /**
         * When a key is absent from the response, int fields such as this one stay 0. Predicates
         * like isSupportShareWifi and isSupportWisp read 0 as "not supported".
         */
        private int sharedwifi;

        private int WISP;

        private String timerReboot;

        private int storage;

        private String SelfService;

        private String WIFISignalEnhancement;

        private String CPUInfo;

        //更新检测
        private String UpdateFirmware;

        private String OpenPorts;

        /**
         * This field is public and is also returned by getUpnpStatusDetectableVer, so a direct
         * write and the getter share one value.
         */
        public int upnpStatusDetectableVer;

        private int firmwareUpgrade;

        private String speedStatus;

        private String inputSpec;

        private String safetyStatus;

        private String channelCrowd;

        private String rateAnalysis;

        private String deviceNum;

        private String PowerSave;

        private String upnpStatusDetectable;

        private String ntpStatus;

        private String deviceType;

        private String WIFIPowerLevel;

        private int WIFIPowerLevelVer;

        private int SmartConnVer;

        //家长控制
        private String parentCtrl;

        private int parentCtrlVer;

        private String parentCtrlScheme;

        private int channelCrowdVer;

        private int deviceNumVer;

        private int resetVer;

        private int rateAnalysisVer;

        private int safetyStatusVer;

        private int PowerSaveVer;

        //无线开关
        private String WIFITimeSwitch;

        private int WIFITimeSwitchVer;

        private String OnlineReport;

        private int OnlineReportVer;
        //WIFI功率调节
        private String WIFIPowerSet;

        private int WIFIPowerSetVer;

        private int whiteListVer;

        //夜灯灯效的版本号
        private int lightOnOffVer;
        //灵动睡眠的版本号
        private int sleepTimerSwitchVer;
        //游戏加速的版本号
        private int gameSpeedChinacacheVer;

        //故障自检
        private String diagnose;
        private int diagnoseVer;
        //定时重启
        private int timerRebootVer;
        //版本新功能适配开关
        private String lightOnOff;
        /**
         * These flag strings follow opt-in or opt-out rules that are set per method below. A
         * missing key gives null, and null is treated as "supported" only by the methods that test
         * for "OFF".
         */
        private String smartConnSetEnable;
        private String guestNetworkTimeSwitch;
        private String whiteList;
        private String sleepTimerSwitch;
        private String gameSpeedChinacache;
        private String deviceManage;
        private int deviceManageVer;
        private String networkSet;
        private int networkSetVer;
        private String reFirmwareUpgrade;
        private String wifiSet;
        private int wifiSetVer;
        private String sysInfo;
        private int sysInfoVer;
        private String reset;
        private String passwordSet;
        private int passwordSetVer;
        private String reboot;
        private int rebootVer;
        private String extendWifi;
        private int extendWifiVer;
        private int tnatVer;
        private String tnat;
        private String reListEnable;
        private String firewallDiagEn;
        private String dailyGain;
        private int dailyGainVer;

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * 判断wifi模式是否为扩展器
         *
         * @return true为扩展器,false为路由器
         */
        public boolean isExtension() {
            // If deviceType is null, this returns false, so a bean without the key is treated as a
            // router.
            return EXTENDER.equals(deviceType);
        }

        /**
         * 是否仅支持一键升级
         */
        public boolean supportOneClickUpgradeOnly() {
            // This is true only when reFirmwareUpgrade is "OFF" in any letter case. A missing key
            // gives false.
            return "OFF".equalsIgnoreCase(reFirmwareUpgrade);
        }

        public int getUpnpStatusDetectableVer() {
            return upnpStatusDetectableVer;
        }


        public boolean isSupportFirewallCheck() {
            // This is opt-in: null or any value other than "ON" (in any case) gives false.
            return "ON".equalsIgnoreCase(firewallDiagEn);
        }


        public boolean isSupportRe() {
            return "ON".equalsIgnoreCase(reListEnable);
        }


        /**
         * 路由器访客网络的定时开关
         */
        public boolean isNotSupportGuestNetworkTime() {
            // This returns true only for an explicit "OFF". A missing guestNetworkTimeSwitch
            // therefore counts as supporting the timer.
            return "OFF".equalsIgnoreCase(guestNetworkTimeSwitch);
        }

        /**
         * 智能连接的开关,默认支持,接口没有返回此字段则支持,如果接口返回OFF则不支持
         */
        public boolean isNotSupportSmartConnSet() {
            // equalsIgnoreCase(null) is false, which is how the "supported unless OFF" default
            // described above is kept.
            return "OFF".equalsIgnoreCase(smartConnSetEnable);
        }

        public String getSafetyStatus() {
            return safetyStatus;
        }

        public boolean isSupportNtpStatus() {
            return "ON".equalsIgnoreCase(ntpStatus);
        }

        public boolean isSupportWifiPowerLevel() {
            return "ON".equalsIgnoreCase(WIFIPowerLevel);
        }

        public boolean isUpnpStatusDetectable() {
            return "ON".equalsIgnoreCase(upnpStatusDetectable);
        }

        public boolean isSupportSafetyStatus() {
            return "ON".equalsIgnoreCase(safetyStatus);
        }

        public boolean isSupportDeviceNum() {
            return "ON".equalsIgnoreCase(deviceNum);
        }

        public boolean isSupportRateAnalysis() {
            return "ON".equalsIgnoreCase(rateAnalysis);
        }

        public boolean isSupportNewInputRule() {
            // This is true only for exactly "2", with no trimming. For example, "3" or " 2" gives
            // false here, even though inputRuleVersion would report 3 for "3".
            if (TextUtils.isEmpty(inputSpec)) {
                return false;
            } else {
                if (inputSpec.equals("2")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        public boolean isSupportChannelCrowd() {
            return "ON".equalsIgnoreCase(channelCrowd);
        }

        public int inputRuleVersion() {
            // The default of 1 is kept when inputSpec is null, empty or not an integer, because
            // parseInt throws and the catch swallows it. Example: "3" gives 3, while null or "2a"
            // gives 1.
            int version = 1;
            try {
                version = Integer.parseInt(inputSpec);
            } catch (Exception e) {
            }
            return version;
        }

        /**
         * @Title: isSupportHealthSave
         * @Description: 是否支持健康用电,PowerSave为OFF的，不支持健康用电
         * @return: boolean   true:支持
         */
        public boolean isSupportHealthSave() {
            // This is the opposite default to the "ON" checks: a missing PowerSave counts as
            // supported, and only "OFF" in any case disables it.
            if ("OFF".equalsIgnoreCase(PowerSave)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportNewParentCtrl() {
            // This requires the scheme text "V2" in any case. A missing parentCtrlScheme selects
            // the older parental-control scheme.
            return "V2".equalsIgnoreCase(parentCtrlScheme);
        }

        public boolean isSupportParentCtr() {
            // This is true for null and for every value except "OFF" (in any case).
            return "OFF".equalsIgnoreCase(parentCtrl) ? false : true;
        }

        public boolean isSupportWIFITimeSwitch() {
            return "ON".equalsIgnoreCase(WIFITimeSwitch);
        }

        public String getSleepTimerSwitch() {
            return sleepTimerSwitch;
        }

        public String getSpeedStatus() {
            return speedStatus;
        }

        /**
         * This returns true whatever PhiBox holds, and setPhiBox's value is not read by any shown
         * method.
         */
        public boolean getIsSupportPhiBox() {
            return true;
        }

        public void setPhiBox(String phiBox) {
            PhiBox = phiBox;
        }

        public int getWIFIPowerLevelVer() {
            return WIFIPowerLevelVer;
        }

        public void setWIFIPowerLevelVer(int wifiPowerLevelVer) {
            WIFIPowerLevelVer = wifiPowerLevelVer;
        }

        public int getSmartConnVer() {
            return SmartConnVer;
        }

        public String getParentCtrl() {
            return parentCtrl;
        }

        public int getParentCtrlVer() {
            return parentCtrlVer;
        }

        public String getPowerSave() {
            return PowerSave;
        }

        public int getPowerSaveVer() {
            return PowerSaveVer;
        }

        public String getInputSpec() {
            return inputSpec;
        }

        public int getTimerRebootVer() {
            return timerRebootVer;
        }

        public String getWIFITimeSwitch() {
            return WIFITimeSwitch;
        }

        public int getWIFITimeSwitchVer() {
            return WIFITimeSwitchVer;
        }

        public String getOnlineReport() {
            return OnlineReport;
        }

        public int getOnlineReportVer() {
            return OnlineReportVer;
        }

        public String getWIFIPowerSet() {
            return WIFIPowerSet;
        }

        public int getWIFIPowerSetVer() {
            return WIFIPowerSetVer;
        }

        public String getWhiteList() {
            return whiteList;
        }

        public void setWhiteList(String whiteList) {
            this.whiteList = whiteList;
        }

        public int getWhiteListVer() {
            return whiteListVer;
        }

        public int getSafetyStatusVer() {
            return safetyStatusVer;
        }

        public int getChannelCrowdVer() {
            return channelCrowdVer;
        }

        public int getRateAnalysisVer() {
            return rateAnalysisVer;
        }

        public int getDeviceNumVer() {
            return deviceNumVer;
        }

        //灵动睡眠的版本号
        public int getSleepTimerSwitchVer() {
            return sleepTimerSwitchVer;
        }

        //夜灯灯效的版本号
        public int getLightOnOffVer() {
            return lightOnOffVer;
        }

        public int getGameSpeedChinacacheVer() {
            return gameSpeedChinacacheVer;
        }


        public String getParentCtrlScheme() {
            return parentCtrlScheme;
        }

        private String PhiBox;

        public String getLightOnOff() {
            return lightOnOff;
        }

        public String getSmartConn() {
            return SmartConn;
        }

        public void setSmartConn(String SmartConn) {
            this.SmartConn = SmartConn;
        }


        public int getFirmwareUpgrade() {
            return firmwareUpgrade;
        }

        public int getWISP() {
            return WISP;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public String getMODE() {
            return MODE;
        }

        public void setMODE(String MODE) {
            this.MODE = MODE;
        }

        public String getTXPOWER() {
            return TXPOWER;
        }

        public void setTXPOWER(String TXPOWER) {
            this.TXPOWER = TXPOWER;
        }

        public String getSSID() {
            return SSID;
        }

        public void setSSID(String SSID) {
            this.SSID = SSID;
        }

        public String getSSID2() {
            return SSID2;
        }

        public void setSSID2(String SSID2) {
            this.SSID2 = SSID2;
        }

        public String getHAS5G() {
            return HAS5G;
        }

        public void setHAS5G(String HAS5G) {
            this.HAS5G = HAS5G;
        }

        public String getSTATUS_5G() {
            return STATUS_5G;
        }

        public void setSTATUS_5G(String STATUS_5G) {
            this.STATUS_5G = STATUS_5G;
        }

        public String getMODE_5G() {
            return MODE_5G;
        }

        public void setMODE_5G(String MODE_5G) {
            this.MODE_5G = MODE_5G;
        }

        public String getTXPOWER_5G() {
            return TXPOWER_5G;
        }

        public void setTXPOWER_5G(String TXPOWER_5G) {
            this.TXPOWER_5G = TXPOWER_5G;
        }

        public String getSSID_5G() {
            return SSID_5G;
        }

        public void setSSID_5G(String SSID_5G) {
            this.SSID_5G = SSID_5G;
        }

        public String getParentLock() {
            return ParentLock;
        }

        public void setParentLock(String ParentLock) {
            this.ParentLock = ParentLock;
        }

        //自我服务
        public String getSelfService() {
            return SelfService;
        }

        public void setSelfService(String selfService) {
            SelfService = selfService;
        }

        public String getWIFISignalEnhancement() {
            return WIFISignalEnhancement;
        }

        public void setWIFISignalEnhancement(String WIFISignalEnhancement) {
            this.WIFISignalEnhancement = WIFISignalEnhancement;
        }

        //CPU名称
        public String getCPUInfo() {
            return CPUInfo;
        }

        public void setCPUInfo(String CPUInfo) {
            this.CPUInfo = CPUInfo;
        }

        //开放端口
        public String getOpenPorts() {
            return OpenPorts;
        }

        public void setOpenPorts(String OpenPorts) {
            this.OpenPorts = OpenPorts;
        }

        //更新检测
        public String getUpdateFirmware() {
            return UpdateFirmware;
        }

        public void setUpdateFirmware(String UpdateFirmware) {
            this.UpdateFirmware = UpdateFirmware;
        }

        public boolean isSupportFirmwareUpdate() {
            // Only "REFUSE" in any case yields false, so null or an empty UpdateFirmware counts as
            // supported. isSupportUpdateFirmware below applies a different rule to the same field.
            boolean support = "REFUSE".equalsIgnoreCase(UpdateFirmware) ? false : true;
            return support;
        }

        public String getPassword_24G() {
            return Password_24G;
        }

        public void setPassword_24G(String Password_24G) {
            this.Password_24G = Password_24G;
        }

        public String getPassword_5G() {
            return Password_5G;
        }

        public void setPassword_5G(String Password_5G) {
            this.Password_5G = Password_5G;
        }

        public String getEncryption() {
            return Encryption;
        }

        public void setEncryption(String Encryption) {
            this.Encryption = Encryption;
        }

        public String getAPPMAC() {
            return APPMAC;
        }

        public void setAPPMAC(String APPMAC) {
            this.APPMAC = APPMAC;
        }

        public String getMACClone() {
            return MACClone;
        }

        public void setMACClone(String MACClone) {
            this.MACClone = MACClone;
        }

        public String getBroadcatsSSID_24G() {
            return BroadcatsSSID_24G;
        }

        public void setBroadcatsSSID_24G(String BroadcatsSSID_24G) {
            this.BroadcatsSSID_24G = BroadcatsSSID_24G;
        }

        public String getBroadcatsSSID_5G() {
            return BroadcatsSSID_5G;
        }

        public void setBroadcatsSSID_5G(String BroadcatsSSID_5G) {
            this.BroadcatsSSID_5G = BroadcatsSSID_5G;
        }

        public String getGuestNetwork() {
            return GuestNetwork;
        }

        public void setGuestNetwork(String GuestNetwork) {
            this.GuestNetwork = GuestNetwork;
        }

        public String getLANIP() {
            return LANIP;
        }

        public void setLANIP(String LANIP) {
            this.LANIP = LANIP;
        }

        public String getMACConfig() {
            return MACConfig;
        }

        public void setMACConfig(String MACConfig) {
            this.MACConfig = MACConfig;
        }

        public String getDownMax() {
            return DownMax;
        }

        public void setDownMax(String DownMax) {
            this.DownMax = DownMax;
        }

        public String getDevicelist() {
            return devicelist;
        }

        public void setDevicelist(String devicelist) {
            this.devicelist = devicelist;
        }

        public String getCHANNEL() {
            return CHANNEL;
        }

        public void setCHANNEL(String CHANNEL) {
            this.CHANNEL = CHANNEL;
        }

        public String getCHANNEL5G() {
            return CHANNEL5G;
        }

        public void setCHANNEL5G(String CHANNEL5G) {
            this.CHANNEL5G = CHANNEL5G;
        }

        public String getAPEXTEND() {
            return APEXTEND;
        }

        public void setAPEXTEND(String APEXTEND) {
            this.APEXTEND = APEXTEND;
        }

        //storage为0，表示不支持硬盘
        public int getStorage() {
            return storage;
        }

        public void setStorage(int storage) {
            this.storage = storage;
        }

        public String getTimerReboot() {
            return timerReboot;
        }

        public void setTimerReboot(String timerReboot) {
            this.timerReboot = timerReboot;
        }

        public boolean isSupportStorageManage() {
            // The test is only against 0, so values like 2 or -1 both enable storage management.
            if (this.storage == 0) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportWisp() {
            // Like storage, any non-zero WISP value, including negatives, enables WISP.
            if (this.WISP == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Both null and "" fail through TextUtils.isEmpty, and the literal "0" is also rejected.
         * Any other text, such as "1", returns true.
         */
        public boolean isSupportSpeedStatus() {
            //两种不支持的情况
            if (TextUtils.isEmpty(speedStatus) || "0".equals(speedStatus)) {
                return false;
            }
            return true;
        }

        public boolean isSupportOpenPorts() {
            // This is a presence check: any non-empty OpenPorts string, whatever it holds, enables
            // the feature.
            return !TextUtils.isEmpty(OpenPorts);
        }

        public boolean isSupportLanIPSetting(String version) {
            if (TextUtils.isEmpty(LANIP)
                    && !(MODEL_K1_V21_4_1_0.equals(version)
                            || MODEL_FIR302C_V41_1_1_5.equals(version)
                            || MODEL_FIR302C_V41_2_1_8.equals(version)
                            || MODEL_FIR300C_V41_1_1_5.equals(version)
                            || MODEL_FIR304D_V41_1_1_5.equals(version)
                    )) {
                return false;
            } else
                return true;
        }

        @Deprecated
        public boolean isSupportClientNewInterface(String version) {
            // The version argument is not read; the result depends only on whether devicelist is
            // non-empty, the same as isSupportNewClientRule.
            if (TextUtils.isEmpty(devicelist)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportNewClientRule() {
            if (TextUtils.isEmpty(devicelist)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportUpdateFirmware() {
            // This rule is inverted compared with the other presence checks: an empty or missing
            // UpdateFirmware returns true, and any value at all returns false. Callers that switch
            // between this and isSupportFirmwareUpdate get different answers for "REFUSE" and for
            // null.
            if (TextUtils.isEmpty(UpdateFirmware)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isSupport5G() {
            // Only the presence of HAS5G matters, not its content, so a value such as "NO" still
            // reports 5G support.
            if (TextUtils.isEmpty(HAS5G)) {
                return false;
            }
            return true;
        }

        public boolean isSupportWifiState(String version, String cpuInfo) {
            if (!TextUtils.isEmpty(version)) {
                // When version is non-empty, cpuInfo must be non-null, because it is trimmed on
                // the next line. A null or empty version returns false without reading cpuInfo.
                String versionStr = version.trim();
                String cpuInfoStr = cpuInfo.trim();
                if (!versionStr.startsWith("PSG") && !versionStr.startsWith("FIR3") && !versionStr.startsWith("HGE318") && !versionStr.startsWith("HEM318") && !MODEL_K1_V1_0_0_3.equals(cpuInfoStr)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isSupportSignalEnhancement() {
            if (TextUtils.isEmpty(WIFISignalEnhancement)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportEncryption() {
            if (TextUtils.isEmpty(Encryption)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportGuestNetwork() {
            if (TextUtils.isEmpty(GuestNetwork)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportClientCountGet(String version) {
            // The listed constants reduce to nine distinct version strings, and any of them
            // disables client counting. A null or unlisted version returns true.
            if (MODEL_PSG1208_V1_0_0_15.equals(version) || MODEL_PSG1208_V1_0_0_12.equals(version)
                    || MODEL_FIR302C_V6_0_0_4.equals(version) || MODEL_FIR302C_V7_0_0_1.equals(version)
                    || MODEL_FIR300C_V41_1_1_5.equals(version) || MODEL_FIR302C_V41_2_1_8.equals(version)
                    || MODEL_FIR300C_V6_0_0_2.equals(version) || MODEL_FIR304D_V6_0_0_3.equals(version)
                    || MODEL_FIR302C_V41_1_1_5.equals(version)
                    || MODEL_FIR304D_V6_0_0_2.equals(version) || MODEL_FIR304D_V41_1_1_5.equals(version)
                    || MODEL_K1_V1_0_0_3.equals(version)
                    ) {
                return false;
            }
            return true;
        }

        public boolean isSupportChannel24G() {
            if (TextUtils.isEmpty(CHANNEL)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportChannel5G() {
            if (TextUtils.isEmpty(CHANNEL5G)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSupportAPEXTEND() {
            if (TextUtils.isEmpty(APEXTEND)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean is24GWifiOn() {
            if (TextUtils.isEmpty(STATUS)) {
                return false;
            } else {
                // The comparison is case-sensitive, so "on" returns false even though it is
                // non-empty.
                return "ON".equals(STATUS);
            }
        }

        public boolean is5GWifiOn() {
            if (TextUtils.isEmpty(STATUS_5G)) {
                return false;
            } else {
                return "ON".equals(STATUS_5G);
            }
        }

        public boolean is24G5GMerged() {
            // Merged means the same SSID on both bands, equal non-null STATUS values, and either
            // both passwords empty or equal non-null passwords. SSID itself must be non-null,
            // because equals is called on it. Example: SSID and SSID_5G "Home", both STATUS "ON",
            // and passwords "" and null together give true.
            return SSID.equals(SSID_5G) && STATUS != null && STATUS.equals(STATUS_5G)
                    && ((TextUtils.isEmpty(Password_24G) && TextUtils.isEmpty(Password_5G)) || ((Password_24G != null) && Password_24G.equals(Password_5G)));
        }

        /**
         * 列出的版本在BCM芯片上不支持家长控制
         * @param version
         * @return
         */
        public boolean isSupportParentControl(String version) {
            // The list reduces to six distinct version strings. Being on the list alone is not
            // enough; the CPU check below must also match for the result to be false.
            if (MODEL_FIR302C_V6_0_0_4.equals(version) || MODEL_FIR302C_V7_0_0_1.equals(version)
                    || MODEL_FIR300C_V41_1_1_5.equals(version)
                    || MODEL_FIR302C_V41_2_1_8.equals(version)
                    || MODEL_FIR300C_V6_0_0_2.equals(version) || MODEL_FIR304D_V6_0_0_3.equals(version)
                    || MODEL_FIR304D_V6_0_0_2.equals(version) || MODEL_FIR304D_V41_1_1_5.equals(version)) {
                // This uses case-sensitive equals, so a CPUInfo of "bcm" keeps parental control
                // enabled. isWifiPowerReboot matches the same text without regard to case.
                if ("BCM".equals(getCPUInfo())) {
                    return false;
                }
            }
            return true;
        }

        //不是BCM芯片则需要重启
        public boolean isWifiPowerReboot() {
            // Null or any CPU name other than "BCM" (in any case) reports that a power change
            // needs a reboot.
            if ("BCM".equalsIgnoreCase(getCPUInfo())) {
                return false;
            }
            return true;
        }

        /**
         * 判断访客网络是否支持
         * 设备为K2P并且版本不高于21.4.15.155时，BCM芯片不支持访客网络，其他芯片支持
         * @return
         */
        public boolean isSupportGuestNetworkWhenWirelessExpand(String deviceMode, String middleVersion){
            String middleVersion1 = middleVersion.replace("V","").replace("v","");
            try {
                if("K2P".equalsIgnoreCase(deviceMode) && DeviceUtils.compareVersion(middleVersion1,"21.4.15.155")<=0){
                    if("BCM".equalsIgnoreCase(getCPUInfo())){
                        return false;
                    }
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Outside the K2P branch, only the exact token "WISPNOTSUPPORT" (in any case) disables
            // guest networking, so a missing GuestNetwork counts as supported.
            if("WISPNOTSUPPORT".equalsIgnoreCase(getGuestNetwork())){
                return false;
            }else{
                return true;
            }
        }

        public boolean isSupportThroughWall(String version) {
            // Signal enhancement must be present first. After that, the same version-and-BCM
            // exclusions as parental control decide the result.
            if (TextUtils.isEmpty(getWIFISignalEnhancement())) {
                return false;
            }
            return isSupportParentControl(version);
        }

        public boolean isSupportHealthSwitch(String version) {
            // These ten constants reduce to eight distinct versions, and any of them rejects the
            // health switch before any version comparison is done.
            if (MODEL_PSG1208_V1_0_0_12.equals(version) || MODEL_PSG1208_V1_0_0_15.equals(version)
                    || MODEL_FIR302C_V6_0_0_4.equals(version) || MODEL_FIR302C_V7_0_0_1.equals(version)
                    || MODEL_FIR300C_V41_1_1_5.equals(version) || MODEL_FIR302C_V41_2_1_8.equals(version)
                    || MODEL_FIR300C_V6_0_0_2.equals(version) || MODEL_FIR304D_V6_0_0_3.equals(version)
                    || MODEL_FIR304D_V6_0_0_2.equals(version) || MODEL_FIR304D_V41_1_1_5.equals(version)) {
                return false;
            }
            String strNum = version.replaceAll("V", "").replaceAll("v", "");
            // If the stripped string is empty, num stays 1 and the method returns false without
            // comparing.
            int num = 1;
            if (!TextUtils.isEmpty(strNum)) {
                num = StringUtils2.compareVersions("21.4.5.5", strNum);
            }
            // This logs the reference version, the stripped version and the comparison result at
            // error level on every call.
            Log.e("版本比对", "21.4.5.5:" + strNum + ":" + num);
            return num <= 0 ? true : false;
        }

        public boolean isNewVersionWithHardware() {
            // Any non-empty CPUInfo marks the device as having the newer hardware reporting,
            // whatever CPU name it holds.
            if (TextUtils.isEmpty(CPUInfo)) {
                return false;
            }
            return true;
        }

        public boolean isSupportTimeReboot() {
            // This is case-sensitive: "ON" enables the timer reboot, while "on", null and anything
            // else disable it. The same exact-match rule applies to OnlineReport, WIFIPowerSet,
            // lightOnOff, sleepTimerSwitch, whiteList, gameSpeedChinacache and dailyGain below.
            return "ON".equals(timerReboot) ? true : false;
        }

        public int getSharedwifi() {
            return sharedwifi;
        }

        public void setSharedwifi(int sharedwifi) {
            this.sharedwifi = sharedwifi;
        }

        public boolean isSupportOnlineReport() {
            return "ON".equals(OnlineReport) ? true : false;
        }

        public boolean isSupportWifiPowerSet() {
            return "ON".equals(WIFIPowerSet) ? true : false;
        }

        //夜灯使能
        public boolean isSupportLightOnOff() {
            return "ON".equals(lightOnOff) ? true : false;
        }

        //灵动睡眠
        public boolean isSupportSleepTimer() {
            return "ON".equals(sleepTimerSwitch) ? true : false;
        }

        public boolean isSupportWhiteList() {
            return "ON".equals(whiteList) ? true : false;
        }

        //游戏加速开关
        public boolean isSupportGameAccelerate() {
            return "ON".equals(gameSpeedChinacache) ? true : false;
        }


        //共享wifi
        public boolean isSupportShareWifi() {
            // Like storage and WISP, any non-zero value, including negatives, enables shared
            // Wi-Fi.
            if (sharedwifi == 0) {
                return false;
            }
            return true;
        }

        /**
         * 是否支持设备管理,未返回OFF则支持
         * @return
         */
        public boolean isSupportDeviceManage(){
            // This is opt-out: null, "", or any text except "OFF" (in any case) returns true.
            return  !"OFF".equalsIgnoreCase(deviceManage) ? true:false;
        }

        /**
         * 接口返回是否支持某模块,未返回OFF则支持
         * @return
         */
        public boolean isSupportWifiSet(){
            // This method and the six checks after it share the same rule: only an explicit "OFF"
            // in any case disables the module, so an older response that lacks these keys keeps
            // every module available.
            return !"OFF".equalsIgnoreCase(wifiSet) ? true : false;
        }
        public boolean isSupportSysInfo(){
            return !"OFF".equalsIgnoreCase(sysInfo) ? true : false;
        }
        public boolean isSupportNetworkSet(){
            return !"OFF".equalsIgnoreCase(networkSet) ? true : false;
        }
        public boolean isSupportReset(){
            return !"OFF".equalsIgnoreCase(reset) ? true : false;
        }
        public boolean isSupportDiagnose(){
            return !"OFF".equalsIgnoreCase(diagnose) ? true : false;
        }
        public boolean isSupportPasswordSet(){
            return !"OFF".equalsIgnoreCase(passwordSet) ? true : false;
        }
        public boolean isSupportReboot(){
            return !"OFF".equalsIgnoreCase(reboot) ? true : false;
        }
        public boolean isSupportTnat(){
            return !"OFF".equalsIgnoreCase(tnat) ? true : false;
        }
        //引导扩展功能
        public boolean isSupportExtendWifi(){
            // Unlike the opt-out checks above, extendWifi must be "ON" (in any case) to enable the
            // feature; null gives false.
            return "ON".equalsIgnoreCase(extendWifi) ? true : false;
        }
        //每日功
        public boolean isSupportDailyGain(){
            // This uses case-sensitive equals, unlike isSupportExtendWifi, so "on" turns the daily
            // gain feature off.
            return "ON".equals(dailyGain) ? true : false;
        }
    }
}
