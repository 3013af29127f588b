package com.quarinor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's device services (not part of the app): the family-device service
 * (routerapp.vendor.example/Service/App/getDevicesList|addDevices|modifyDevices|delDevices, the
 * devices an account marks as its family's on a router), and the checkup's cloud checks: the
 * account's bound routers (cloud.vendor.example/FX_Cloud_Encryption/device/devcList, as the router
 * cloud's stand-in holds them) and the caller's public address (routerapp.vendor.example/Service/App/getip).
 */
public final class DeviceServicesStandIn {

    /** The family devices, each as the app's FamilyDevice JSON plus its "id". */
    public static final List<JsonObject> FAMILY = new CopyOnWriteArrayList<>();
    /** Each request as "path?query body", in order. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger IDS = new AtomicInteger(100);
    /** The key of the bound-router answers (the app's CloudApi reads them with it). */
    private static final String LIST_KEY = "YOUR_RESPONSE_KEY";

    private DeviceServicesStandIn() {
    }

    static void register() {
        for (String path : new String[] {"getDevicesList", "addDevices", "modifyDevices", "delDevices"}) {
            StandIns.route(DeviceServicesStandIn::family, "routerapp.vendor.example", "/Service/App/" + path);
        }
        StandIns.route(DeviceServicesStandIn::publicIp, "routerapp.vendor.example", "/Service/App/getip");
        StandIns.route(DeviceServicesStandIn::boundRouters, "cloud.vendor.example", "/FX_Cloud_Encryption/device/devcList");
    }

    private static void family(HttpExchange exchange) throws IOException {
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        RECEIVED.add(path + "?" + exchange.getRequestURI().getRawQuery() + " " + body);
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "0");
        if (path.endsWith("getDevicesList")) {
            Map<String, String> query = Http.parse(exchange.getRequestURI().getRawQuery());
            JsonArray list = new JsonArray();
            for (JsonObject device : FAMILY) {
                if (same(device, "uid", query.get("uid")) && same(device, "mac", query.get("mac"))) {
                    list.add(device);
                }
            }
            answer.add("list", list);
        } else if (path.endsWith("delDevices")) {
            String ids = new JsonParser().parse(body).getAsJsonObject().get("devicesIdList").getAsString();
            for (String id : ids.split(",")) {
                FAMILY.removeIf(device -> device.get("id").getAsString().equals(id.trim()));
            }
        } else {
            boolean add = path.endsWith("addDevices");
            for (JsonElement element : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("devicesList")) {
                JsonObject device = element.getAsJsonObject();
                if (add) {
                    // One entry per account, router and device: a second add replaces the first.
                    FAMILY.removeIf(old -> same(old, "uid", text(device, "uid")) && same(old, "mac", text(device, "mac"))
                            && same(old, "deviceIdentity", text(device, "deviceIdentity")));
                    device.addProperty("id", String.valueOf(IDS.incrementAndGet()));
                    FAMILY.add(device);
                } else {
                    for (JsonObject old : FAMILY) {
                        if (old.get("id").getAsString().equals(text(device, "id"))) {
                            for (Map.Entry<String, JsonElement> field : device.entrySet()) {
                                old.add(field.getKey(), field.getValue());
                            }
                        }
                    }
                }
            }
        }
        Http.json(exchange, answer.toString());
    }

    private static void publicIp(HttpExchange exchange) throws IOException {
        RECEIVED.add(exchange.getRequestURI().getPath());
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", 0);
        answer.addProperty("cIp", exchange.getRemoteAddress().getAddress().getHostAddress());
        Http.json(exchange, answer.toString());
    }

    private static void boundRouters(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange, Http.body(exchange));
        String content = params.get("content");
        if (content != null) { // GsonUtils.buildParamString(true, ...): Base64 of the query
            params.putAll(Http.parse(new String(Base64.getMimeDecoder().decode(content.replace(' ', '+')), StandardCharsets.UTF_8)));
        }
        RECEIVED.add(exchange.getRequestURI().getPath() + "?" + params);
        // The routers bound to this account, as the router cloud's stand-in holds them.
        AccountStandIn.Account account = AccountStandIn.get().accounts.get(String.valueOf(params.get("loginAccount")));
        JsonArray list = new JsonArray();
        for (RouterCloudStandIn.Device device : RouterCloudStandIn.DEVICES.values()) {
            if (account != null && device.uids.contains(account.uid)) {
                JsonObject router = new JsonObject();
                router.addProperty("MacAdd", device.mac);
                router.addProperty("devcTyp", device.model);
                router.addProperty("deviceName", device.name);
                router.addProperty("online", RouterStandIn.get().isUp() ? "1" : "0");
                list.add(router);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("retState", "1");
        info.addProperty("ifSuport", "1");
        info.addProperty("loginSta", "1");
        info.add("ModList", list);
        JsonObject answer = new JsonObject();
        answer.add("deviceList", info);
        try {
            byte[] key = new byte[16];
            byte[] given = LIST_KEY.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, key, 0, Math.min(16, given.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            Http.send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(
                    cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static boolean same(JsonObject object, String key, String value) {
        return value != null && value.equalsIgnoreCase(text(object, key));
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
