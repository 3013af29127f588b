package com.quarinor.standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's business services (not part of the app): the router-app server's tab info,
 * adverts and banners, popups, articles and hidden modules, discovery modules and app update
 * (routerapp.example, api.example, api.router.example, app-server.example, only their business
 * paths); the push server's app info and messages (deliver.example, push.example); the log and
 * analytics collectors; the device geo report and Baidu's reverse geocoding; and a file server (files.example) that serves the
 * advert images, the apk files and the H5 pages that the web views open. Points and check-in are
 * in {@link PointsStandIn}, the bbs feedback in {@link FeedbackStandIn}. Everything lives in memory.
 */
public final class BusinessStandIn {

    public static final Gson GSON = new Gson();
    /** The host that serves the stored files and the H5 pages. */
    public static final String FILES = "https://files.example";

    /** Every request: "host path?query body". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Tab name to its URL (mall "商城", forum "社区"), and the tabs' version. */
    public static final Map<String, String> tabs = new ConcurrentHashMap<>();
    public static volatile int tabVersion = 1;
    /** Adverts by position (4 = splash, 1 = discovery banners...): each a map of the banner fields. */
    public static final Map<Integer, List<Map<String, Object>>> adverts = new ConcurrentHashMap<>();
    /** Served files by path on files.example (advert images, apk files). */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Published app versions, newest last: ver_code, ver_name, ver_infos, ver_time, ver_type, ver_down_url. */
    public static final List<Map<String, Object>> versions = Collections.synchronizedList(new ArrayList<>());
    /** Push: each account's messages (by phone number) and the broadcasts to every user (each with its msgId), the reported app infos. */
    public static final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    public static final List<Map<String, Object>> broadcasts = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> appInfos = Collections.synchronizedList(new ArrayList<>());
    /** Popups, discovery modules and articles as the app's models read them. */
    public static final List<Map<String, Object>> popups = Collections.synchronizedList(new ArrayList<>());
    /** Discovery modules by block ("one" the board tiles, "two" the mall tiles): name, imgUrl, targetUrl. */
    public static final Map<String, List<Map<String, Object>>> modules = new ConcurrentHashMap<>();
    /** Home modules that the server hides or shows (name, status 0 or 1, url). */
    public static final List<Map<String, Object>> hiddenModules = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, Object>> articles = Collections.synchronizedList(new ArrayList<>());
    /** Geo reports and log/analytics posts, by host. */
    public static final List<Map<String, String>> geoReports = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, List<String>> logs = new ConcurrentHashMap<>();
    /** Baidu's reverse geocoding (for the Baidu location SDK's stand-in): street addresses by position. */
    public static final Map<double[], String> places = new ConcurrentHashMap<>();

    private BusinessStandIn() {
    }

    static void register() {
        tabs.put("商城", "https://www.mall.example");
        tabs.put("社区", "https://bbs.example");
        HttpHandler service = BusinessStandIn::service;
        for (String host : new String[] {"routerapp.example", "api.example", "api.router.example", "app-server.example"}) {
            for (String prefix : new String[] {"/Service/Tab/", "/Service/App/getAdvList", "/Service/App/checkupdate",
                    "/Service/Popups/", "/Service/Module/discoveryModuleInfo", "/Service/Module/hiddenModuleInfo",
                    "/Service/Article/", "/Service/DeviceInfo/"}) {
                StandIns.route(service, host, prefix);
            }
        }
        StandIns.host(BusinessStandIn::push, "deliver.example", "push.example");
        StandIns.host(BusinessStandIn::log, "applog.example", "applog.vendor.example", "logcollect.example",
                "logapp.example", "dotcollect.example", "dotcollect.wifi.example");
        StandIns.host(BusinessStandIn::file, "files.example", "files.router.example", "routerfile.vendor.example",
                "h5.vendor.example", "score.example", "www.mall.example", "mall.example", "www.vendor.example");
        StandIns.route(BusinessStandIn::file, "routerfile.example", "/apph5/");
        StandIns.route(BusinessStandIn::file, "routerfile.example", "/scoreh5/");
        PointsStandIn.register();
        FeedbackStandIn.register();
    }

