package com.quarinor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Router stand-in pages (not part of the app): login, router info, Wi-Fi, clients and the first-time
 * setup that the home screen and the router login use. Each answers from {@link RouterStandIn}'s
 * state, in the form of the app's router models (a JSON object under the model's firstKey); the set
 * pages change that state.
 */
public final class RouterHomePages {

    /** How long a reboot keeps the router off the air. */
    public static final int REBOOT_SECONDS = 4;

    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "router-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private RouterHomePages() {
    }

    static void register(RouterStandIn router) {
        router.page("wirelesssetup.asp", p -> "set".equals(p.get("action")) ? setWifi(router, p) : wifi(router));
        router.page("loginstatus.asp", p -> loginStatus(router));
        router.page("alreadylogin.asp", p -> loginStatus(router));
        router.page("parameterlist.asp", p -> answer("retSysInfo", sysInfo(router)));
        router.page("clientlist.asp", p -> answer("retClientInfo", clients(router, false)));
        router.page("devicelist.asp", p -> answer("retClientInfo", clients(router, true)));
        router.page("getWhiteList.asp", p -> answer("retWhiteListInfo", whiteList(router)));
        router.page("SonRouterReListGet.asp", p -> answer("retReListInfo", satellites(router)));
        router.page("OnlineReport.asp", p -> onlineReport(router, p));
        router.page("login.asp", p -> login(router, p));
        router.page("FirstLogin.asp", p -> answer(router, "retFirstLogininfo", "FirstLogin", router.firstLogin ? "1" : "0"));
        router.page("networktype.asp", p -> "set".equals(p.get("action")) ? setNetworkType(router, p) : networkType(router));
        router.page("WanDetection.asp", p -> answer(router, "retWanDetectioninfo",
                "WanUnlink", router.wanLinked ? "0" : "1", "NetworkType", router.wanType));
        router.page("QuickStart.asp", p -> quickStart(router, p));
        router.page("routeradminsetup.asp", p -> "set".equals(p.get("action")) ? setAdmin(router, p) : admin(router));
        router.page("reboot.asp", p -> {
            String answer = answer(router, "retRebootresult", "Rebootresult", "1", "rebootTimeout", REBOOT_SECONDS * 1000); // ms
            reboot(router, 300);
            return answer;
        });
    }

    /** Takes the router down for {@link #REBOOT_SECONDS} once this answer has gone out. */
    public static void reboot(RouterStandIn router, long afterMillis) {
        LATER.schedule(() -> router.goDown(REBOOT_SECONDS * 1000L), afterMillis, TimeUnit.MILLISECONDS);
    }

    static String answer(String key, JsonObject body) {
        JsonObject root = new JsonObject();
        root.add(key, body);
        return root.toString();
    }

    /** {key: {ALREADYLOGIN, then the name/value pairs (a number or a string each)}}. */
    static String answer(RouterStandIn router, String key, Object... pairs) {
        JsonObject body = base(router);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                body.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                body.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return answer(key, body);
    }

    static JsonObject base(RouterStandIn router) {
        JsonObject info = new JsonObject();
        info.addProperty("ALREADYLOGIN", router.loggedIn ? 1 : 0);
        return info;
    }

    private static String wifi(RouterStandIn router) {
        JsonObject info = base(router);
        info.addProperty("SSID", router.ssid);
        info.addProperty("24GPassword", encode(router.wifiPassword)); // the app reads it as Base64
        info.addProperty("STATUS", router.wifiOn ? "ON" : "OFF");
        info.addProperty("BroadcatsSSID_24G", "ON");
        if (router.dualBand) {
            info.addProperty("HAS5G", "1");
            info.addProperty("SSID_5G", router.ssid5g);
            info.addProperty("5GPassword", encode(router.wifiPassword5g));
            info.addProperty("STATUS_5G", router.wifi5gOn ? "ON" : "OFF");
            info.addProperty("BroadcatsSSID_5G", "ON");
        }
        info.addProperty("SmartConn", router.smartConn);
        info.addProperty("WIFISignalEnhancement", RouterDevicePages.settings().signal); // health saving's mode
        info.addProperty("speedStatus", "1");
        info.addProperty("deviceType", router.deviceType); // "repeater": an extender
        info.addProperty("devicelist", "ON");
        info.addProperty("LANIP", RouterDevicePages.settings().lanIp); // as LANIP.asp stored it
        info.addProperty("CHANNEL", RouterDevicePages.settings().channel24); // the channel setting's pages are there
        info.addProperty("CHANNEL5G", router.dualBand ? RouterDevicePages.settings().channel5 : "");
        info.addProperty("WIFITimeSwitch", "ON"); // Wi-Fi and guest network schedules (WIFITimeSwitch.asp)
        info.addProperty("WIFITimeSwitchVer", 1);
        info.addProperty("WISP", router.wisp ? 1 : 0); // joins an upstream Wi-Fi (RouterSystemPages: getOperationMode.asp)
        info.addProperty("GuestNetwork", "ON");
        info.addProperty("MACConfig", "ON");
        info.addProperty("whiteList", "ON");
        info.addProperty("whiteListVer", router.whiteListVer); // 2: the app's whitelist pages (getWhiteList.asp), 1: an older firmware's
        info.addProperty("OnlineReport", "ON");
        info.addProperty("OnlineReportVer", 1);
        info.addProperty("reListEnable", router.satellites.isEmpty() ? "OFF" : "ON");
        info.addProperty("timerReboot", "ON");
        info.addProperty("timerRebootVer", 1);
        info.addProperty("firmwareUpgrade", router.appUpgrade ? 1 : 0); // 1: takes firmware from the app (cgi-bin/luci/admin/app_upgrade, RouterSystemPages)
        info.addProperty("WIFIPowerSet", router.wifiPowerSet ? "ON" : "OFF"); // RouterSystemPages: WIFIPower.asp
        info.addProperty("WIFIPowerSetVer", 1);
        info.addProperty("lightOnOff", "ON"); // RouterSystemPages: lightOnOff.asp
        info.addProperty("sleepTimerSwitch", "ON"); // RouterSystemPages: sleepTimer.asp
        info.addProperty("storage", router.usbStorage ? 1 : 0); // 1: a USB disk port (RouterDiskPages)
        info.addProperty("dailyGain", router.dailyGain ? "ON" : "OFF");
        info.addProperty("dailyGainVer", 1);
        info.addProperty("gameSpeedChinacache", router.gameSpeed ? "ON" : "OFF");
        info.addProperty("gameSpeedChinacacheVer", 1);
        info.addProperty("sharedwifi", (Number) router.state.getOrDefault("sharedwifi", 0)); // RouterSharedPages: 2 where the firmware shares Wi-Fi
        return answer("retWlanInfo", info);
    }

    private static String setWifi(RouterStandIn router, Map<String, String> p) {
        if (p.containsKey("SSID")) {
            router.ssid = p.get("SSID");
        }
        if (p.containsKey("PASSWORD")) {
            router.wifiPassword = p.get("PASSWORD");
        }
        if (p.containsKey("STATUS")) {
            router.wifiOn = "ON".equals(p.get("STATUS"));
        }
        if (p.containsKey("SSID_5G")) {
            router.ssid5g = p.get("SSID_5G");
        }
        if (p.containsKey("PASSWORD_5G")) {
            router.wifiPassword5g = p.get("PASSWORD_5G");
        }
        if (p.containsKey("STATUS_5G")) {
            router.wifi5gOn = "ON".equals(p.get("STATUS_5G"));
        }
        if (p.containsKey("SmartConn")) {
            router.smartConn = p.get("SmartConn");
        }
        // An extender (RouterSystemPages: extendWifi STATUS ON) restarts with its new Wi-Fi; a router applies it at once.
        Object extend = router.state.get("system.extend");
        boolean extender = extend instanceof Map && "ON".equals(((Map<?, ?>) extend).get("STATUS"));
        if (extender) {
            reboot(router, 300);
        }
        return answer(router, "retWlansetresult", "Wlansetresult", "1", "ErrorCode", 0,
                "rebootTimeout", extender ? (REBOOT_SECONDS + 2) * 1000 : 0);
    }

    private static String loginStatus(RouterStandIn router) {
        JsonObject status = base(router);
        status.addProperty("LOGINSTATUS", router.loggedIn ? "1" : "0");
        status.addProperty("MAC", "00:00:00:00:00:00"); // the login status carries no MAC: the app reads parameterlist.asp's
        status.addProperty("MODEL", router.model);
        status.addProperty("USERNAME", router.adminName);
        status.addProperty("PASSWORD", encode(router.adminPassword));
        JsonObject root = new JsonObject();
        root.add("retLoginstatus", status); // alreadylogin.asp, read by LoginStatusModel
        root.add("retDevicestatus", status); // loginstatus.asp, read by LoginPermissionModel
        return root.toString();
    }

    private static JsonObject sysInfo(RouterStandIn router) {
        long up = 0;
        long down = 0;
        int wired = 0;
        int wireless = 0;
        for (RouterStandIn.Client client : router.clients) {
            if (client.online) {
                up += client.upRate;
                down += client.downRate;
                if ("0".equals(client.type)) {
                    wired++;
                } else {
                    wireless++;
                }
            }
        }
        JsonObject info = base(router);
        info.addProperty("MODEL", router.model);
        info.addProperty("MAC", router.mac);
        info.addProperty("HWVER", router.hwVersion);
        info.addProperty("SWVER", router.firmware);
        info.addProperty("UPTIME", String.valueOf(Math.max(0, (System.currentTimeMillis() - router.uptimeStart) / 1000)));
        info.addProperty("WANIP", router.wanIp);
        info.addProperty("LANIP", RouterDevicePages.settings().lanIp); // as LANIP.asp stored it (the phone still reaches the router at its gateway)
        info.addProperty("SSID", router.ssid);
        info.addProperty("SSID_5G", router.dualBand ? router.ssid5g : "");
        info.addProperty("UPRATE", String.valueOf(up));
        info.addProperty("DOWNRATE", String.valueOf(down));
        info.addProperty("CPULOAD", "12");
        info.addProperty("RAMLOAD", "35");
        info.addProperty("WireDevNum", String.valueOf(wired));
        info.addProperty("WirelessDevNum", String.valueOf(wireless));
        info.addProperty("NetworkOnline", router.wanLinked ? "1" : "0");
        info.addProperty("InternalModel", router.name);
        info.addProperty("SerialNumber", router.serialNumber);
        info.addProperty("operationMode", "router");
        return info;
    }

    private static JsonObject clients(RouterStandIn router, boolean withRates) {
        JsonArray list = new JsonArray();
        long up = 0;
        long down = 0;
        for (RouterStandIn.Client client : router.clients) {
            JsonObject item = new JsonObject();
            item.addProperty("HOSTNAME", client.name);
            item.addProperty("DeviceRename", client.rename);
            item.addProperty("MAC", client.mac);
            item.addProperty("IP", client.ip);
            item.addProperty("ONLINE", client.onlineSeconds());
            item.addProperty("ifType", client.type);
            item.addProperty("VENDOR", client.vendor);
            item.addProperty("brand", client.vendor);
            item.addProperty("BlockUser", client.blocked ? "1" : "0");
            item.addProperty("UpMax", client.upMax);
            item.addProperty("DownMax", client.downMax);
            if (withRates) {
                item.addProperty("upRate", String.valueOf(client.online ? client.upRate : 0));
                item.addProperty("downRate", String.valueOf(client.online ? client.downRate : 0));
            }
            if (client.online) {
                up += client.upRate;
                down += client.downRate;
            }
            list.add(item);
        }
        JsonObject info = base(router);
        info.addProperty("DeviceRenameMax", "32");
        if (withRates) {
            info.addProperty("txRate", String.valueOf(up));
            info.addProperty("rxRate", String.valueOf(down));
        }
        info.add("Clientlist", list);
        return info;
    }

    private static JsonObject whiteList(RouterStandIn router) {
        JsonArray white = new JsonArray();
        JsonArray blocked = new JsonArray();
        for (RouterStandIn.Client client : router.clients) {
            JsonObject item = new JsonObject();
            item.addProperty("hostname", client.name);
            item.addProperty("MAC", client.mac);
            item.addProperty("IP", client.ip);
            item.addProperty("ifType", client.type);
            item.addProperty("brand", client.vendor);
            item.addProperty("upMax", client.upMax);
            item.addProperty("downMax", client.downMax);
            item.addProperty("onlineTime", client.onlineSeconds());
            if (router.whiteList.contains(client.mac.toUpperCase())) {
                white.add(item);
            } else if (client.blocked) {
                blocked.add(item);
            }
        }
        JsonObject info = base(router);
        info.addProperty("whiteListEnable", router.whiteListEnable ? 1 : 0);
        info.add("whiteList", white);
        info.add("blockList", blocked);
        return info;
    }

    private static JsonObject satellites(RouterStandIn router) {
        JsonArray list = new JsonArray();
        for (RouterStandIn.Satellite satellite : router.satellites) {
            JsonObject item = new JsonObject();
            item.addProperty("ip", satellite.ip);
            item.addProperty("mac", satellite.mac);
            item.addProperty("connected", satellite.connected ? 1 : 0);
            item.addProperty("alias", encode(satellite.alias));
            item.addProperty("netmask", "255.255.255.0");
            item.addProperty("hwVer", router.hwVersion);
            item.addProperty("swVer", satellite.firmware != null ? satellite.firmware : router.firmware);
            item.addProperty("signal", satellite.signal);
            item.addProperty("model", router.model);
            list.add(item);
        }
        JsonObject info = base(router);
        info.add("reList", list);
        return info;
    }

    private static String onlineReport(RouterStandIn router, Map<String, String> p) {
        if ("set".equals(p.get("action"))) {
            router.onlineReport = "1".equals(p.get("report"));
            return answer(router, "retSetReportresult", "SetReportresult", 1, "report", router.onlineReport ? 1 : 0);
        }
        return answer(router, "retReportresult", "report", router.onlineReport ? 1 : 0);
    }

    private static String login(RouterStandIn router, Map<String, String> p) {
        String password = decode(p.get("password"));
        boolean ok = router.adminName.equals(p.get("username")) && router.adminPassword.equals(password);
        if (ok) {
            router.loggedIn = true;
        }
        return answer(router, "retLoginresult", "LOGINSTATUS", ok ? "1" : "0", "RESULT", ok ? "OK" : "FAIL");
    }

    private static String networkType(RouterStandIn router) {
        return answer(router, "retNetworkTypeInfo", "UserConn", 1, "NetworkType", router.wanType, "SpecialPPPOE", "0",
                "PPPOEUsername", router.pppoeUser, "PPPOEPassword", router.pppoePassword, "WanIp", router.wanIp,
                "WanSubnetMask", router.wanMask, "WanGateWay", router.wanGateway, "WanDns1", router.wanDns1,
                "WanDns2", router.wanDns2, "MTU", "1500");
    }

    /** Stores the WAN settings of a networktype.asp or QuickStart.asp set. */
    private static void storeWan(RouterStandIn router, Map<String, String> p) {
        String type = p.get("NetworkType");
        if (type == null) {
            return;
        }
        router.wanType = type;
        if ("PPPOE".equals(type)) {
            router.pppoeUser = p.getOrDefault("PPPOEUsername", "");
            router.pppoePassword = p.getOrDefault("PPPOEPassword", "");
        } else if ("STATIC".equals(type)) {
            router.wanIp = p.getOrDefault("WanIp", router.wanIp);
            router.wanMask = p.getOrDefault("WanSubnetMask", router.wanMask);
            router.wanGateway = p.getOrDefault("WanGateWay", router.wanGateway);
            router.wanDns1 = p.getOrDefault("WanDns1", "");
            router.wanDns2 = p.getOrDefault("WanDns2", "");
        }
    }

    private static String setNetworkType(RouterStandIn router, Map<String, String> p) {
        storeWan(router, p);
        return answer(router, "retNetworkTyperesult", "NetworkTyperesult", "1", "rebootTimeout", 0);
    }

    private static String quickStart(RouterStandIn router, Map<String, String> p) {
        storeWan(router, p);
        if (p.containsKey("SSID2.4G")) {
            router.ssid = p.get("SSID2.4G");
            router.wifiPassword = p.getOrDefault("Password2.4G", "");
        }
        if (p.containsKey("SSID5G")) {
            router.ssid5g = p.get("SSID5G");
            router.wifiPassword5g = p.getOrDefault("Password5G", "");
        }
        if (p.containsKey("SmartConn")) {
            router.smartConn = p.get("SmartConn");
        }
        router.firstLogin = false;
        reboot(router, 300); // it restarts with the new settings
        return answer(router, "retQuickStartresult", "QuickStart", "1", "ErrorCode", 0);
    }

    private static String admin(RouterStandIn router) {
        return answer(router, "retRouteAdminInfo", "RouterAdminName", router.adminName);
    }

    private static String setAdmin(RouterStandIn router, Map<String, String> p) {
        String old = decode(p.get("OldRouterAdminPassword"));
        // While it waits for its first configuration the router takes a password without the old one.
        boolean ok = router.firstLogin || router.adminPassword.equals(old);
        if (ok) {
            if (p.get("RouterAdminName") != null && !p.get("RouterAdminName").isEmpty()) {
                router.adminName = p.get("RouterAdminName");
            }
            router.adminPassword = decode(p.get("RouterAdminPassword"));
            router.loggedIn = true;
        }
        return answer(router, "retRouteAdminSetupresult", "RouteAdminSetupresult", ok ? "1" : "0", "ErrorCode", ok ? "0" : "1");
    }

    /** A text as Base64, as the app reads passwords and names. */
    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A Base64 field as the app sends passwords; "" for none. */
    static String decode(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(base64.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }
}
