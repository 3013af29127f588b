package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bbs feedback service (not part of the app): bbs.vendor.example/app/v1/...
 * (nodes/feedback: the products one may give feedback on; upload: images, stored as files and served
 * back from files.example; feedbacks/replies: a question) and bbs.router-vendor.example/app/v1/user/
 * thread|reply/feedbacks (the user's questions and the replies to them), and the forum's user/info (the
 * account's forum name: its nickname as the account stand-in keeps it). Each question is answered
 * by the service desk with a reply naming its product and the images it came with. Questions and
 * replies are kept per account (by phone number), named by the access token that the account stand-in
 * issued; any other path answers 404.
 */
public final class FeedbackStandIn {

    /** The products (id, name) that feedback may be given on. */
    public static final List<Map<String, Object>> products = Collections.synchronizedList(new ArrayList<>());
    /** Phone number to its questions: id, title, body, contact, node_id, images, created_at, status; newest first. */
    public static final Map<String, List<Map<String, Object>>> questions = new ConcurrentHashMap<>();
    /** Phone number to the service desk's replies to it: id, body_snapshot, created_at; newest first. */
    public static final Map<String, List<Map<String, Object>>> replies = new ConcurrentHashMap<>();
    /** Uploaded images by their served path. */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    private FeedbackStandIn() {
    }

    static void register() {
        products.add(BusinessStandIn.map("id", 11, "name", "路由器", "description", "路由器使用问题", "is_feedback", 1));
        products.add(BusinessStandIn.map("id", 12, "name", "手机App", "description", "App使用问题", "is_feedback", 1));
        StandIns.host(FeedbackStandIn::handle, "bbs.vendor.example", "bbs.router-vendor.example");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        Map<String, String> params = BusinessStandIn.request(exchange, body);
        String path = exchange.getRequestURI().getPath();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        AccountStandIn.Account me = AccountStandIn.get().accountOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Object answer;
        if (me == null) {
            Http.send(exchange, 401, "application/json", "{\"msg\":\"请先登录\"}");
            return;
        } else if (path.endsWith("/user/info")) {
            answer = BusinessStandIn.map("id", Integer.parseInt(me.uid), "username", me.nickname);
        } else if (path.endsWith("/nodes/feedback")) {
            answer = new ArrayList<>(products);
        } else if (path.endsWith("/upload")) {
            List<String> urls = new ArrayList<>();
            for (byte[] file : files(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
                String served = "/feedback/" + (uploads.size() + 1) + ".png";
                uploads.add(served);
                urls.add(BusinessStandIn.serve(served, file));
            }
            answer = urls;
        } else if (path.endsWith("/feedbacks/replies")) {
            String text = params.getOrDefault("reply[body]", "").trim();
            if (text.isEmpty()) {
                Http.send(exchange, 422, "application/json", "{\"msg\":\"内容不能为空\"}");
                return;
            }
            String product = "";
            for (Map<String, Object> node : new ArrayList<>(products)) {
                if (String.valueOf(node.get("id")).equals(params.get("reply[node_id]"))) {
                    product = (String) node.get("name");
                }
            }
            String images = params.get("images");
            int imageCount = images == null ? 0 : images.split("\\{").length - 1;
            List<Map<String, Object>> questions = FeedbackStandIn.questions.computeIfAbsent(me.phone,
                    phone -> Collections.synchronizedList(new ArrayList<>()));
            List<Map<String, Object>> replies = FeedbackStandIn.replies.computeIfAbsent(me.phone,
                    phone -> Collections.synchronizedList(new ArrayList<>()));
            questions.add(0, BusinessStandIn.map("id", questions.size() + 1, "title", text, "body", text,
                    "contact", params.get("reply[contact]"), "node_id", params.get("reply[node_id]"),
                    "images", images, "created_at", now, "status", 1));
            replies.add(0, BusinessStandIn.map("id", replies.size() + 1, "created_at", now, "body_snapshot",
                    "客服回复：已收到您关于" + product + "的问题（" + imageCount + "张图片），我们会尽快处理。"));
            answer = BusinessStandIn.map("msg", "提交成功");
        } else if (path.endsWith("/thread/feedbacks") || path.endsWith("/reply/feedbacks")) {
            List<Map<String, Object>> data = new ArrayList<>((path.endsWith("/thread/feedbacks") ? questions : replies)
                    .getOrDefault(me.phone, new ArrayList<>()));
            answer = BusinessStandIn.map("current_page", 1, "last_page", 1, "per_page", 15, "from", 1,
                    "to", data.size(), "total", data.size(), "data", data);
        } else {
            Http.send(exchange, 404, "application/json", "{\"msg\":\"not found\"}");
            return;
        }
        Http.json(exchange, BusinessStandIn.GSON.toJson(answer));
    }

    /** The file parts of a multipart/form-data body. */
    static List<byte[]> files(String type, byte[] body) {
        List<byte[]> files = new ArrayList<>();
        if (type == null || !type.contains("boundary=")) {
            return files;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.substring(0, start).contains("filename=")) {
                continue;
            }
            String content = part.substring(start + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            files.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return files;
    }
}