    /** The street address of the stored place within about 100 m of this position, or null. */
    public static String addressNear(double latitude, double longitude) {
        for (Map.Entry<double[], String> place : places.entrySet()) {
            if (Math.abs(place.getKey()[0] - latitude) < 0.001 && Math.abs(place.getKey()[1] - longitude) < 0.001) {
                return place.getValue();
            }
        }
        return null;
    }

    /** Stores a file under a path on files.example and returns its URL. */
    public static String serve(String path, byte[] data) {
        files.put(path, data);
        return FILES + path;
    }

    /** A splash/banner advert at a position: its image (stored as a served file under its Base64 name) and its link. */
    public static Map<String, Object> advert(int position, String title, String imageName, byte[] image, String action) {
        String pic = Base64.getEncoder().encodeToString(imageName.getBytes(StandardCharsets.UTF_8));
        serve("/banner/" + pic, image);
        Map<String, Object> advert = new LinkedHashMap<>();
        advert.put("id", String.valueOf(adverts.values().stream().mapToInt(List::size).sum() + 1));
        advert.put("title", title);
        advert.put("postion", String.valueOf(position));
        advert.put("pictype", "url");
        advert.put("picaction", action);
        advert.put("pichost", FILES + "/banner");
        advert.put("pic", pic);
        advert.put("isInternal", 0);
        adverts.computeIfAbsent(position, p -> Collections.synchronizedList(new ArrayList<>())).add(advert);
        return advert;
    }

