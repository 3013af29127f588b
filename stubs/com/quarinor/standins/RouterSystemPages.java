package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Router stand-in pages (not part of the app): reboot and reset, schedules, light, whitelist, extend, satellites, firmware, diagnosis.
 * Each settings group keeps its values in {@link RouterStandIn#state} under "system.{group}" (a map of
 * the page's own field names); a set page stores what it is sent and the get page answers from it.
 * A factory reset ({@code loaddefault.asp}) restores the core's defaults and clears the whole state, so
 * every group starts again from its defaults. The whitelist, satellite names and firmware version are
 * the core's fields (RouterStandIn).
 */
public final class RouterSystemPages {

    /** How long a reset or a firmware write keeps the router off the air. */
    public static final long RESTART_MILLIS = 3000;

    private RouterSystemPages() {
    }

    static void register(RouterStandIn router) {
        router.page("loaddefault.asp", p -> {
            router.state.clear();
            router.restoreDefaults();
            router.goDown(RESTART_MILLIS);
            return answer("retRestoreresult", "Restoreresult", "1", "rebootTimeout", RESTART_MILLIS); // ms, as reboot.asp
        });
        router.page("UpdateCheck.asp", p -> {
            group(router, "updateCheck").put("UpdateCheckRequest", p.getOrDefault("UpdateCheckRequest", "0"));
            return answer("retUpdateCheckinfo", "UpdateCheck", "1");
        });
        settings(router, "timerreboot.asp", "timerreboot", "retRebootInfo", "retRebootresult", "TimeRebootResult",
                "rebootEnable", "0", "rebootHour", "3", "rebootMinute", "0");
        settings(router, "WIFIPower.asp", "WIFIPower", "retWIFIPowerInfo", "retWIFIPowerResult", "WIFIPowerResult",
                "WIFIPowerNum", "3", "WIFIPowerLevel", "2", "reboot_enable", "0");
        settings(router, "lightOnOff.asp", "light", "retlightOnOffInfo", "retlightOnOffResult", "lightOnOffResult",
                "lightOnOff", "1");
        settings(router, "sleepTimer.asp", "sleepTimer", "retSleepTimerInfo", "retSleepTimerResult", "sleepTimerResult",
                "sleepTimerEnable", "0", "startSleepHour", "23", "startSleepMinute", "0", "stopSleepHour", "7",
                "stopSleepMinute", "0");
        router.page("WIFITimeSwitch.asp", p -> {
            // One schedule per TimeSwitchType (the main Wi-Fi and the guest network keep their own).
            Map<String, String> values = group(router, "WIFITimeSwitch." + p.getOrDefault("TimeSwitchType", ""),
                    "TimeSwitchEnable", "0", "OffTimeHour", "23", "OffTimeMinute", "0", "OnTimeHour", "7", "OnTimeMinute", "0");
            return getOrSet(p, values, "retWIFITimeSwitchInfo", "retWIFITimeSwitchResult", "WIFITimeSwitchResult");
        });
        router.page("SonRouterRenameSet.asp", p -> {
            String alias = new String(java.util.Base64.getDecoder().decode(p.getOrDefault("alias", "").trim().replace(' ', '+')),
                    java.nio.charset.StandardCharsets.UTF_8);
            for (RouterStandIn.Satellite satellite : router.satellites) {
                if (satellite.mac.equalsIgnoreCase(p.getOrDefault("mac", ""))) {
                    satellite.alias = alias;
                    return answer("retSetReAliasResult", "setResult", 1);
                }
            }
            return answer("retSetReAliasResult", "setResult", 0);
        });
        whiteList(router);
        extend(router);
        router.page("updatefirmware.asp", p -> answer("retUpdatefirmwareresult", "Updatefirmwareresult", "1"));
        FirmwareUpload upload = new FirmwareUpload(router);
        StandIns.route(upload, RouterStandIn.GATEWAY, "/cgi-bin/luci/admin/app_upgrade/");
    }

    /** The settings group's values, made from its defaults when it is first read (and after a reset). */
    public static Map<String, String> group(RouterStandIn router, String name, String... defaults) {
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) router.state.computeIfAbsent("system." + name, k -> {
            Map<String, String> made = new ConcurrentHashMap<>();
            for (int i = 0; i + 1 < defaults.length; i += 2) {
                made.put(defaults[i], defaults[i + 1]);
            }
            return made;
        });
        return values;
    }

    private static void settings(RouterStandIn router, String page, String name, String getKey, String setKey,
                                 String resultField, String... defaults) {
        router.page(page, p -> getOrSet(p, group(router, name, defaults), getKey, setKey, resultField));
    }

    /** action=get answers the stored values; action=set stores the fields it is sent. */
    private static String getOrSet(Map<String, String> p, Map<String, String> values, String getKey, String setKey,
                                   String resultField) {
        if ("set".equals(p.get("action"))) {
            Map<String, String> given = new java.util.HashMap<>(p);
            if (given.containsKey("OnOff")) { // lightOnOff.asp names its field otherwise on set
                given.put("lightOnOff", given.remove("OnOff"));
            }
            for (Map.Entry<String, String> e : given.entrySet()) {
                if (!"action".equals(e.getKey()) && e.getValue() != null) {
                    values.put(e.getKey(), e.getValue());
                }
            }
            return answer(setKey, resultField, 1);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("ALREADYLOGIN", 1);
        values.forEach((k, v) -> bean.add(k, value(v)));
        JsonObject root = new JsonObject();
        root.add(getKey, bean);
        return root.toString();
    }

    /** {"key":{"ALREADYLOGIN":1, field: value, ...}} */
    static String answer(String key, Object... fields) {
        JsonObject bean = new JsonObject();
        bean.addProperty("ALREADYLOGIN", 1);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            bean.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        }
        JsonObject root = new JsonObject();
        root.add(key, bean);
        return root.toString();
    }

    private static JsonElement value(String v) {
        return v.matches("-?\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(v)) : new JsonPrimitive(v);
    }

    // ---- access whitelist (getWhiteList.asp, the read side, is the core's: whiteListEnable, whiteList, blocked clients) ----

    private static void whiteList(RouterStandIn router) {
        router.page("enableWhiteList.asp", p -> {
            router.whiteListEnable = "1".equals(p.get("enable"));
            router.whiteList.addAll(macs(p)); // the devices chosen when it is turned on are listed with it
            return answer("retWhiteListResult", "whiteListResult", 1);
        });
        router.page("setWhiteList.asp", p -> {
            String mac = p.getOrDefault("MAC", "").toUpperCase();
            if ("1".equals(p.get("remove"))) {
                router.whiteList.remove(mac);
            } else {
                router.whiteList.add(mac);
                RouterStandIn.Client client = router.client(mac);
                if (client != null) {
                    client.upMax = p.getOrDefault("upMax", "");
                    client.downMax = p.getOrDefault("downMax", "");
                }
            }
            return answer("retSetWhiteListResult", "setWhiteListResult", 1);
        });
        router.page("opWhiteList.asp", p -> {
            for (String mac : macs(p)) {
                if ("1".equals(p.get("add_del"))) {
                    router.whiteList.add(mac);
                    RouterStandIn.Client client = router.client(mac);
                    if (client != null) {
                        client.blocked = false;
                    }
                } else {
                    router.whiteList.remove(mac);
                }
            }
            return answer("retOpWhiteListResult", "opWhiteListResult", 1);
        });
        router.page("clearBlockList.asp", p -> {
            for (RouterStandIn.Client client : router.clients) {
                if (!router.whiteList.contains(client.mac.toUpperCase())) {
                    client.blocked = false;
                }
            }
            return answer("retClearBlockListResult", "clearBlockListResult", 1);
        });
    }

    /** The MACs of a request's MAC field (one, or several as "A|B|"), upper case. */
    private static List<String> macs(Map<String, String> p) {
        List<String> macs = new java.util.ArrayList<>();
        for (String mac : p.getOrDefault("MAC", "").split("\\|")) {
            if (!mac.trim().isEmpty()) {
                macs.add(mac.trim().toUpperCase());
            }
        }
        return macs;
    }

    // ---- wireless extend (the router as a WISP client) and the extender (repeater) ----

    /** The access points around the router, as its scan sees them: ssid, bssid, channel, security, signal. */
    public static final String[][] NEIGHBOURS = {
            {"Upstairs-AP", "02:AA:BB:CC:00:01", "6", "wpa2psk", "80"},
            {"Cafe-Open", "02:AA:BB:CC:00:02", "11", "noEncryp", "45"},
    };

    private static void extend(RouterStandIn router) {
        router.page("getOperationMode.asp", p -> {
            Map<String, String> mode = group(router, "operationMode", "operationMode", "normal");
            JsonObject root = new JsonObject();
            root.addProperty("errCode", 0);
            root.addProperty("operationMode", mode.get("operationMode"));
            if ("wisp".equals(mode.get("operationMode")) && mode.containsKey("ssid")) {
                JsonObject wisp = new JsonObject();
                for (String k : new String[]{"connType", "bssid", "securityMode", "encryptAlgo"}) {
                    wisp.addProperty(k, mode.getOrDefault(k, ""));
                }
                wisp.addProperty("ssid", java.util.Base64.getEncoder().encodeToString(mode.get("ssid").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                wisp.addProperty("channel", Integer.parseInt(mode.getOrDefault("channel", "0")));
                wisp.addProperty("connected", 1);
                root.add("wispObject", wisp);
            }
            return root.toString();
        });
        router.page("scanApList.asp", p -> {
            JsonObject root = new JsonObject();
            root.addProperty("errCode", 0);
            root.addProperty("waitTimeout", 0);
            root.add("apList", scan());
            return root.toString();
        });
        router.page("switchOperationMode.asp", p -> {
            Map<String, String> mode = group(router, "operationMode", "operationMode", "normal");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!"action".equals(e.getKey())) { // the app URL-encodes the SSID and password once more
                    mode.put(e.getKey(), java.net.URLDecoder.decode(e.getValue(), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            RouterHomePages.reboot(router, 300); // it restarts in its new mode
            JsonObject root = new JsonObject();
            root.addProperty("errCode", 0);
            root.addProperty("waitTimeout", (RouterHomePages.REBOOT_SECONDS + 2) * 1000); // ms the app waits before it looks for the router
            return root.toString();
        });
        router.page("getExtendOperationMode.asp", p -> {
            Map<String, String> ext = group(router, "extend", "STATUS", "OFF");
            JsonObject root = new JsonObject();
            root.addProperty("errCode", 0);
            root.addProperty("operationMode", "repeater");
            JsonArray roots = new JsonArray();
            if (ext.containsKey("rootApSSID")) {
                JsonObject ap = new JsonObject();
                ap.addProperty("connected", "ON".equals(ext.get("STATUS")) ? 1 : 0);
                ap.addProperty("connType", "2.4G");
                ap.addProperty("ssid", ext.get("rootApSSID"));
                ap.addProperty("bssid", ext.getOrDefault("rootApBSSID", ""));
                ap.addProperty("channel", 6);
                ap.addProperty("securityMode", ext.getOrDefault("rootApSecurityMode", ""));
                roots.add(ap);
            }
            root.add("rootApList", roots);
            return root.toString();
        });
        router.page("extendWifi.asp", p -> {
            Map<String, String> ext = group(router, "extend", "STATUS", "OFF");
            if ("set".equals(p.get("action"))) {
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!"action".equals(e.getKey())) {
                        ext.put(e.getKey(), e.getValue());
                    }
                }
                return answer("retwifiExtendResult", "errCode", 0);
            }
            JsonObject root = new JsonObject(); // ExtendWifiGetModel: the upstream Wi-Fi of each band
            root.addProperty("errCode", 0);
            JsonArray roots = new JsonArray();
            for (String band : new String[]{"", "_5G"}) {
                if (ext.containsKey("rootApSSID" + band)) {
                    JsonObject ap = new JsonObject();
                    ap.addProperty("connType", band.isEmpty() ? "2.4g" : "5g");
                    ap.addProperty("STATUS", ext.getOrDefault("STATUS" + band, "OFF"));
                    ap.addProperty("connected", 1);
                    ap.addProperty("ssid", java.util.Base64.getEncoder().encodeToString(
                            ext.get("rootApSSID" + band).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                    ap.addProperty("bssid", ext.getOrDefault("rootApBSSID" + band, ""));
                    ap.addProperty("rssiPercent", 80);
                    roots.add(ap);
                }
            }
            root.add("rootApList", roots);
            return root.toString();
        });
        router.page("extendWifiStatus.asp", p -> {
            Map<String, String> ext = group(router, "extend", "STATUS", "OFF");
            return answer("retExtendStatusInfo", "extendStatus", "ON".equals(ext.get("STATUS")) ? 1 : 0);
        });
    }

    private static JsonArray scan() {
        JsonArray list = new JsonArray();
        for (String[] n : NEIGHBOURS) {
            JsonObject ap = new JsonObject();
            ap.addProperty("connType", "2.4g");
            ap.addProperty("ssid", java.util.Base64.getEncoder().encodeToString(n[0].getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            ap.addProperty("bssid", n[1]);
            ap.addProperty("channel", Integer.parseInt(n[2]));
            ap.addProperty("securityMode", n[3]);
            ap.addProperty("encryptAlgo", "noEncryp".equals(n[3]) ? "" : "aes");
            ap.addProperty("rssiPercent", Integer.parseInt(n[4]));
            ap.addProperty("signalLevel", Integer.parseInt(n[4]) / 25);
            list.add(ap);
        }
        return list;
    }

    // ---- firmware upload and write (cgi-bin/luci/admin/app_upgrade/upload, .../upgrade) ----

    /** The versions of the images uploaded, in order, for a test to read. */
    public static final List<String> UPLOADS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The value of a multipart form's text part, or "". */
    static String part(byte[] body, String name) {
        String text = new String(body, 0, Math.min(body.length, 4096), java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
        return start < 0 ? "" : text.substring(start + 4, text.indexOf("\r\n", start + 4)).trim();
    }

    /** The firmware pages: the upload takes the image (multipart "image"), the upgrade writes it and restarts. */
    public static final class FirmwareUpload implements com.sun.net.httpserver.HttpHandler {
        private final RouterStandIn router;

        FirmwareUpload(RouterStandIn router) {
            this.router = router;
        }

        @Override
        public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
            if (!router.isUp()) {
                throw new java.io.IOException("router is rebooting");
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body = Http.body(exchange);
            router.received.add(path.substring(1) + "?" + body.length + " bytes");
            Map<String, String> image = group(router, "firmwareImage");
            if (path.endsWith("/upload")) {
                String version = MaintenanceStandIn.versionOf(body);
                if (version == null) {
                    Http.json(exchange, "{\"err_code\":2,\"err_msg\":\"not a firmware image\"}");
                    return;
                }
                image.put("version", version);
                image.put("size", String.valueOf(body.length));
                image.put("mac", part(body, "mac")); // a satellite's MAC when the image is for it
                UPLOADS.add(version);
                Http.json(exchange, "{\"err_code\":0,\"err_msg\":\"\"}");
            } else if (path.endsWith("/upgrade") && image.containsKey("version")) {
                String mac = Http.params(exchange, body).getOrDefault("mac", "");
                RouterStandIn.Satellite satellite = null;
                for (RouterStandIn.Satellite s : router.satellites) {
                    satellite = s.mac.equalsIgnoreCase(mac) && mac.equalsIgnoreCase(image.get("mac")) ? s : satellite;
                }
                if (satellite != null) { // the satellite writes it and restarts; the main router stays up
                    satellite.firmware = image.remove("version");
                    Http.json(exchange, "{\"err_code\":0,\"wait_time\":" + RESTART_MILLIS / 1000 + ",\"err_msg\":\"\"}");
                    return;
                }
                MaintenanceStandIn.installed(router, image.remove("version"));
                Http.json(exchange, "{\"err_code\":0,\"wait_time\":" + RESTART_MILLIS / 1000 + ",\"err_msg\":\"\"}");
                router.goDown(RESTART_MILLIS);
            } else {
                Http.json(exchange, "{\"err_code\":1,\"wait_time\":0,\"err_msg\":\"no image uploaded\"}");
            }
        }
    }
}
