package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the customer-service chat server (not part of the app) that the chat SDK
 * (com.torretro.wskcss) names in the manifest's meta-data WSK_SERVER (http://127.0.0.1:8480/app/;
 * served here on {@link StandIns#ADDRESS}). It takes ServerUrls' paths: open/customer/update and
 * open/upload, whose query is signed (token = MD5 of timestamp + the SDK's salt, as TokenHasher
 * computes it), open/mobileChat/query and open/mobileChat/receive. It keeps the apps it serves
 * (namespace and appid, as the SDK's app key holds them), the users, each conversation's messages
 * and the uploaded files (served back under files/). An agent's answer ({@link #reply}; its files
 * through {@link #share}) is stored in the conversation and handed to the push node ({@link ChatPushNode}, socket.io on port 8481).
 */
public final class ChatStandIn {

    public static final int PORT = 8480;
    /** The salt the SDK signs with (ServerUrls). */
    private static final String SALT = "YOUR_TOKEN_SALT";
    private static final Gson GSON = new Gson();

    /** The apps this server serves: namespace to appid. */
    public static final Map<String, String> APPS = new ConcurrentHashMap<>();
    /** Users by namespace/openId, as open/customer/update stored them. */
    public static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    /** Each conversation's messages (appid/userId), oldest first. */
    public static final Map<String, List<Map<String, Object>>> CONVERSATIONS = new ConcurrentHashMap<>();
    /** Uploaded files by name. */
    public static final Map<String, File> FILES = new ConcurrentHashMap<>();
    /** Every request, as "path?query". */
    public static final List<String> RECEIVED = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static File folder;

    private ChatStandIn() {
    }

    static void register() {
        APPS.put("zlapp", "42");
        StandIns.route(ChatStandIn::handle, StandIns.ADDRESS, "/app/");
        ChatPushNode.start();
    }

    /** An agent answers the user: the message is stored in the conversation and pushed (or kept offline). */
    public static Map<String, Object> reply(String appid, String userId, String text) {
        return reply(appid, userId, "text", text);
    }

    /** An agent's message of any type; fields come as name, value pairs the SDK's Message reads (messageUrl, duration, fileTitle, picUrl). */
    public static Map<String, Object> reply(String appid, String userId, String type, String content, Object... fields) {
        Map<String, Object> message = message(type, content, null, 2);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        conversation(appid, userId).add(message);
        String namespace = null;
        for (Map.Entry<String, String> app : APPS.entrySet()) {
            if (app.getValue().equals(appid)) {
                namespace = app.getKey();
            }
        }
        return ChatPushNode.push(namespace, "h-" + userId + "-" + appid, message);
    }

    /** A file an agent sends (an image, a voice clip, a page): stored as uploads are; answers its path under the server, as messages name it. */
    public static String share(String name, byte[] data) throws IOException {
        return "files/" + store(name, data);
    }

    public static List<Map<String, Object>> conversation(String appid, String userId) {
        return CONVERSATIONS.computeIfAbsent(appid + "/" + userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        String query = exchange.getRequestURI().getRawQuery();
        RECEIVED.add(path + (query == null ? "" : "?" + query));
        byte[] body = Http.body(exchange);
        Map<String, String> params = Http.parse(query);
        if (path.startsWith("files/") && FILES.containsKey(path.substring(6))) {
            Http.send(exchange, 200, "application/octet-stream", Files.readAllBytes(FILES.get(path.substring(6)).toPath()));
            return;
        }
        boolean signed = path.equals("open/customer/update") || path.equals("open/upload");
        if (signed && !(APPS.containsKey(String.valueOf(params.get("namespace")))
                && md5(params.get("timestamp") + SALT).equals(params.get("token")))) {
            Http.send(exchange, 403, "application/json;charset=utf-8", "{\"code\":40003,\"msg\":\"bad signature\"}");
            return;
        }
        switch (path) {
            case "open/customer/update":
                Map<String, Object> user = json(body);
                USERS.put(params.get("namespace") + "/" + user.get("openId"), user);
                Http.json(exchange, "{\"code\":10000,\"msg\":\"ok\"}");
                break;
            case "open/mobileChat/query":
                Http.json(exchange, GSON.toJson(page(json(body))));
                break;
            case "open/mobileChat/receive":
                Http.json(exchange, receive(json(body)));
                break;
            case "open/upload":
                Http.json(exchange, GSON.toJson(upload(exchange, body)));
                break;
            default:
                Http.send(exchange, 404, "text/plain", "no such path " + path);
        }
    }

    /** One page of the conversation, newest first (pageInfo.pageNumber from 1). */
    private static Map<String, Object> page(Map<String, Object> request) {
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) request.get("pageInfo");
        int size = ((Number) info.get("pageSize")).intValue();
        int number = ((Number) info.get("pageNumber")).intValue();
        List<Map<String, Object>> all = new ArrayList<>(conversation(
                String.valueOf(request.get("authorizerAppid")), String.valueOf(request.get("fromUserName"))));
        Collections.reverse(all);
        int from = Math.min(all.size(), (number - 1) * size);
        int pages = (all.size() + size - 1) / size;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", all.subList(from, Math.min(all.size(), from + size)));
        page.put("pageNumber", number);
        page.put("pageSize", size);
        page.put("totalPage", pages);
        page.put("totalRow", all.size());
        page.put("firstPage", number == 1);
        page.put("lastPage", number >= pages);
        return page;
    }

    private static String receive(Map<String, Object> request) {
        String type = String.valueOf(request.get("msgType"));
        Object content = request.get("content");
        if (!APPS.containsValue(String.valueOf(request.get("authorizerAppid")))
                || ("text".equals(type) && (content == null || content.toString().trim().isEmpty()))) {
            return "{\"code\":40001,\"msg\":\"bad message\"}";
        }
        Map<String, Object> message = message(type, content, (String) request.get("url"), 1);
        if (request.get("duration") != null) {
            message.put("duration", ((Number) request.get("duration")).intValue());
        }
        message.put("fileTitle", request.get("title"));
        message.put("picUrl", request.get("picUrl"));
        conversation(String.valueOf(request.get("authorizerAppid")), String.valueOf(request.get("fromUserName"))).add(message);
        return "{\"code\":10000,\"msg\":\"ok\"}";
    }

    private static Map<String, Object> message(String type, Object content, String url, int senderType) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", IDS.incrementAndGet());
        message.put("messageType", type);
        message.put("messageContent", content);
        message.put("messageUrl", url);
        message.put("senderType", senderType);
        message.put("createDate", System.currentTimeMillis());
        return message;
    }

    /** Stores each multipart file part; answers [{url, name, size}] in part order. */
    private static List<Map<String, Object>> upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        List<Map<String, Object>> answer = new ArrayList<>();
        for (int start = text.indexOf(mark); start >= 0; ) {
            int next = text.indexOf(mark, start + mark.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + mark.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd > 0 && nameAt > 0 && nameAt < headerEnd) {
                String original = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
                byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = store(original, data);
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app/files/" + name);
                file.put("name", original);
                file.put("size", data.length);
                answer.add(file);
            }
            start = next;
        }
        return answer;
    }

    /** Saves the file; an image's name ends in _width*height, which the SDK's message list reads. */
    private static synchronized String store(String original, byte[] data) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("chat-standin").toFile();
            folder.deleteOnExit();
        }
        int dot = original.lastIndexOf('.');
        String extension = dot < 0 ? "" : original.substring(dot);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        String name = IDS.incrementAndGet() + (image == null ? "" : "_" + image.getWidth() + "*" + image.getHeight()) + extension;
        File file = new File(folder, name);
        Files.write(file.toPath(), data);
        file.deleteOnExit();
        FILES.put(name, file);
        return name;
    }

    private static Map<String, Object> json(byte[] body) {
        Map<String, Object> map = GSON.fromJson(new String(body, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
        return map == null ? new LinkedHashMap<>() : map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