    /** Publishes a version of the app: its apk is served from files.example. */
    public static void publish(int code, String name, String infos, byte[] apk) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("id", String.valueOf(versions.size() + 1));
        version.put("ver_type", "0");
        version.put("ver_code", String.valueOf(code));
        version.put("ver_name", name);
        version.put("ver_infos", infos);
        version.put("ver_time", "2026-12-01");
        version.put("ver_down_url", serve("/apk/app-" + name + ".apk", apk));
        versions.add(version);
    }

    static Map<String, String> request(HttpExchange exchange, byte[] body) {
        Map<String, String> params = Http.params(exchange, body);
        String text = new String(body, 0, Math.min(body.length, 300), StandardCharsets.UTF_8);
        received.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI() + " "
                + (text.contains("\u0000") ? "(binary)" : text));
        return params;
    }

    private static void service(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        Map<String, String> params = request(exchange, body);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.startsWith("/Service/Tab/")) {
            List<Map<String, Object>> data = new ArrayList<>();
            tabs.forEach((name, url) -> data.add(map("tabName", name, "tabUrl", url)));
            answer.put("error", 0);
            answer.put("tabVersion", tabVersion);
            answer.put("data", data);
        } else if (path.startsWith("/Service/App/getAdvList")) {
            int position = Integer.parseInt(params.getOrDefault("postion", "1"));
            answer.put("ret", 0);
            answer.put("list", new ArrayList<>(adverts.getOrDefault(position, new ArrayList<>())));
        } else if (path.startsWith("/Service/App/checkupdate")) {
            int current = Integer.parseInt(params.getOrDefault("vercode", "0"));
            Map<String, Object> newest = versions.isEmpty() ? null : versions.get(versions.size() - 1);
            if (newest != null && Integer.parseInt((String) newest.get("ver_code")) > current) {
                answer.putAll(newest);
                answer.put("ret", 0);
            } else {
                answer.put("ret", 1);
            }
        } else if (path.startsWith("/Service/Popups/")) {
            // The list's stamp: the client that sends the current one already holds these popups.
            String stamp = String.valueOf(new ArrayList<>(popups).hashCode() & 0x7fffffff);
            answer.put("error", 0);
            answer.put("hasNewPops", popups.isEmpty() || stamp.equals(params.get("updateTimeStamp")) ? 0 : 1);
            answer.put("updateTimeStamp", stamp);
            answer.put("appVersion", params.get("version"));
            answer.put("routeType", params.get("routeType"));
            answer.put("routeVersion", params.get("routeVersion"));
            answer.put("popupsList", new ArrayList<>(popups));
        } else if (path.startsWith("/Service/Module/discoveryModuleInfo")) {
            List<Map<String, Object>> blocks = new ArrayList<>();
            modules.forEach((block, list) -> blocks.add(map("blockPosition", block, "modules", new ArrayList<>(list))));
            answer.put("error", 0);
            answer.put("blocks", blocks);
        } else if (path.startsWith("/Service/Module/hiddenModuleInfo")) {
            answer.put("error", 0);
            answer.put("info", new ArrayList<>(hiddenModules));
        } else if (path.startsWith("/Service/Article/")) {
            answer.put("error", 0);
            answer.put("data", new ArrayList<>(articles));
        } else {
            geoReports.add(params);
            answer.put("error", 0);
        }
        Http.json(exchange, GSON.toJson(answer));
    }

    private static void push(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        Map<String, String> params = request(exchange, body);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", 0);
        if (path.endsWith("/appinfo")) {
            appInfos.add(params);
            answer.put("error", "0");
        } else if (path.endsWith("/appmessage") || path.endsWith("/broadcastmessage")) {
            AccountStandIn.Account me = AccountStandIn.get().accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (me == null) {
                Http.send(exchange, 401, "application/json", "{\"error\":\"26\"}");
                return;
            }
            List<Map<String, Object>> from = path.endsWith("/broadcastmessage") ? broadcasts
                    : messages.getOrDefault(me.phone, Collections.synchronizedList(new ArrayList<>()));
            int since = Integer.parseInt(params.getOrDefault("msgid", "0"));
            List<Map<String, Object>> newer = new ArrayList<>();
            synchronized (from) {
                for (Map<String, Object> message : from) {
                    if (Integer.parseInt((String) message.get("msgId")) > since) {
                        newer.add(message);
                    }
                }
            }
            answer.put("message", newer);
        } else {
            Http.send(exchange, 404, "text/plain", "no such page");
            return;
        }
        Http.json(exchange, GSON.toJson(answer));
    }

    /**
     * A message to the account with this phone number (producer "1" system, "2" community/cloud), or
     * with no phone number a broadcast, as the push server holds it; its msgId counts on from the
     * stored ones.
     */
    public static synchronized Map<String, Object> message(String phone, String producer, int type, String title,
                                              String content, String url) {
        boolean broadcast = phone == null;
        List<Map<String, Object>> to = broadcast ? broadcasts
                : messages.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>()));
        String id = String.valueOf((broadcast ? to.size() : messages.values().stream().mapToInt(List::size).sum()) + 1);
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("source", 1);
        inner.put("type", type);
        inner.put("title", title);
        inner.put("content", content);
        inner.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        inner.put("url", url);
        inner.put("needJump", url == null ? 0 : 1);
        inner.put("producer", producer);
        inner.put("broadcast", broadcast ? 1 : 0);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msgId", id);
        message.put("msgType", String.valueOf(type));
        message.put("title", title);
        message.put("outline", content);
        message.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        message.put("msgContent", inner);
        to.add(message);
        return message;
    }

    private static void log(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        request(exchange, body);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        logs.computeIfAbsent(host, h -> Collections.synchronizedList(new ArrayList<>()))
                .add(exchange.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
        Http.json(exchange, "{\"error\":0,\"ret\":0,\"status\":0}");
    }

    private static void file(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        request(exchange, body);
        String path = exchange.getRequestURI().getPath();
        byte[] data = files.get(path);
        if (data != null) {
            Http.send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", data);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            // A small H5 page naming what was asked for.
            String title = path.substring(path.lastIndexOf('/') + 1);
            Http.send(exchange, 200, "text/html;charset=utf-8", "<html><head><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + exchange.getRequestURI() + "</p></body></html>");
        } else {
            Http.send(exchange, 404, "text/plain", "no such file");
        }
    }

    /** A map of keys and values, in order (Gson writes plain maps and lists only). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A small PNG image of the given colour (for adverts and uploads). */
    public static byte[] png(int rgb) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
