package com.quarinor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the firmware check and download service and the speed-test servers (not part of the app):
 * - the router cloud's firmware check (routercloud.example .../routerapp/device/firmware) and the old one
 *   (cloud.example/cloud/routerActiveReport/getNewVersionInfo): they offer the newest firmware that has
 *   been published for the router's model when it is newer than the version the request names;
 * - the firmware files themselves (http://firmware.example/fw/{model}-{version}.bin), made from the
 *   published model and version, so the router stand-in can read back what it was sent;
 * - the speed-test servers: the list (api.router.example/Service/App/getSpeedtestSrv), the download file
 *   and the upload sink on loopback ({StandIns.ADDRESS}/speedtest/, /shunicom1/speedtest/ and
 *   app.speedtest.example/Service/Speed/selfPost), the ping target www.qq.com. Each counts the bytes it
 *   moves, so a test can compare the shown rate with what went over the wire;
 * - the router cloud's device-online notices (routercloud.example .../routerapp/terminalonline/mode and
 *   /blacklist, the devices chosen for notices), kept by router MAC for a signed-in account.
 */
public final class MaintenanceStandIn {

    private static final String FIRMWARE_HOST = "firmware.example";
    private static final String MAGIC = "FIRMWARE ";
    /** The size of a firmware image the service makes. */
    public static final int IMAGE_SIZE = 512 * 1024;

    /** Published firmware: model to {version, notes}. */
    public static final Map<String, String[]> PUBLISHED = new ConcurrentHashMap<>();
    /** Each check as "path?params", in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** Bytes served by the download file and taken by the upload sink. */
    public static final java.util.concurrent.atomic.AtomicLong downloaded = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong uploaded = new java.util.concurrent.atomic.AtomicLong();

    /** The device-online notice mode by router MAC: "0" every device, "1" all but the family's, "2" the chosen devices. */
    public static final Map<String, String> ONLINE_MODES = new ConcurrentHashMap<>();
    /** The devices chosen for notices (MACs) by router MAC. */
    public static final Map<String, java.util.Set<String>> CHOSEN = new ConcurrentHashMap<>();

    private MaintenanceStandIn() {
    }

    static void register() {
        StandIns.route(MaintenanceStandIn::firmwareCheck, "routercloud.example", "/routerappservicev1/routerapp/device/firmware");
        StandIns.route(MaintenanceStandIn::oldFirmwareCheck, "cloud.example", "/cloud/routerActiveReport/getNewVersionInfo");
        StandIns.host(MaintenanceStandIn::firmwareFile, FIRMWARE_HOST);
        StandIns.route(MaintenanceStandIn::speedServers, "api.router.example", "/Service/App/getSpeedtestSrv");
        StandIns.route(MaintenanceStandIn::download, RouterStandIn.GATEWAY, "/speedtest/");
        StandIns.route(MaintenanceStandIn::download, RouterStandIn.GATEWAY, "/shunicom1/speedtest/");
        StandIns.route(MaintenanceStandIn::upload, "app.speedtest.example", "/Service/Speed/selfPost");
        StandIns.host(exchange -> Http.send(exchange, 200, "text/html", "<html>ok</html>"), "www.qq.com");
        StandIns.route(MaintenanceStandIn::terminalOnline, "routercloud.example", "/routerappservicev1/routerapp/terminalonline/");
    }

    /** terminalonline/mode and terminalonline/blacklist: GET reads, any other method sets (deviceMac, mode; action "1" add / "0" remove, terminalMac "A,B"). */
    private static void terminalOnline(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = Http.params(exchange, Http.body(exchange));
        received.add(path.substring(path.lastIndexOf("terminalonline/")) + "?" + p);
        String status = AccountStandIn.get().tokenError(AccountStandIn.bearer(exchange));
        JsonObject root = new JsonObject();
        root.addProperty("error", status);
        root.addProperty("message", "");
        if (!"0".equals(status)) {
            root.addProperty("token_status", status);
            Http.json(exchange, root.toString());
            return;
        }
        String router = p.getOrDefault("deviceMac", "").toUpperCase();
        boolean set = !"GET".equals(exchange.getRequestMethod());
        if (path.endsWith("/mode")) {
            if (set) {
                ONLINE_MODES.put(router, p.getOrDefault("mode", "0"));
            }
            root.addProperty("mode", ONLINE_MODES.getOrDefault(router, "0"));
        } else {
            java.util.Set<String> chosen = CHOSEN.computeIfAbsent(router, k -> new java.util.concurrent.CopyOnWriteArraySet<>());
            for (String mac : set ? p.getOrDefault("terminalMac", "").split(",") : new String[0]) {
                if ("1".equals(p.get("action")) && !mac.trim().isEmpty()) {
                    chosen.add(mac.trim().toUpperCase());
                } else {
                    chosen.remove(mac.trim().toUpperCase());
                }
            }
            root.addProperty("maclist", String.join(",", chosen));
        }
        Http.json(exchange, root.toString());
    }

    /** Publishes a firmware version for a model (what the vendor's release does). */
    public static void publish(String model, String version, String notes) {
        PUBLISHED.put(model, new String[]{version, notes});
    }

    public static String fileUrl(String model, String version) {
        return "http://" + FIRMWARE_HOST + "/fw/" + model + "-" + version + ".bin";
    }

