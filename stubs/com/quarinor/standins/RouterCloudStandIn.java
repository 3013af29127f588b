package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the router cloud (not part of the app): https://routercloud.example/routerappservicev1/routerapp/
 * device (list, bind, rename), device/bindaccount, device/bindstate, device/unbindaccount,
 * unbinddevice, accountlogin/terminalinfo, and device/command, the relay that forwards a page to the
 * router stand-in (http://127.0.0.1/{page}?{query}) and returns its answer, Base64 as the app reads
 * it. It keeps which accounts each router (by MAC) is bound to.
 */
public final class RouterCloudStandIn {

    /** One bound router. */
    public static final class Device {
        public final String mac;
        public volatile String model;
        public volatile String name;
        /** The accounts (uid) bound to it. */
        public final List<String> uids = new CopyOnWriteArrayList<>();

        public Device(String mac) {
            this.mac = mac;
        }
    }

    private static final String BASE = "/routerappservicev1/routerapp/";

    /** Routers by upper-case MAC. */
    public static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    /** Each request as "path params", and each relayed page, in order. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private RouterCloudStandIn() {
    }

    static void register() {
        for (String path : new String[] {"device", "unbinddevice", "accountlogin/"}) {
            StandIns.route(RouterCloudStandIn::handle, "routercloud.example", BASE + path);
        }
    }

    /** The router bound under this MAC, if any. */
    public static Device device(String mac) {
        return mac == null ? null : DEVICES.get(mac.toUpperCase());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> p = Http.params(exchange, Http.body(exchange));
        LOG.add(method + " " + path + " " + p);
        String auth = AccountStandIn.bearer(exchange);
        AccountStandIn accounts = AccountStandIn.get();
        String name = path.substring(BASE.length());
        if (auth == null && name.startsWith("device/") && name.endsWith("account")) {
            // The router's bound accounts are seen and ended from the phone at the router, without
            // a token: the app names its authorization code instead.
            boolean known = accounts.authorizations.contains(String.valueOf(p.get("authorizationcode")));
            Http.json(exchange, !known ? AccountStandIn.error("11") : "device/bindaccount".equals(name) ? boundAccounts(p) : unbind(p));
            return;
        }
        String status = accounts.tokenError(auth);
        if (!"0".equals(status)) {
            Http.json(exchange, "{\"error\":" + AccountStandIn.quote(status) + ",\"token_status\":" + AccountStandIn.quote(status) + "}");
            return;
        }
        AccountStandIn.Account me = accounts.accountOf(auth);
        Device device = device(p.get("devSN"));
        String answer;
        switch (name) {
            case "device":
                if ("GET".equals(method)) {
                    answer = list(me);
                } else if ("PUT".equals(method)) {
                    answer = bind(me, p.get("devSN"), p.get("devName"));
                } else {
                    if (device == null || !device.uids.contains(me.uid)) {
                        answer = AccountStandIn.error("113");
                    } else {
                        device.name = p.get("devName");
                        answer = AccountStandIn.error("0");
                    }
                }
                break;
            case "device/bindstate":
                answer = "{\"error\":\"0\",\"bindState\":\"" + (device != null && !device.uids.isEmpty() ? "1" : "0") + "\"}";
                break;
            case "device/bindaccount":
                answer = boundAccounts(p);
                break;
            case "device/unbindaccount":
                answer = unbind(p);
                break;
            case "unbinddevice":
                if (device == null || !device.uids.remove(me.uid)) {
                    answer = AccountStandIn.error("113");
                } else {
                    answer = AccountStandIn.error("0");
                }
                break;
            case "device/command":
                answer = relay(me, p.get("devSN"), p.get("data"));
                break;
            case "accountlogin/terminalinfo":
                answer = AccountStandIn.error("0");
                break;
            default:
                answer = AccountStandIn.error("404");
                break;
        }
        Http.json(exchange, answer);
    }

    private static String unbind(Map<String, String> p) {
        Device device = device(p.get("devSN"));
        if (device == null) {
            return AccountStandIn.error("114");
        }
        for (String uid : String.valueOf(p.get("accountIDs")).split(",")) {
            device.uids.remove(uid.trim());
        }
        return AccountStandIn.error("0");
    }

    private static String list(AccountStandIn.Account me) {
        StringBuilder data = new StringBuilder();
        for (Device device : DEVICES.values()) {
            if (device.uids.contains(me.uid)) {
                data.append(data.length() == 0 ? "" : ",").append("{\"devMac\":").append(AccountStandIn.quote(device.mac))
                        .append(",\"devModel\":").append(AccountStandIn.quote(device.model))
                        .append(",\"devName\":").append(AccountStandIn.quote(device.name))
                        .append(",\"devRemoteIP\":\"\",\"devRemotePort\":\"\",\"netType\":\"private\",\"online\":\"")
                        .append(RouterStandIn.get().isUp() ? "1" : "0").append("\"}");
            }
        }
        return data.length() == 0 ? AccountStandIn.error("113") : "{\"error\":\"0\",\"data\":[" + data + "]}";
    }

    private static synchronized String bind(AccountStandIn.Account me, String mac, String name) {
        if (mac == null || mac.isEmpty()) {
            return AccountStandIn.error("101");
        }
        Device device = DEVICES.computeIfAbsent(mac.toUpperCase(), Device::new);
        RouterStandIn router = RouterStandIn.get();
        if (mac.equalsIgnoreCase(router.mac)) { // the router reports its model and name to the cloud
            device.model = router.model;
            device.name = device.name == null ? router.name : device.name;
        }
        if (name != null && !name.isEmpty()) {
            device.name = name;
        }
        if (!device.uids.contains(me.uid)) {
            device.uids.add(me.uid);
        }
        return AccountStandIn.error("0");
    }

    private static String boundAccounts(Map<String, String> p) {
        Device device = device(p.get("devSN"));
        if (device == null || device.uids.isEmpty()) {
            return AccountStandIn.error("114");
        }
        List<String> items = new ArrayList<>();
        for (AccountStandIn.Account account : AccountStandIn.get().accounts.values()) {
            if (device.uids.contains(account.uid)) {
                items.add("{\"uid\":" + AccountStandIn.quote(account.uid) + ",\"phone\":" + AccountStandIn.quote(account.phone) + ",\"email\":\"\"}");
            }
        }
        return "{\"error\":\"0\",\"data\":[" + String.join(",", items) + "]}";
    }

    /** Forwards "page?query" to the router stand-in when the router is bound to this account. */
    private static String relay(AccountStandIn.Account me, String mac, String command) throws IOException {
        Device device = device(mac);
        if (device == null || !device.uids.contains(me.uid) || command == null) {
            return AccountStandIn.error("113");
        }
        LOG.add("relay " + mac + " " + command);
        URL url = new URL("http://" + RouterStandIn.GATEWAY + "/" + command.replaceFirst("^/+", ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            byte[] answer = in.readAllBytes();
            return "{\"error\":\"0\",\"data\":" + AccountStandIn.quote(Base64.getEncoder().encodeToString(answer)) + "}";
        } catch (IOException e) {
            return "{\"error\":\"115\",\"message\":" + AccountStandIn.quote("router offline") + "}";
        } finally {
            connection.disconnect();
        }
    }
}
