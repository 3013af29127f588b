package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;


/**
 * Stand-in for the cloud-drive server (not part of the app): the module's REST service
 * ("phibox/..." and "public/..." paths of ApiService, answers in the ResultBean envelope) and its
 * file store (the qiniu form upload that UploadManager posts, and the download addresses it hands
 * out). Everything lives in memory: accounts, tokens, verification codes, each account's folder
 * tree with files and the recycle bin, phonebook versions, notes, quota, VIP orders (unpaid until a
 * test calls {@link #markPaid}), banners and the app version.
 *
 * Plain HTTP on localhost:8765 (the module's default address; also the upload and download host),
 * HTTPS on localhost:8766 with stubs/phibox.jks, the key pair of src/main/assets/quarinor_com.crt
 * that the module's pinned client trusts.
 */
public final class CloudDriveStandIn {

    public static final int HTTP_PORT = 8765;
    public static final int HTTPS_PORT = 8766;
    public static final String KEYSTORE = "stubs/phibox.jks";
    private static final String STOP_HOOK = "phibox.standin.stop";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String[] BASE_DIRS = {"root", "root/file", "root/file/相册", "root/file/相册/图片",
            "root/file/相册/视频", "root/contacts", "root/file/微信", "root/file/微信/图片", "root/file/微信/笔记",
            "root/file/微信/视频", "root/file/微信/语音", "root/file/微信/文件", "root/recycle", "root/notes"};

    /** One node of an account's tree: a folder has the mime "". */
    public static final class Node {
        public String key, name, path, parentkey, mime, hash;
        public long size, ctime, mtime;
        public String recycledFrom;
    }

    /** One cloud account. */
    public static final class Account {
        public int id;
        public String mobile, password, nickname = "", userType = "1", expiredDate = "", refreshToken;
        public long quota = 20L << 30;
        public final Map<String, Node> nodes = new LinkedHashMap<>();
        public final List<Map<String, Object>> phonebook = new ArrayList<>();
        public final List<Map<String, Object>> notes = new ArrayList<>();
        public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    }

    public static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Verification codes by mobile, one made per request. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** The stored objects (the file store), by key. */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    /** Each request's path and body, in order. */
    public static final List<String> RECEIVED = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> BANNERS = new ArrayList<>();
    public static final List<Map<String, Object>> GOODS = new ArrayList<>();
    public static final List<Map<String, Object>> PRIVILEGES = new ArrayList<>();
    public static final Map<String, Object> APP_VERSION = new LinkedHashMap<>();
    /** While set, file bytes (uploads and downloads) wait for it, as over a slow line; a test counts it down. */
    public static volatile java.util.concurrent.CountDownLatch slowLine;
    private static int nextId = 1000;

    private CloudDriveStandIn() {
    }