    /** The image for a model and version: a header naming them, then filler made from them. */
    public static byte[] image(String model, String version) {
        byte[] head = (MAGIC + model + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[IMAGE_SIZE];
        System.arraycopy(head, 0, data, 0, head.length);
        int seed = (model + version).hashCode();
        for (int i = head.length; i < data.length; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        return data;
    }

    /** The version an uploaded body (a multipart form holding an image) carries, or null. */
    static String versionOf(byte[] body) {
        String text = new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1);
        int at = text.indexOf(MAGIC);
        if (at < 0) {
            return null;
        }
        String[] words = text.substring(at + MAGIC.length(), text.indexOf('\n', at)).split(" ");
        return words.length == 2 ? words[1] : null;
    }

    /** The router now runs this firmware version (the core's router info reads it). */
    static void installed(RouterStandIn router, String version) {
        router.firmware = version;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    /** CloudV1CheckVersion: error "0" with data when a newer version is published, else error "121". */
    private static void firmwareCheck(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.params(exchange, Http.body(exchange));
        received.add("device/firmware?" + p);
        String model = p.getOrDefault("MODEL", "");
        String current = p.getOrDefault("SOFTWARE_VERSION", "0");
        String[] offer = PUBLISHED.get(model);
        JsonObject root = new JsonObject();
        if (p.get("authorizationcode") == null || p.get("authorizationcode").isEmpty()) {
            root.addProperty("error", "4");
            root.addProperty("message", "no authorization code");
        } else if (offer == null || compare(offer[0], current) <= 0) {
            root.addProperty("error", "121");
            root.addProperty("message", "already the newest firmware");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("fwVersion", offer[0]);
            data.addProperty("fwTitle", model + " " + offer[0]);
            data.addProperty("fwContent", offer[1]);
            data.addProperty("fwDegree", "1");
            data.addProperty("fwUrl", fileUrl(model, offer[0]));
            try {
                data.addProperty("fwMD5", md5(image(model, offer[0])));
            } catch (Exception e) {
                throw new IOException(e);
            }
            data.addProperty("fwReleaseDate", "");
            root.addProperty("error", "0");
            root.add("data", data);
        }
        Http.json(exchange, root.toString());
    }

    /** CloudCheckFwUpdateModel: {"retLogin":{...}} for HW_ID/PRODUCT_ID/FW_VER (a JSON body). */
    private static void oldFirmwareCheck(HttpExchange exchange) throws IOException {
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        received.add("getNewVersionInfo?" + body);
        JsonObject asked = body.trim().startsWith("{") ? new com.google.gson.JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        String current = asked.has("FW_VER") && !asked.get("FW_VER").isJsonNull() ? asked.get("FW_VER").getAsString() : "0";
        JsonObject bean = new JsonObject();
        String[] newest = null;
        String model = null;
        for (Map.Entry<String, String[]> e : PUBLISHED.entrySet()) {
            if (compare(e.getValue()[0], current) > 0) {
                newest = e.getValue();
                model = e.getKey();
            }
        }
        bean.addProperty("retState", newest == null ? "0" : "1");
        bean.addProperty("ErrorCode", newest == null ? "121" : "0");
        if (newest != null) {
            bean.addProperty("Version", newest[0]);
            bean.addProperty("VerDesc", newest[1]);
            bean.addProperty("URL", fileUrl(model, newest[0]));
            bean.addProperty("Size", String.valueOf(IMAGE_SIZE));
            bean.addProperty("PubTime", "");
        }
        JsonObject root = new JsonObject();
        root.add("retLogin", bean);
        Http.json(exchange, root.toString());
    }

    /** /fw/{model}-{version}.bin for a published model and version. */
    private static void firmwareFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/fw/", "").replaceFirst("\\.bin$", "");
        int dash = name.lastIndexOf('-');
        String[] offer = dash < 0 ? null : PUBLISHED.get(name.substring(0, dash));
        if (offer == null || !offer[0].equals(name.substring(dash + 1))) {
            Http.send(exchange, 404, "text/plain", "no such firmware");
            return;
        }
        Http.send(exchange, 200, "application/octet-stream", image(name.substring(0, dash), offer[0]));
    }

    /** SpeedServerModel: one server on loopback, with the ping, download and upload paths. */
    private static void speedServers(HttpExchange exchange) throws IOException {
        Http.body(exchange);
        JsonObject server = new JsonObject();
        server.addProperty("host", StandIns.ADDRESS);
        server.addProperty("siteName", "loopback");
        server.addProperty("pingPath", "http://www.qq.com/");
        JsonArray down = new JsonArray();
        down.add(System.getProperty("speedtest.download.url", "http://" + StandIns.ADDRESS + "/speedtest/downloadtest.zip"));
        JsonArray up = new JsonArray();
        up.add("http://app.speedtest.example/Service/Speed/selfPost");
        server.add("downloadPathList", down);
        server.add("uploadPathList", up);
        JsonArray list = new JsonArray();
        list.add(server);
        JsonObject root = new JsonObject();
        root.addProperty("errCode", 0);
        root.addProperty("errMsg", "");
        root.add("hostList", list);
        Http.json(exchange, root.toString());
    }

    /** A large file streamed as fast as the reader takes it (the client stops when its time is up). */
    private static void download(HttpExchange exchange) throws IOException {
        long size = 64L * 1024 * 1024;
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[64 * 1024];
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; sent += chunk.length) {
                out.write(chunk);
                downloaded.addAndGet(chunk.length);
            }
        } catch (IOException closedByClient) {
            // the test's time is up
        }
    }

    /** Takes whatever is posted and answers how much it took. */
    private static void upload(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        try (java.io.InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                total += n;
                uploaded.addAndGet(n);
            }
        } catch (IOException closedByClient) {
            return;
        }
        Http.json(exchange, "{\"errCode\":0,\"size\":" + total + "}");
    }
}
