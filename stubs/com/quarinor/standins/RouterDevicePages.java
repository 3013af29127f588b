package com.quarinor.standins;

import static com.quarinor.standins.RouterHomePages.answer;
import static com.quarinor.standins.RouterHomePages.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Router stand-in pages (not part of the app): devices, parental control, Wi-Fi, guest, checkup and
 * the router's settings. The client pages (MACConfig, macfilter, DeviceRename) change
 * {@link RouterStandIn}'s clients; the rest keep their settings in {@link Settings}, stored in the
 * router's state under "devices". Each answers in the form of the app's router models (a JSON object
 * under the model's firstKey, "1" for a result that took).
 */
public final class RouterDevicePages {

    /** One time rule: a Wi-Fi-off window (powersave) or a device's internet window (accesspolicy). */
    public static final class Rule {
        public final String num;
        public volatile String mac;
        /** Seven "0"/"1" flags, Monday first. */
        public volatile String day;
        /** "HHMM". */
        public volatile String start;
        public volatile String end;
        public volatile String wlan;

        public Rule(String num, Map<String, String> p) {
            this.num = num;
            update(p);
        }

        void update(Map<String, String> p) {
            mac = p.getOrDefault("MAC", mac);
            day = p.getOrDefault("Day", day);
            start = p.getOrDefault("StartTime", start);
            end = p.getOrDefault("EndTime", end);
            wlan = p.getOrDefault("Wlanstatus", wlan);
        }
    }

    /** The settings these pages keep. */
    public static final class Settings {
        public volatile boolean guestOn;
        public volatile String guestSsid = RouterStandIn.SSID + "_Guest";
        /** Plain text ("" for an open guest network). */
        public volatile String guestPassword = "";
        public volatile String signal = "OFF";
        public final List<Rule> powersave = new CopyOnWriteArrayList<>();
        public volatile boolean accessPolicyOn = true;
        public final List<Rule> accessPolicy = new CopyOnWriteArrayList<>();
        /** How many devices its parental control can hold rules for. */
        public volatile int parentCtrlDevMax = 10;
        public volatile String lanIp = RouterStandIn.GATEWAY;
        /** Current channels, "0" for automatic. */
        public volatile String channel24 = "0";
        public volatile String channel5 = "0";
        /** MACs of the devices whose ports were opened (OpenPorts.asp). */
        public final List<String> openPorts = new CopyOnWriteArrayList<>();
        public volatile boolean remoteManage;
        public volatile boolean ntpSynced = true;
        /** When the admin password last changed (ms), as the router noticed it. */
        public volatile long adminPasswordTime = System.currentTimeMillis() - 86_400_000L;
        volatile String adminPasswordSeen;
        int nextNum = 1;
    }

    private RouterDevicePages() {
    }

    public static Settings settings() {
        return (Settings) RouterStandIn.get().state.computeIfAbsent("devices", key -> new Settings());
    }

    static void register(RouterStandIn router) {
        router.page("MACConfig.asp", p -> macConfig(router, p));
        router.page("macfilter.asp", p -> macFilter(router, p));
        router.page("DeviceRename.asp", p -> {
            RouterStandIn.Client client = router.client(p.get("MAC"));
            if (client != null) {
                client.rename = p.getOrDefault("DeviceRename", "");
            }
            return result(router, "DeviceRenameresult", client != null);
        });
        router.page("accesspolicy.asp", p -> accessPolicy(router, p));
        router.page("powersave.asp", p -> powersave(router, p));
        router.page("WIFISignalEnhancement.asp", p -> {
            settings().signal = "ON".equals(p.get("WIFISignalEnhancement")) ? "ON" : "OFF";
            JsonObject result = base(router);
            result.addProperty("WIFISignalEnhancementResult", "1");
            return answer("retWIFISignalEnhancementSetResult", result);
        });
        router.page("GuestNetwork.asp", p -> guest(router, p));
        router.page("LANIP.asp", p -> {
            String ip = p.getOrDefault("LANIP", "");
            boolean ok = ip.matches("(\\d{1,3}\\.){3}\\d{1,3}");
            if (ok) {
                settings().lanIp = ip;
            }
            JsonObject result = base(router);
            result.addProperty("LANIPresult", ok ? "1" : "0");
            result.addProperty("RebootTimeout", 0);
            return answer("retLANIPresult", result);
        });
        router.page("wirelesschannelsetup.asp", p -> channel(router, p));
        router.page("WanLinkCheck.asp", p -> {
            JsonObject info = base(router);
            info.addProperty("WanLink", router.wanLinked ? "1" : "0");
            return answer("retWanLinkCheckinfo", info);
        });
        router.page("RouterPasswordCheck.asp", p -> {
            Settings s = settings();
            if (!router.adminPassword.equals(s.adminPasswordSeen)) {
                if (s.adminPasswordSeen != null) {
                    s.adminPasswordTime = System.currentTimeMillis();
                }
                s.adminPasswordSeen = router.adminPassword;
            }
            JsonObject info = base(router);
            info.addProperty("RouterSecurity", strength(router.adminPassword));
            info.addProperty("RouterPasswordTime", String.valueOf(s.adminPasswordTime));
            return answer("retRouterPasswordCheckinfo", info);
        });
        router.page("WifiPasswordCheck.asp", p -> {
            JsonObject info = base(router);
            info.addProperty("24GWIFISecurity", strength(router.wifiPassword));
            if (router.dualBand) {
                info.addProperty("5GWIFISecurity", strength(router.wifiPassword5g));
            }
            return answer("retWifiPasswordCheckinfo", info);
        });
        router.page("InternetCheck.asp", p -> {
            boolean up = router.wanLinked && router.wanIp != null && !router.wanIp.isEmpty();
            JsonObject info = base(router);
            info.addProperty("PingQQ", up ? "1" : "0");
            info.addProperty("NetworkType", "PPPOE".equals(router.wanType) ? "1" : "STATIC".equals(router.wanType) ? "2" : "0");
            info.addProperty("WanIp", up ? "1" : "0");
            info.addProperty("ErrorCode", up ? "" : "0");
            info.addProperty("PingWan", up ? "1" : "0");
            info.addProperty("DNS", up ? "1" : "0");
            info.addProperty("urlAnalysis", up ? 1 : 0);
            info.addProperty("surfRate", up ? 1 : 0);
            return answer("retInternetCheckinfo", info);
        });
        router.page("WIFICheck.asp", p -> {
            int on24 = 0;
            int on5 = 0;
            for (RouterStandIn.Client client : router.clients) {
                if (client.online && "1".equals(client.type)) {
                    on24++;
                } else if (client.online && "2".equals(client.type)) {
                    on5++;
                }
            }
            JsonObject info = base(router);
            info.addProperty("24GLink", router.wifiOn ? 1 : 0);
            info.addProperty("5GLink", router.dualBand && router.wifi5gOn ? 1 : 0);
            info.addProperty("24GCrowded", on24 > 20 ? 1 : 0);
            info.addProperty("5GCrowded", on5 > 20 ? 1 : 0);
            info.addProperty("24GDeviceNum", on24);
            info.addProperty("5GDeviceNum", on5);
            info.addProperty("WIFIPowerLevel", 2);
            info.addProperty("smartConnStatus", "ON".equals(router.smartConn) ? 1 : 0);
            return answer("retWIFICheckinfo", info);
        });
        router.page("SecurityStatus.asp", p -> {
            JsonObject info = base(router);
            info.addProperty("remoteManageStatus", settings().remoteManage ? 1 : 0);
            info.addProperty("portForwardStatus", settings().openPorts.isEmpty() ? 0 : 1);
            info.addProperty("DMZStatus", 0);
            info.addProperty("UPnPStatus", 0);
            info.addProperty("firewallStatus", 1);
            return answer("retSecurityStatusInfo", info);
        });
        router.page("NtpSyn.asp", p -> {
            JsonObject info = base(router);
            info.addProperty("NtpStatus", settings().ntpSynced ? 1 : 0);
            return answer("retNtpSynStatus", info);
        });
        router.page("OpenPorts.asp", p -> {
            String mac = p.getOrDefault("MAC", "");
            settings().openPorts.remove(mac);
            if ("ON".equals(p.get("OpenPorts"))) {
                settings().openPorts.add(mac);
            }
            return result(router, "OpenPortsresult", true);
        });
    }

    /** "1" weak, "2" fair, "3" strong: by length and the kinds of characters used. */
    static String strength(String password) {
        if (password == null || password.length() < 8) {
            return "1";
        }
        int kinds = 0;
        for (String kind : new String[] {".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
            kinds += password.matches(kind) ? 1 : 0;
        }
        return kinds >= 3 ? "3" : kinds == 2 ? "2" : "1";
    }

    /** An answer {"ret" + key: {key: "1"|"0"}}. */
    private static String result(RouterStandIn router, String key, boolean ok) {
        JsonObject result = base(router);
        result.addProperty(key, ok ? "1" : "0");
        return answer("ret" + key, result);
    }

    /** MACConfig.asp: a client's name, rate limits and block flag (BlockUser "1" blocks it). */
    private static String macConfig(RouterStandIn router, Map<String, String> p) {
        RouterStandIn.Client client = router.client(p.get("MAC"));
        if (client != null) {
            if (p.containsKey("DeviceRename")) {
                client.rename = p.get("DeviceRename");
            }
            if (p.containsKey("DownMax")) {
                client.downMax = "null".equals(p.get("DownMax")) ? "" : p.get("DownMax");
            }
            if (p.containsKey("UpMax")) {
                client.upMax = p.get("UpMax");
            }
            if (p.containsKey("BlockUser")) {
                client.blocked = "1".equals(p.get("BlockUser"));
            }
        }
        return result(router, "MACConfigresult", client != null);
    }

    /** macfilter.asp: the older block list (ACTION ADD / DELETE). */
    private static String macFilter(RouterStandIn router, Map<String, String> p) {
        RouterStandIn.Client client = router.client(p.get("MACADDR"));
        boolean add = "ADD".equalsIgnoreCase(p.get("ACTION"));
        if (client != null) {
            client.blocked = add;
        }
        return result(router, add ? "Blockaddresult" : "Blockdelresult", client != null);
    }

    private static String accessPolicy(RouterStandIn router, Map<String, String> p) {
        Settings s = settings();
        String action = p.getOrDefault("action", "get");
        if ("get".equals(action)) {
            JsonArray list = new JsonArray();
            for (Rule rule : s.accessPolicy) {
                JsonObject item = rule(rule);
                item.addProperty("MAC", rule.mac);
                RouterStandIn.Client client = router.client(rule.mac);
                item.addProperty("deviceName", client == null ? "" : client.rename.isEmpty() ? client.name : client.rename);
                list.add(item);
            }
            JsonObject info = base(router);
            info.addProperty("AccessPolicyStatus", s.accessPolicyOn ? "1" : "0");
            info.addProperty("parentCtrlDevNum", s.parentCtrlDevMax); // the router's capacity, which the app checks against
            info.add("AccessPolicylist", list);
            return answer("retAccessPolicyinfo", info);
        }
        if ("add".equals(action)) {
            s.accessPolicy.add(new Rule(String.valueOf(s.nextNum++), p));
            return result(router, "AccessPolicyAddresult", true);
        }
        if ("del".equals(action)) {
            boolean ok = true;
            for (String num : p.getOrDefault("Num", "").split("\\|")) {
                ok &= remove(s.accessPolicy, num);
            }
            return result(router, "AccessPolicyDelresult", ok);
        }
        if (p.containsKey("AccessPolicyStatus")) {
            s.accessPolicyOn = "1".equals(p.get("AccessPolicyStatus")) || "true".equals(p.get("AccessPolicyStatus"));
            return result(router, "AccessPolicySetresult", true);
        }
        Rule rule = find(s.accessPolicy, p.get("Num"));
        if (rule != null) {
            rule.update(p);
        }
        return result(router, "AccessPolicySetresult", rule != null);
    }

    private static String powersave(RouterStandIn router, Map<String, String> p) {
        Settings s = settings();
        String action = p.getOrDefault("action", "get");
        if ("get".equals(action)) {
            JsonArray list = new JsonArray();
            for (Rule rule : s.powersave) {
                JsonObject item = rule(rule);
                item.addProperty("Wlanstatus", rule.wlan);
                list.add(item);
            }
            JsonObject info = base(router);
            info.add("Powersavelist", list);
            return answer("retPowersave", info);
        }
        if ("add".equals(action)) {
            s.powersave.add(new Rule(String.valueOf(s.nextNum++), p));
            return result(router, "PowerSaveAddresult", true);
        }
        if ("del".equals(action)) {
            boolean ok = true;
            for (String num : p.getOrDefault("Num", "").split("\\|")) {
                ok &= remove(s.powersave, num);
            }
            return result(router, "PowerSaveDelresult", ok);
        }
        Rule rule = find(s.powersave, p.get("Num"));
        if (rule != null) {
            rule.update(p);
        }
        return result(router, "PowerSaveSetresult", rule != null);
    }

    private static JsonObject rule(Rule rule) {
        JsonObject item = new JsonObject();
        item.addProperty("Num", rule.num);
        item.addProperty("Day", rule.day);
        item.addProperty("StartTime", rule.start);
        item.addProperty("EndTime", rule.end);
        return item;
    }

    private static Rule find(List<Rule> rules, String num) {
        for (Rule rule : rules) {
            if (rule.num.equals(num)) {
                return rule;
            }
        }
        return null;
    }

    private static boolean remove(List<Rule> rules, String num) {
        Rule rule = find(rules, num);
        return rule != null && rules.remove(rule);
    }

    private static String guest(RouterStandIn router, Map<String, String> p) {
        Settings s = settings();
        if ("set".equals(p.get("action"))) {
            String ssid = p.getOrDefault("SSID", s.guestSsid);
            boolean ok = !ssid.isEmpty() && ssid.getBytes(StandardCharsets.UTF_8).length == ssid.length();
            if (ok) {
                s.guestOn = "ON".equals(p.get("STATUS"));
                s.guestSsid = ssid;
                s.guestPassword = p.getOrDefault("PASSWORD", s.guestPassword);
            }
            JsonObject result = base(router);
            result.addProperty("GuestNetworkresult", ok ? 1 : 0);
            result.addProperty("ErrorCode", ok ? 0 : 101);
            result.addProperty("rebootTimeout", 0);
            return answer("retGuestNetworkresult", result);
        }
        JsonObject info = base(router);
        info.addProperty("STATUS", s.guestOn ? 1 : 0);
        info.addProperty("SSID", s.guestSsid);
        info.addProperty("PASSWORD", Base64.getEncoder().encodeToString(s.guestPassword.getBytes(StandardCharsets.UTF_8)));
        return answer("retGuestNetworkInfo", info);
    }

    private static String channel(RouterStandIn router, Map<String, String> p) {
        Settings s = settings();
        if ("set".equals(p.get("action"))) {
            s.channel24 = p.getOrDefault("CHANNEL", s.channel24);
            s.channel5 = p.getOrDefault("INIC_CHANNEL", s.channel5);
            JsonObject result = base(router);
            result.addProperty("WlessChresult", 1);
            result.addProperty("rebootTimeout", 0);
            return answer("retWlessChresult", result);
        }
        JsonObject info = base(router);
        info.addProperty("STATUS", router.wifiOn ? "ON" : "OFF");
        info.addProperty("CHANNEL", s.channel24);
        info.addProperty("CHANNEL_SU", "0,1,2,3,4,5,6,7,8,9,10,11,12,13");
        if (router.dualBand) {
            info.addProperty("STATUS_5G", router.wifi5gOn ? "ON" : "OFF");
            info.addProperty("INIC_CHANNEL", s.channel5);
            info.addProperty("INIC_CHANNEL_SU", "0,36,40,44,48,149,153,157,161,165");
        }
        info.addProperty("channelSetEnable", "enable");
        return answer("retWlessChInfo", info);
    }
}