    static void register() {
        StandIns.host(CloudDriveStandIn::handle, "localhost");
        if (BANNERS.isEmpty()) {
            for (int i = 1; i <= 2; i++) {
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("image", map("file", "http://localhost:" + HTTP_PORT + "/public/banner" + i + ".png"));
                banner.put("action", map("actionPath", "http://localhost:" + HTTP_PORT + "/public/member/content"));
                BANNERS.add(banner);
                OBJECTS.put("public/banner" + i + ".png", BusinessStandIn.png(i == 1 ? 0x2d7ff9 : 0x35c28f));
            }
            String[][] goods = {{"1", "2T 一年", "99"}, {"2", "5T 一年", "199"}};
            for (String[] g : goods) {
                Map<String, Object> m = map("id", g[0]);
                m.put("title", g[1]);
                m.put("price", g[2]);
                GOODS.add(m);
            }
            for (String title : new String[]{"超大空间", "极速上传"}) {
                Map<String, Object> m = map("title", title);
                m.put("picture", "http://localhost:" + HTTP_PORT + "/public/privilege.png");
                PRIVILEGES.add(m);
            }
            APP_VERSION.put("serial", 1248);
            APP_VERSION.put("versionname", "2.0.0");
            APP_VERSION.put("versionno", "2.0.0");
            APP_VERSION.put("url", "http://localhost:" + HTTP_PORT + "/public/app.apk");
            APP_VERSION.put("releasenotes", "新版本");
            OBJECTS.put("public/app.apk", "apk".getBytes(StandardCharsets.UTF_8));
            APP_VERSION.put("filesize", 3);
        }
        Object previous = System.getProperties().get(STOP_HOOK);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(StandIns.ADDRESS, HTTPS_PORT), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(StandIns.tls(KEYSTORE)));
            https.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Http.send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            });
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in:" + HTTPS_PORT);
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            HttpServer server = https;
            System.getProperties().put(STOP_HOOK, (Runnable) () -> server.stop(0));
        } catch (Exception e) {
            throw new IllegalStateException("cloud-drive HTTPS did not start: " + e, e);
        }
    }

    // ------------------------------------------------------------------ state helpers for tests

    /** Only a test's own call marks an order paid. */
    public static synchronized void markPaid(String tradeNo) {
        for (Account account : ACCOUNTS.values()) {
            Map<String, Object> order = account.orders.get(tradeNo);
            if (order != null) {
                order.put("paid", true);
            }
        }
    }

    public static synchronized Account account(String mobileOrToken) {
        Account a = ACCOUNTS.get(mobileOrToken);
        return a != null ? a : TOKENS.get(mobileOrToken);
    }

    /** The node at this path in the account's tree (not in the recycle bin), or null. */
    public static synchronized Node node(Account account, String path) {
        for (Node n : account.nodes.values()) {
            if (n.recycledFrom == null && n.path.equals(path)) {
                return n;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = Http.body(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        java.util.concurrent.CountDownLatch slow = slowLine;
        if (slow != null && (path.startsWith("files/") || type != null && type.startsWith("multipart/form-data"))) {
            try {
                slow.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            upload(exchange, type, body);
            return;
        }
        if (path.startsWith("files/") || path.startsWith("public/") && OBJECTS.containsKey(path)) {
            byte[] data = OBJECTS.get(path.startsWith("files/") ? path.substring(6) : path);
            if (data == null) {
                Http.send(exchange, 404, "text/plain", "no such object");
            } else {
                Http.send(exchange, 200, "application/octet-stream", data);
            }
            return;
        }
        if (path.equals("phibox/agreement") || path.equals("public/member/content")) {
            Http.send(exchange, 200, "text/html;charset=utf-8",
                    "<html><body><h3>" + (path.endsWith("agreement") ? "服务协议" : "会员特权") + "</h3></body></html>");
            return;
        }
        Map<String, String> params = Http.params(exchange, null);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        RECEIVED.add(path + " " + params);
        String answer;
        synchronized (CloudDriveStandIn.class) {
            answer = answer(path, params);
        }
        Http.json(exchange, answer);
    }

    private static String ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", 200);
        reply.addProperty("responseSuccess", true);
        reply.addProperty("responseMsg", "成功");
        reply.add("responseData", data == null ? new JsonObject() : GSON.toJsonTree(data));
        return reply.toString();
    }

    private static String fail(int code, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", code);
        reply.addProperty("responseSuccess", false);
        reply.addProperty("responseError", error);
        reply.addProperty("responseMsg", error);
        return reply.toString();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static String newKey() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static String answer(String path, Map<String, String> p) {
        switch (path) {
            case "phibox/service/getVerificationCode": {
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                CODES.put(String.valueOf(p.get("mobile")), code);
                return ok(null);
            }
            case "phibox/service/register": {
                String mobile = p.get("mobile");
                if (ACCOUNTS.containsKey(mobile)) {
                    return fail(410, "该手机号已注册");
                }
                if (p.get("code") == null || !p.get("code").equals(CODES.remove(mobile))) {
                    return fail(411, "验证码错误");
                }
                Account account = newAccount(mobile);
                account.password = p.get("password");
                if (p.get("nickname") != null) {
                    account.nickname = p.get("nickname");
                }
                return ok(user(account, issue(account)));
            }
            case "phibox/service/forgetPassword": {
                Account account = ACCOUNTS.get(String.valueOf(p.get("mobile")));
                if (account == null) {
                    return fail(412, "该手机号未注册");
                }
                if (p.get("code") == null || !p.get("code").equals(CODES.remove(account.mobile))) {
                    return fail(411, "验证码错误");
                }
                account.password = p.get("password");
                return ok(null);
            }
            case "phibox/service/login": {
                Account account = ACCOUNTS.get(String.valueOf(p.get("mobile")));
                if (account == null) {
                    return fail(412, "该手机号未注册");
                }
                if (account.password == null || !account.password.equals(p.get("password"))) {
                    return fail(413, "密码错误");
                }
                return ok(user(account, issue(account)));
            }
            case "phibox/service/activate": {
                // The host app's token opens (or reopens) the cloud account of the user it was issued to.
                String token = p.get("token");
                AccountStandIn.Account user = token == null ? null
                        : AccountStandIn.get().accountOf(token.replaceFirst("###\\d+$", ""));
                if (user == null) {
                    return fail(402, "token无效");
                }
                Account account = ACCOUNTS.get("sso:" + user.uid);
                if (account == null) {
                    account = newAccount("sso:" + user.uid);
                }
                TOKENS.put(token, account);
                return ok(null);
            }
            case "phibox/service/refreshToken": {
                for (Account account : ACCOUNTS.values()) {
                    if (account.refreshToken != null && account.refreshToken.equals(p.get("refreshToken"))) {
                        return ok(user(account, issue(account)));
                    }
                }
                return fail(402, "token无效");
            }
            case "public/advertise/getAd/banner":
                return ok(BANNERS);
            case "public/appVersion/version":
                return ok(APP_VERSION);
            default:
                break;
        }
        Account account = p.get("token") == null ? null : TOKENS.get(p.get("token"));
        if (account == null) {
            return fail(402, "token失效，请重新登录");
        }
        return session(account, path, p);
    }

    private static Account newAccount(String mobile) {
        Account account = new Account();
        account.id = ++nextId;
        account.mobile = mobile;
        Node root = null;
        for (String dir : BASE_DIRS) {
            Node node = new Node();
            node.key = newKey();
            node.path = dir;
            node.name = dir.substring(dir.lastIndexOf('/') + 1);
            node.mime = "";
            node.parentkey = root == null ? "" : parentOf(account, dir).key;
            node.ctime = node.mtime = tick();
            account.nodes.put(node.key, node);
            root = root == null ? node : root;
        }
        ACCOUNTS.put(mobile, account);
        return account;
    }

    private static String issue(Account account) {
        String token = newKey();
        account.refreshToken = newKey();
        TOKENS.put(token, account);
        return token;
    }

    private static Map<String, Object> user(Account account, String token) {
        Map<String, Object> m = map("id", account.id);
        m.put("mobile", account.mobile);
        m.put("nickname", account.nickname);
        m.put("userType", account.userType);
        m.put("expiredDate", account.expiredDate);
        m.put("sex", 1);
        if (token != null) {
            m.put("token", token);
            m.put("refreshToken", account.refreshToken);
        }
        return m;
    }

    private static Node parentOf(Account account, String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : node(account, path.substring(0, slash));
    }

    private static List<Node> children(Account account, String key, boolean all) {
        List<Node> list = new ArrayList<>();
        Node parent = account.nodes.get(key);
        for (Node n : account.nodes.values()) {
            if (n.recycledFrom == null && parent != null
                    && (all ? n.path.startsWith(parent.path + "/") : key.equals(n.parentkey))) {
                list.add(n);
            }
        }
        return list;
    }

    private static List<Node> keys(Account account, String data) {
        List<Node> list = new ArrayList<>();
        if (data != null) {
            for (JsonElement e : new JsonParser().parse(data).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Node n = o.has("key") ? account.nodes.get(o.get("key").getAsString()) : null;
                if (n != null) {
                    list.add(n);
                }
            }
        }
        return list;
    }

    private static void move(Account account, Node node, String newPath, String parentKey) {
        String old = node.path;
        for (Node n : account.nodes.values()) {
            if (n.path.startsWith(old + "/")) {
                n.path = newPath + n.path.substring(old.length());
            }
        }
        node.path = newPath;
        node.name = newPath.substring(newPath.lastIndexOf('/') + 1);
        touch(account, node.parentkey);
        node.parentkey = parentKey;
        node.mtime = tick();
    }

    private static void recycle(Account account, Node node) {
        Node bin = node(account, "root/recycle");
        for (Node n : children(account, node.key, true)) {
            n.recycledFrom = n.path;
        }
        node.recycledFrom = node.path;
        touch(account, node.parentkey);
        node.parentkey = bin.key;
    }

    private static void remove(Account account, Node node) {
        for (Node n : new ArrayList<>(account.nodes.values())) {
            if (n == node || n.recycledFrom != null && node.recycledFrom != null
                    && n.recycledFrom.startsWith(node.recycledFrom + "/")) {
                account.nodes.remove(n.key);
                if (!n.mime.isEmpty()) {
                    OBJECTS.remove(n.key);
                }
            }
        }
    }

    /** The folder at this path, made (with its missing parents) as an upload into it makes it. */
    private static Node folder(Account account, String path) {
        Node n = node(account, path);
        if (n == null) {
            Node parent = folder(account, path.substring(0, path.lastIndexOf('/')));
            n = new Node();
            n.key = newKey();
            n.path = path;
            n.name = path.substring(path.lastIndexOf('/') + 1);
            n.mime = "";
            n.parentkey = parent.key;
            n.ctime = n.mtime = tick();
            account.nodes.put(n.key, n);
        }
        return n;
    }

    private static long lastTick;

    /** A node's time (milliseconds, as the module formats it), rising with each change. */
    private static long tick() {
        lastTick = Math.max(lastTick + 1, System.currentTimeMillis());
        return lastTick;
    }

    private static void touch(Account account, String key) {
        Node n = key == null ? null : account.nodes.get(key);
        if (n != null) {
            n.mtime = tick();
        }
    }

    /** Puts a file into the account's tree, as an earlier upload would have (test data). */
    public static synchronized Node store(Account account, String path, String mime, byte[] data) {
        Node n = new Node();
        n.key = newKey();
        n.path = path;
        n.name = path.substring(path.lastIndexOf('/') + 1);
        n.mime = mime;
        n.size = data.length;
        n.parentkey = parentOf(account, path).key;
        n.ctime = n.mtime = tick();
        account.nodes.put(n.key, n);
        OBJECTS.put(n.key, data);
        return n;
    }

    private static long used(Account account) {
        long used = 0;
        for (Node n : account.nodes.values()) {
            used += n.size;
        }
        return used;
    }

    private static String unique(Account account, String path) {
        String candidate = path;
        int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
        for (int i = 1; node(account, candidate) != null; i++) {
            candidate = path.substring(0, dot) + "(" + i + ")" + path.substring(dot);
        }
        return candidate;
    }

    private static String session(Account account, String path, Map<String, String> p) {
        switch (path) {
            case "phibox/service/logout":
                TOKENS.values().removeIf(a -> a == account);
                return ok(null);
            case "phibox/service/getAccountDetails":
                return ok(user(account, null));
            case "phibox/service/updateUserInfo":
                if (p.get("nickname") != null) {
                    account.nickname = p.get("nickname");
                }
                return ok(user(account, null));
            case "phibox/myfiles/getBaseDirInfo": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String dir : BASE_DIRS) {
                    Map<String, Object> m = map("filepath", dir);
                    m.put("key", node(account, dir).key);
                    list.add(m);
                }
                return ok(list);
            }
            case "phibox/wechat/getQuota": {
                Map<String, Object> m = map("quotaUsed", String.valueOf(used(account)));
                m.put("quota", String.valueOf(account.quota));
                return ok(m);
            }
            case "phibox/myfiles/getFolderStamp": {
                Node n = account.nodes.get(String.valueOf(p.get("key")));
                long stamp = 0;
                if (n != null) {
                    stamp = n.mtime;
                    for (Node c : children(account, n.key, false)) {
                        stamp = Math.max(stamp, c.mtime);
                    }
                }
                return ok(map("last_stamp", String.valueOf(stamp)));
            }
            case "phibox/myfiles/getFolder": {
                Node bin = node(account, "root/recycle");
                String key = p.get("key") != null ? p.get("key") : node(account, String.valueOf(p.get("path"))).key;
                if (key.equals(bin.key)) {
                    List<Node> list = new ArrayList<>();
                    for (Node n : account.nodes.values()) {
                        if (n.recycledFrom != null && bin.key.equals(n.parentkey)) {
                            list.add(n);
                        }
                    }
                    return ok(list);
                }
                return ok(children(account, key, false));
            }
            case "phibox/myfiles/findNode": {
                Node n = node(account, String.valueOf(p.get("path")));
                if (n == null) {
                    return ok(null);
                }
                Map<String, Object> m = map("filepath", n.path);
                m.put("key", n.key);
                return ok(m);
            }
            case "phibox/myfiles/newFolder": {
                String newPath = String.valueOf(p.get("path"));
                if (node(account, newPath) != null) {
                    return fail(414, "文件夹已存在");
                }
                Node parent = parentOf(account, newPath);
                if (parent == null) {
                    return fail(404, "上级目录不存在");
                }
                Node n = new Node();
                n.key = newKey();
                n.path = newPath;
                n.name = newPath.substring(newPath.lastIndexOf('/') + 1);
                n.mime = "";
                n.parentkey = parent.key;
                n.ctime = n.mtime = tick();
                account.nodes.put(n.key, n);
                Map<String, Object> m = map("filepath", n.path);
                m.put("key", n.key);
                return ok(m);
            }
            case "phibox/myfiles/changeFolder":
            case "phibox/handlefile/changeFilename": {
                Node n = p.get("key") != null ? account.nodes.get(p.get("key")) : node(account, String.valueOf(p.get("path")));
                String newPath = p.get("newpath");
                if (n == null || newPath == null) {
                    return fail(404, "文件不存在");
                }
                if (node(account, newPath) != null) {
                    return fail(414, "文件名已存在");
                }
                move(account, n, newPath, parentOf(account, newPath).key);
                return ok(null);
            }
            case "phibox/myfiles/moveNodeBulk": {
                Node dest = account.nodes.get(String.valueOf(p.get("destdirkey")));
                if (dest == null) {
                    return fail(404, "目标目录不存在");
                }
                for (Node n : keys(account, p.get("Data"))) {
                    move(account, n, unique(account, dest.path + "/" + n.name), dest.key);
                }
                return ok(null);
            }
            case "phibox/myfiles/deleteNodeBulk":
                for (Node n : keys(account, p.get("Data"))) {
                    recycle(account, n);
                }
                return ok(null);
            case "phibox/myfiles/moveToRecycleBin": {
                Node n = p.get("key") != null ? account.nodes.get(p.get("key")) : node(account, String.valueOf(p.get("path")));
                if (n == null) {
                    return fail(404, "文件不存在");
                }
                recycle(account, n);
                return ok(null);
            }
            case "phibox/myfiles/recoverFromRecycle": {
                Node n = account.nodes.get(String.valueOf(p.get("key")));
                if (n == null || n.recycledFrom == null) {
                    return fail(404, "文件不存在");
                }
                String to = unique(account, n.recycledFrom);
                Node parent = parentOf(account, to);
                if (parent == null) {
                    parent = node(account, "root/file");
                    to = unique(account, "root/file/" + n.name);
                }
                String from = n.recycledFrom;
                for (Node c : account.nodes.values()) {
                    if (c != n && c.recycledFrom != null && c.recycledFrom.startsWith(from + "/")) {
                        c.recycledFrom = null;
                    }
                }
                n.recycledFrom = null;
                n.path = from;
                move(account, n, to, parent.key);
                return ok(null);
            }
            case "phibox/handlefile/deleteFile":
            case "phibox/myfiles/deleteFolder": {
                Node n = p.get("key") != null ? account.nodes.get(p.get("key")) : null;
                if (n == null) {
                    return fail(404, "文件不存在");
                }
                if (n.recycledFrom == null) {
                    recycle(account, n);
                }
                remove(account, n);
                return ok(null);
            }
            case "phibox/myfiles/cleanRecycleBin":
                for (Node n : new ArrayList<>(account.nodes.values())) {
                    if (n.recycledFrom != null && account.nodes.containsKey(n.key)) {
                        remove(account, n);
                    }
                }
                return ok(null);
            case "phibox/handlefile/copyFile": {
                Node n = account.nodes.get(String.valueOf(p.get("key")));
                Node dest = account.nodes.get(String.valueOf(p.get("newparentkey")));
                if (n == null || dest == null || n.mime.isEmpty()) {
                    return fail(404, "文件不存在");
                }
                Node copy = GSON.fromJson(GSON.toJson(n), Node.class);
                copy.key = newKey();
                copy.path = unique(account, dest.path + "/" + n.name);
                copy.name = copy.path.substring(copy.path.lastIndexOf('/') + 1);
                copy.parentkey = dest.key;
                copy.ctime = copy.mtime = tick();
                account.nodes.put(copy.key, copy);
                OBJECTS.put(copy.key, OBJECTS.get(n.key));
                return ok(null);
            }
            case "phibox/myfiles/fileSearch":
            case "phibox/handlefile/filenameSearch": {
                Node under = p.get("key") != null ? account.nodes.get(p.get("key")) : node(account, String.valueOf(p.get("path")));
                if (under == null) {
                    under = node(account, "root");
                }
                String name = p.get("keyname");
                String fileType = p.get("filetype");
                List<Node> list = new ArrayList<>();
                for (Node n : children(account, under.key, "1".equals(p.get("traversal")) || name != null)) {
                    if (name != null ? n.name.contains(name)
                            : !n.mime.isEmpty() && (fileType == null || "0".equals(fileType) || kind(n.mime).equals(fileType))) {
                        list.add(n);
                    }
                }
                return ok(list);
            }
            case "phibox/handlefile/getUploadtoken":
            case "phibox/handlefile/getUploadtokenExt": {
                String filePath = String.valueOf(p.get("filepath"));
                Node existing = node(account, filePath);
                if (existing != null && existing.hash != null && existing.hash.equals(p.get("cameratime"))) {
                    return fail(408, "文件已上传过");
                }
                if (parentOf(account, filePath) == null && filePath.startsWith("root/file/")) {
                    folder(account, filePath.substring(0, filePath.lastIndexOf('/')));
                }
                if (parentOf(account, filePath) == null) {
                    return fail(404, "上级目录不存在");
                }
                if (used(account) >= account.quota) {
                    return fail(407, "空间已满");
                }
                String key = newKey();
                Map<String, Object> m = map("uploadtoken", upToken(key));
                m.put("key", key);
                m.put("uploadfilename", unique(account, filePath));
                m.put("parentKey", parentOf(account, filePath).key);
                return ok(m);
            }
            case "phibox/handlefile/uploadFile": {
                String key = String.valueOf(p.get("key"));
                byte[] data = OBJECTS.get(key);
                String filePath = p.get("path");
                Node parent = filePath == null ? null : parentOf(account, filePath);
                if (data == null || parent == null) {
                    return fail(404, "文件未上传");
                }
                if (node(account, filePath) != null) {
                    return fail(408, "文件已上传过");
                }
                Node n = new Node();
                n.key = key;
                n.path = filePath;
                n.name = filePath.substring(filePath.lastIndexOf('/') + 1);
                n.parentkey = parent.key;
                n.size = data.length;
                n.mime = p.get("opertype") != null ? p.get("opertype") : "application/octet-stream";
                n.hash = p.get("cameratime");
                n.ctime = n.mtime = tick();
                account.nodes.put(n.key, n);
                parent.mtime = n.mtime;
                return ok(n);
            }
            case "phibox/handlefile/getDownloadAddress": {
                Node n = p.get("key") != null ? account.nodes.get(p.get("key")) : node(account, String.valueOf(p.get("path")));
                if (n == null || !OBJECTS.containsKey(n.key)) {
                    return fail(404, "文件不存在");
                }
                return ok(map("downloadurl", "http://localhost:" + HTTP_PORT + "/files/" + n.key));
            }
            case "phibox/phonebook/getUploadtoken": {
                String key = "contacts-" + newKey();
                Map<String, Object> m = map("uploadtoken", upToken(key));
                m.put("key", key);
                return ok(m);
            }
            case "phibox/phonebook/uploadFile": {
                String key = String.valueOf(p.get("key"));
                byte[] data = OBJECTS.get(key);
                if (data == null) {
                    return fail(404, "文件未上传");
                }
                String text = new String(data, StandardCharsets.UTF_8);
                int count = text.split("BEGIN:VCARD", -1).length - 1;
                Map<String, Object> m = map("key", key);
                m.put("url", "http://localhost:" + HTTP_PORT + "/files/" + key);
                m.put("num", String.valueOf(count));
                m.put("ctime", String.valueOf(System.currentTimeMillis()));
                account.phonebook.add(0, m);
                return ok(m);
            }
            case "phibox/phonebook/getLists":
                return ok(account.phonebook);
            case "phibox/phonebook/deleteFile":
                account.phonebook.removeIf(m -> m.get("key").equals(p.get("key")));
                OBJECTS.remove(String.valueOf(p.get("key")));
                return ok(null);
            case "phibox/myfiles/getNoteFolder":
                return ok(account.notes);
            case "phibox/handlefile/deleteNote":
                account.notes.removeIf(m -> m.get("key").equals(p.get("key")));
                return ok(null);
            case "phibox/vip/goodslist":
                return ok(GOODS);
            case "phibox/vip/privilegelist":
                return ok(PRIVILEGES);
            case "phibox/vip/order": {
                Map<String, Object> goods = null;
                for (Map<String, Object> g : GOODS) {
                    if (g.get("id").equals(p.get("goods_id"))) {
                        goods = g;
                    }
                }
                if (goods == null) {
                    return fail(404, "商品不存在");
                }
                String tradeNo = "PB" + System.currentTimeMillis() + RANDOM.nextInt(1000);
                Map<String, Object> order = map("out_trade_no", tradeNo);
                order.put("goods_id", goods.get("id"));
                order.put("total_amount", goods.get("price"));
                order.put("pay_type", p.get("pay_type"));
                order.put("paid", false);
                account.orders.put(tradeNo, order);
                return ok(order);
            }
            case "phibox/vip/orderquery": {
                Map<String, Object> order = account.orders.get(String.valueOf(p.get("out_trade_no")));
                if (order == null || !Boolean.TRUE.equals(order.get("paid"))) {
                    return fail(409, "订单未支付");
                }
                return ok(order);
            }
            default:
                return fail(404, "no such path: " + path);
        }
    }

    /** image 1, video 2, document 3, other 4 (the file types the album and search ask for). */
    private static String kind(String mime) {
        return mime.startsWith("image") ? "1" : mime.startsWith("video") ? "2" : mime.startsWith("text") ? "3" : "4";
    }

    /** An upload token in the file store's form: access key, signature, Base64 of the put policy. */
    private static String upToken(String key) {
        // The token has the file store's three colon-separated parts. Its middle part, though, is
        // Base64 of a random key, not an HMAC-SHA1 signature of the policy made with a secret key
        // as in qiniu's tokens. No code here ever checks that part.
        String policy = "{\"scope\":\"phibox:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder();
        return "standin:" + b64.encodeToString(newKey().getBytes(StandardCharsets.UTF_8)) + ":"
                + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /** The file store's form upload: token, key and file parts; stores the bytes under the token's key. */
    private static void upload(HttpExchange exchange, String type, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(type, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String[] fields = token.split(":");
        String scope = "";
        if (fields.length == 3) {
            String policy = new String(Base64.getUrlDecoder().decode(fields[2]), StandardCharsets.UTF_8);
            scope = new JsonParser().parse(policy).getAsJsonObject().get("scope").getAsString();
        }
        RECEIVED.add("upload key=" + key + " " + (parts.containsKey("file") ? parts.get("file").length : -1) + " bytes");
        exchange.getResponseHeaders().set("X-Reqid", newKey());
        // Only the policy's scope is checked, and it must equal "phibox:" plus the form's key. The
        // signature is never verified and the deadline is never compared with the clock, whereas
        // qiniu rejects a token with a bad signature or a past deadline. A scope naming only the
        // bucket, which qiniu accepts for a new key, gets 401 here.
        if (key == null || !scope.equals("phibox:" + key) || !parts.containsKey("file")) {
            Http.send(exchange, 401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        OBJECTS.put(key, parts.get("file"));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        // The reply's hash is Java's Arrays.hashCode of the bytes, in hex. It is not qiniu's etag,
        // which is URL-safe Base64 built from SHA-1 digests of the file's blocks, so it will not
        // match a hash a client computes that way.
        reply.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(parts.get("file"))));
        reply.addProperty("persistentId", "");
        Http.send(exchange, 200, "application/json", reply.toString());
    }

    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                String value = part.substring(end + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                parts.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
