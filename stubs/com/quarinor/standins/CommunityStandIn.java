package com.quarinor.standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the community server (not part of the app): the forum's REST interface under
 * https://bbs.example/app/v1/ (the domain part that the app's tab config hands to
 * CommunityConfig.setUrlDomainPart), and its private-chat push over socket.io on port 31161
 * ({@link CommunityChatServer}). It keeps sections, plates, threads, replies, questions, answers,
 * comments, rewards, users, follows, likes, favourites, reports, chat messages and uploads in memory;
 * routes, parameters and answers follow the module's URIConsts, net managers and model classes.
 * A caller is the community user bound (user/bind) to the access_token it sends.
 */
public final class CommunityStandIn {

    public static final String HOST = "bbs.example";
    /** The domain part, as the tab config hands it on (URIConsts appends "/app/v1/..."). */
    public static final String DOMAIN = "https://" + HOST;
    private static final String API = "/app/v1/";
    private static final String FILES = "/uploads/";
    private static final int PAGE = 10;
    private static final Gson GSON = new Gson();

    /** Every request, as "METHOD path?params". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static final class User {
        public int id;
        public String token;
        public String name;
        public String avatar = "";
        public String role = "user";
        /** Wisdom fruit. */
        public int score = 50;
        /** The changes of the user's fruit (the credit log), newest first. */
        public final List<Map<String, Object>> credits = new CopyOnWriteArrayList<>();
        public final Set<Integer> follows = new LinkedHashSet<>();
        public final Set<Integer> nodes = new LinkedHashSet<>();
        public final Set<Integer> questions = new LinkedHashSet<>();
    }

    public static final class Thread {
        public int id, userId, nodeId, subNodeId, views, shares, excellent;
        public String title, body, thumbnails = "", created;
        public final Set<Integer> likes = new LinkedHashSet<>();
        public final Set<Integer> favorites = new LinkedHashSet<>();
        /** A vote thread's options (id to text), who voted for each, and how many one may pick. */
        public final Map<Integer, String> options = new LinkedHashMap<>();
        public final Map<Integer, Set<Integer>> votes = new java.util.concurrent.ConcurrentHashMap<>();
        public int optionMax;
    }

    public static final class Reply {
        public int id, threadId, userId, replyId;
        public String body, images, created;
        public final Set<Integer> likes = new LinkedHashSet<>();
    }

    public static final class Question {
        public int id, userId, score, answerId;
        public String title, body, created;
        public final List<Integer> tags = new ArrayList<>();
        public final Set<Integer> invited = new LinkedHashSet<>();
    }

    public static final class Answer {
        public int id, questionId, userId;
        public String body, created;
        public final Set<Integer> likes = new LinkedHashSet<>();
    }

    public static final class Comment {
        public int id, answerId, userId, commentId;
        public String body, created;
        public final Set<Integer> likes = new LinkedHashSet<>();
    }

    public static final class Chat {
        public int id, from, to;
        public String message, created;
    }

    public static final List<User> users = new CopyOnWriteArrayList<>();
    public static final List<Thread> threads = new CopyOnWriteArrayList<>();
    public static final List<Reply> replies = new CopyOnWriteArrayList<>();
    public static final List<Question> questions = new CopyOnWriteArrayList<>();
    public static final List<Answer> answers = new CopyOnWriteArrayList<>();
    public static final List<Comment> comments = new CopyOnWriteArrayList<>();
    public static final List<Chat> chats = new CopyOnWriteArrayList<>();
    /** Reports: type ("thread", "reply", "question", "answer", "comment"), id, reason, user. */
    public static final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    /** Sections: id, name, and their plates (nodes) with sub plates. */
    public static final List<Map<String, Object>> sections = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> tagTypes = new CopyOnWriteArrayList<>();
    public static final List<String> rewards = Arrays.asList("5", "10", "20", "50");
    /** Uploaded files by name, served under /uploads/. */
    public static final Map<String, File> files = new LinkedHashMap<>();
    private static File folder;
    private static int nextId = 100;

    private CommunityStandIn() {
    }

    static void register() {
        seed();
        StandIns.host(CommunityStandIn::handle, HOST);
        CommunityChatServer.start();
    }

    // ------------------------------------------------------------------ state

    private static synchronized int id() {
        return ++nextId;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Binds a community nickname to an account token (user/bind does this for the caller). */
    public static synchronized User bind(String token, String name) {
        User user = byToken(token);
        if (user == null) {
            user = new User();
            user.id = id();
            user.token = token;
            users.add(user);
        }
        user.name = name;
        return user;
    }

    public static User byToken(String token) {
        for (User user : users) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public static User user(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    public static User userNamed(String name) {
        for (User user : users) {
            if (name.equals(user.name)) {
                return user;
            }
        }
        return null;
    }

    public static Thread thread(int id) {
        return find(threads, t -> t.id == id);
    }

    public static Question question(int id) {
        return find(questions, q -> q.id == id);
    }

    public static Answer answer(int id) {
        return find(answers, a -> a.id == id);
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    private static <T> List<T> all(List<T> list, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (T item : list) {
            if (test.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private static Map<String, Object> node(int sectionId, String name) {
        for (Map<String, Object> section : sections) {
            if (((Integer) section.get("id")) == sectionId) {
                Map<String, Object> node = map("id", id(), "name", name, "description", name, "icon", "",
                        "icon_detail", "", "icon_list", "", "detail_url", "", "prompt", "", "is_prompt", "0",
                        "is_show", 1, "sub_nodes", new ArrayList<Map<String, Object>>());
                nodes(section).add(node);
                return node;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nodes(Map<String, Object> section) {
        return (List<Map<String, Object>>) section.get("nodes");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> subNodes(Map<String, Object> node) {
        return (List<Map<String, Object>>) node.get("sub_nodes");
    }

    private static int subNode(Map<String, Object> node, String name) {
        int id = id();
        subNodes(node).add(map("id", id, "name", name, "description", name, "prompt", "", "is_prompt", "0"));
        return id;
    }

    /** The plate (node) with this id, or the plate holding this sub plate. */
    private static Map<String, Object> plate(int id, boolean orSubNode) {
        for (Map<String, Object> section : sections) {
            for (Map<String, Object> node : nodes(section)) {
                if ((Integer) node.get("id") == id) {
                    return node;
                }
                for (Map<String, Object> sub : subNodes(node)) {
                    if (orSubNode && (Integer) sub.get("id") == id) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> section(String name) {
        Map<String, Object> section = map("id", id(), "name", name, "nodes", new ArrayList<Map<String, Object>>());
        sections.add(section);
        return section;
    }

    /** A starting forum: sections and plates, a helper account, threads to page through, questions. */
    private static synchronized void seed() {
        if (!users.isEmpty()) {
            return;
        }
        User helper = bind("community-helper", "路由小助手");
        helper.role = "admin";
        try {
            helper.avatar = store("helper.png", PNG);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> router = section("路由器");
        Map<String, Object> use = node((Integer) router.get("id"), "使用交流");
        int newbie = subNode(use, "新手求助");
        subNode(use, "玩机分享");
        Map<String, Object> firmware = node((Integer) section("固件").get("id"), "固件发布");
        int release = subNode(firmware, "正式版");
        Thread poll = post(helper, newbie, "你家路由用哪个频段", "<p>投票看看大家的设置。</p>");
        poll.optionMax = 1;
        for (String text : new String[] {"2.4G", "5G", "双频合一"}) {
            int option = id();
            poll.options.put(option, text);
            poll.votes.put(option, Collections.synchronizedSet(new LinkedHashSet<>()));
        }
        for (int i = 1; i <= 12; i++) {
            Thread thread = post(helper, i % 3 == 0 ? release : newbie,
                    "路由器使用心得 " + i, "<p>第 " + i + " 篇：信道、频段与穿墙的体会。</p>"
                            + (i == 1 ? "<img src=\"" + helper.avatar + "\">" : ""));
            thread.excellent = i % 4 == 0 ? 1 : 0;
        }
        Map<String, Object> network = map("id", id(), "display_name", "网络", "tags", new ArrayList<Map<String, Object>>());
        tag(network, "WiFi");
        tag(network, "宽带");
        tagTypes.add(network);
        Question question = new Question();
        question.id = id();
        question.userId = helper.id;
        question.title = "路由器 5G 频段信号弱怎么办";
        question.body = "<p>隔两堵墙就断。</p>";
        question.score = 10;
        question.created = now();
        question.tags.add((Integer) tags(network).get(0).get("id"));
        questions.add(question);
        Map<String, Object> banner = map("image", helper.avatar, "url", DOMAIN + "/thread/" + threads.get(0).id,
                "type", 0, "statistic", DOMAIN + API + "banners/1/click", "clicks", 0);
        banners.add(banner);
    }

    public static final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();
    /** A 1x1 image for the starting forum's avatar and banner. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Changes a member's fruit by the reward and logs it in the member's credit log, as the rule's entry. */
    private static void credit(User user, int reward, String rule) {
        user.score += reward;
        String time = now();
        user.credits.add(0, map("id", id(), "user_id", user.id, "balance", user.score, "body", rule, "rule_id", 0,
                "created_at", time, "updated_at", time, "rule", map("name", rule, "reward", reward)));
    }

    /** A question a member asked with this reward (taken from the member's fruit, as POST questions does). */
    public static synchronized Question ask(User user, String title, String body, int reward, int tagId) {
        Question q = new Question();
        q.id = id();
        q.userId = user.id;
        q.title = title;
        q.body = body;
        q.score = reward;
        q.created = now();
        q.tags.add(tagId);
        credit(user, -reward, "悬赏提问");
        questions.add(0, q);
        return q;
    }

    /** A member's answer to a question (as POST answers stores it). */
    public static synchronized Answer answer(User user, Question q, String body) {
        Answer a = new Answer();
        a.id = id();
        a.questionId = q.id;
        a.userId = user.id;
        a.body = body;
        a.created = now();
        answers.add(a);
        return a;
    }

    /** The id of the first tag of the first tag type. */
    public static int firstTag() {
        return (Integer) tags(tagTypes.get(0)).get(0).get("id");
    }

    /** A chat message from one member to another: stored, and pushed to the connected clients. */
    public static synchronized Chat say(User from, User to, String message) {
        Chat chat = new Chat();
        chat.id = id();
        chat.from = from.id;
        chat.to = to.id;
        chat.message = message;
        chat.created = now();
        chats.add(chat);
        CommunityChatServer.push(chat(chat));
        return chat;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> tags(Map<String, Object> type) {
        return (List<Map<String, Object>>) type.get("tags");
    }

    private static void tag(Map<String, Object> type, String name) {
        tags(type).add(map("id", id(), "name", name));
    }

    /** The editor's blocks ([{"type":"text"|"image","content":...}]) as the thread's HTML body. */
    private static String html(String body) {
        if (!body.trim().startsWith("[")) {
            return body;
        }
        StringBuilder html = new StringBuilder();
        for (com.google.gson.JsonElement block : new com.google.gson.JsonParser().parse(body).getAsJsonArray()) {
            String content = block.getAsJsonObject().get("content").getAsString();
            html.append("image".equals(block.getAsJsonObject().get("type").getAsString())
                    ? "<img src=\"" + content + "\">" : "<p>" + content.replace("<", "&lt;") + "</p>");
        }
        return html.toString();
    }

    private static Thread post(User user, int subNodeId, String title, String body) {
        Thread thread = new Thread();
        thread.id = id();
        thread.userId = user.id;
        thread.subNodeId = subNodeId;
        thread.nodeId = (Integer) plate(subNodeId, true).get("id");
        thread.title = title;
        thread.body = body;
        thread.created = now();
        Matcher image = Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(body);
        thread.thumbnails = image.find() ? image.group(1) : "";
        threads.add(0, thread);
        return thread;
    }

    // ------------------------------------------------------------------ answers

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String followed(User viewer, User user) {
        boolean mine = viewer != null && viewer.follows.contains(user.id);
        boolean theirs = viewer != null && user.follows.contains(viewer.id);
        return mine && theirs ? "followEachOther" : mine ? "followed" : "unFollow";
    }

    public static int fanCount(User user) {
        return fans(user).size();
    }

    private static List<User> fans(User user) {
        return all(users, u -> u.follows.contains(user.id));
    }

    /** A user as every model reads one (a superset of their fields). */
    private static Map<String, Object> user(User user, User viewer) {
        if (user == null) {
            return map("id", 0, "username", "");
        }
        return map("id", user.id, "username", user.name, "avatar_url", user.avatar, "role", user.role,
                "score", user.score, "thread_count", all(threads, t -> t.userId == user.id).size(),
                "reply_count", all(replies, r -> r.userId == user.id).size(),
                "question_count", all(questions, q -> q.userId == user.id).size(),
                "answer_count", all(answers, a -> a.userId == user.id).size(),
                "follow_count", user.follows.size(), "follower_count", fans(user).size(),
                "followed", followed(viewer, user), "isAdmin", "admin".equals(user.role),
                "follow_new_answer_count", 0, "notification_follow_count", 0, "rank_status", 0,
                "search", map("username", user.name, "name", user.name));
    }

    private static Map<String, Object> thread(Thread t, User viewer, boolean detail) {
        Map<String, Object> plate = plate(t.nodeId, false);
        Map<String, Object> out = map("id", t.id, "title", t.title, "created_at", t.created, "updated_at", t.created,
                "user_id", t.userId, "user", user(user(t.userId), viewer), "node_id", t.nodeId,
                "sub_node_id", t.subNodeId, "node", map("id", t.nodeId, "name", plate.get("name")),
                "sub_node", map("id", t.subNodeId, "name", subName(t.subNodeId)),
                "like_count", t.likes.size(), "reply_count", all(replies, r -> r.threadId == t.id).size(),
                "view_count", t.views, "favorite_count", t.favorites.size(), "thumbnails", t.thumbnails,
                "is_excellent", t.excellent, "status", 0, "order", 0, "is_vote", t.options.isEmpty() ? 0 : 1, "channel", 0,
                "excerpt", t.body.replaceAll("<[^>]*>", ""),
                "search", map("title", t.title, "body", t.body.replaceAll("<[^>]*>", "")));
        if (detail) {
            out.put("body", t.body);
            out.put("liked", viewer != null && t.likes.contains(viewer.id));
            out.put("favorite", viewer != null && t.favorites.contains(viewer.id));
            out.put("followed", followed(viewer, user(t.userId)));
            out.put("reported", false);
            List<Map<String, Object>> options = new ArrayList<>();
            Set<Integer> voters = new LinkedHashSet<>();
            for (Map.Entry<Integer, String> option : t.options.entrySet()) {
                Set<Integer> who = t.votes.get(option.getKey());
                voters.addAll(who);
                options.add(map("id", option.getKey(), "content", option.getValue(), "order", options.size() + 1,
                        "thread_id", t.id, "vote_count", who.size(), "voted", viewer != null && who.contains(viewer.id),
                        "created_at", t.created, "updated_at", t.created));
            }
            out.put("options", options);
            out.put("option_max", t.optionMax);
            out.put("vote_count", voters.size());
            out.put("voted", viewer != null && voters.contains(viewer.id));
            out.put("view_vote", false);
            out.put("view_voting", 1);
            out.put("vote_start", t.created);
            out.put("vote_end", "2099-12-31 23:59:59");
            out.put("now", now());
        }
        return out;
    }

    private static String subName(int subNodeId) {
        for (Map<String, Object> sub : subNodes(plate(subNodeId, true))) {
            if ((Integer) sub.get("id") == subNodeId) {
                return (String) sub.get("name");
            }
        }
        return "";
    }

    private static Map<String, Object> reply(Reply r, User viewer) {
        Reply to = find(replies, x -> x.id == r.replyId);
        User author = user(r.userId);
        return map("id", r.id, "thread_id", r.threadId, "user_id", r.userId, "body", r.body, "reply_id", r.replyId,
                "created_at", r.created, "like_count", r.likes.size(), "liked", viewer != null && r.likes.contains(viewer.id),
                "status", 0, "order", 0, "reported", false, "images", r.images,
                "user", user(author, viewer), "reply", to == null ? null : map("id", to.id, "body", to.body,
                        "user", map("id", to.userId, "username", user(to.userId).name), "created_at", to.created));
    }

    private static Map<String, Object> question(Question q, User viewer) {
        List<Map<String, Object>> tagList = new ArrayList<>();
        for (Map<String, Object> type : tagTypes) {
            for (Map<String, Object> tag : tags(type)) {
                if (q.tags.contains((Integer) tag.get("id"))) {
                    tagList.add(tag);
                }
            }
        }
        String text = q.body.replaceAll("<[^>]*>", "");
        return map("id", q.id, "title", q.title, "body", q.body, "excerpt", text, "score", q.score,
                "answer_id", q.answerId == 0 ? null : q.answerId, "answer_count", all(answers, a -> a.questionId == q.id).size(),
                "follower_count", all(users, u -> u.questions.contains(q.id)).size(),
                "followed", viewer != null && viewer.questions.contains(q.id), "created_at", q.created,
                "edit_time", q.created, "last_answer_time", q.created, "status", 0, "order", 0, "view_count", 0,
                "like_count", 0, "is_excellent", 0, "reported", false, "in_adopt_period", q.answerId == 0,
                "tags", tagList, "user", user(user(q.userId), viewer), "search", map("title", q.title, "body", text));
    }

    private static Map<String, Object> answer(Answer a, User viewer) {
        Question q = question(a.questionId);
        return map("id", a.id, "body", a.body, "excerpt", a.body.replaceAll("<[^>]*>", ""), "created_at", a.created,
                "edit_time", a.created, "last_comment_time", a.created, "adopted", q.answerId == a.id ? 1 : 0,
                "like_count", a.likes.size(), "liked", viewer != null && a.likes.contains(viewer.id),
                "comment_count", all(comments, c -> c.answerId == a.id).size(), "status", 0, "order", 0,
                "reported", false, "user", user(user(a.userId), viewer), "answer_id", q.answerId == 0 ? null : q.answerId,
                "question", map("id", q.id, "title", q.title, "user_id", q.userId, "answer_id", q.answerId == 0 ? null : q.answerId,
                        "in_adopt_period", q.answerId == 0, "status", 0),
                "search", map("title", q.title, "body", a.body.replaceAll("<[^>]*>", "")));
    }

    private static Map<String, Object> chat(Chat c) {
        return map("id", c.id, "from_user_id", c.from, "to_user_id", c.to, "message", c.message,
                "created_at", c.created, "updated_at", c.created, "from", user(user(c.from), null),
                "to", user(user(c.to), null));
    }

    // ------------------------------------------------------------------ requests

    private static final class Call {
        final String method;
        final String[] path;
        final Map<String, String> params;
        final User me;
        final HttpExchange exchange;
        final byte[] body;

        Call(HttpExchange exchange, String[] path, Map<String, String> params, User me, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.params = params;
            this.me = me;
            this.body = body;
        }

        boolean is(String method, String... parts) {
            if (!this.method.equals(method) || parts.length != path.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!"*".equals(parts[i]) && !parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        int num(int index) {
            return Integer.parseInt(path[index]);
        }

        String text(int index) {
            return index < path.length ? path[index] : "";
        }

        int page() {
            String page = params.get("page");
            return page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILES)) {
            received.add(exchange.getRequestMethod() + " " + path);
            File file = files.get(path.substring(FILES.length()));
            if (file == null) {
                Http.send(exchange, 404, "text/plain", "no such file");
            } else {
                Http.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        byte[] body = Http.body(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = Http.params(exchange, body);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            multipart(type, body, params, parts);
        }
        received.add(exchange.getRequestMethod() + " " + path + "?" + params);
        if (!path.startsWith(API)) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String[] route = path.substring(API.length()).split("/", -1);
        if (route.length > 1 && route[route.length - 1].isEmpty() && !path.matches(".*/(search|before|after)/.*")) {
            route = Arrays.copyOf(route, route.length - 1);
        }
        Call call = new Call(exchange, route, params, byToken(params.get("access_token")), body);
        Object answer;
        synchronized (CommunityStandIn.class) {
            answer = answer(call, parts);
        }
        if (answer instanceof Integer) {
            int status = (Integer) answer;
            Http.send(exchange, status, "application/json;charset=utf-8",
                    GSON.toJson(map("msg", status == 401 ? "请先登录" : status == 403 ? "请先关联社区账号"
                            : status == 404 ? "内容不存在" : "请求有误", "code", status)));
        } else if (answer instanceof Error) {
            Http.send(exchange, 422, "application/json;charset=utf-8",
                    GSON.toJson(map("msg", ((Error) answer).getMessage(), "code", 422)));
        } else {
            Http.json(exchange, GSON.toJson(answer));
        }
    }

    /** The answer to a call: a model (map or list), an HTTP status, or an Error with the message to show. */
    private static Object answer(Call c, Map<String, byte[]> parts) throws IOException {
        User me = c.me;
        // --- reading
        if (c.is("GET", "banners")) {
            return banners;
        }
        if (c.is("GET", "banners", "*", "click")) {
            Map<String, Object> banner = banners.get(c.num(1) - 1);
            banner.put("clicks", (Integer) banner.get("clicks") + 1);
            return map("msg", "ok");
        }
        if (c.is("GET", "nodes")) {
            List<Map<String, Object>> plates = new ArrayList<>();
            for (Map<String, Object> section : sections) {
                for (Map<String, Object> node : nodes(section)) {
                    Map<String, Object> plate = new LinkedHashMap<>(node);
                    plate.put("thread_count", all(threads, t -> t.nodeId == (Integer) node.get("id")).size());
                    plates.add(plate);
                }
            }
            return plates;
        }
        if (c.is("GET", "sections")) {
            return sections(me, s -> true);
        }
        if (c.is("GET", "users", "*", "sections")) {
            User user = user(c.num(1));
            return user == null ? 404 : sections(me, n -> user.nodes.contains((Integer) n.get("id")));
        }
        if (c.is("GET", "threads")) {
            return page(c, threads, t -> thread(t, me, false));
        }
        if (c.is("GET", "threads", "recent")) {
            return list(threads.subList(0, Math.min(2 * PAGE, threads.size())), t -> thread(t, me, false));
        }
        if (c.is("GET", "threads", "excellent")) {
            return page(c, all(threads, t -> t.excellent == 1), t -> thread(t, me, false));
        }
        if (c.is("GET", "threads", "*")) {
            Thread t = thread(c.num(1));
            if (t == null) {
                return 404;
            }
            t.views++;
            return thread(t, me, true);
        }
        if (c.is("GET", "threads", "*", "replies", "*")) {
            int id = c.num(1);
            List<Reply> list = all(replies, r -> r.threadId == id);
            if ("like".equals(c.path[3])) {
                list.sort(Comparator.comparingInt((Reply r) -> -r.likes.size()));
            } else if ("desc".equals(c.path[3])) {
                Collections.reverse(list);
            }
            return page(c, list, r -> reply(r, me));
        }
        if (c.is("GET", "replies", "*")) {
            Reply r = find(replies, x -> x.id == c.num(1));
            return r == null ? 404 : reply(r, me);
        }
        if (c.is("GET", "nodes", "*") || c.is("GET", "subNodes", "*")) {
            Map<String, Object> node = plate(c.num(1), true);
            if (node == null) {
                return 404;
            }
            Map<String, Object> detail = new LinkedHashMap<>(node);
            int id = (Integer) node.get("id");
            List<Thread> list = all(threads, t -> t.nodeId == id || t.subNodeId == c.num(1));
            detail.put("thread_count", list.size());
            detail.put("follower_count", all(users, u -> u.nodes.contains(id)).size());
            detail.put("followed", me != null && me.nodes.contains(id) ? "followed" : "unFollow");
            detail.put("subNodes", node.get("sub_nodes"));
            detail.put("moderators", new ArrayList<>());
            detail.put("praModerators", new ArrayList<>());
            detail.put("recent", page(c, list, t -> thread(t, me, false)));
            List<Thread> hot = new ArrayList<>(list);
            hot.sort(Comparator.comparingInt((Thread t) -> -t.likes.size() - t.views));
            detail.put("hot", page(c, hot, t -> thread(t, me, false)));
            return detail;
        }
        if (c.is("GET", "nodes", "*", "recent") || c.is("GET", "nodes", "*", "hot")
                || c.is("GET", "subNodes", "*", "recent") || c.is("GET", "subNodes", "*", "hot")) {
            int id = c.num(1);
            List<Thread> list = all(threads, t -> t.nodeId == id || t.subNodeId == id);
            if ("hot".equals(c.path[2])) {
                list.sort(Comparator.comparingInt((Thread t) -> -t.likes.size() - t.views));
            }
            return page(c, list, t -> thread(t, me, false));
        }
        if (c.is("GET", "threads", "search", "*")) {
            String key = c.path[2];
            return page(c, all(threads, t -> t.title.contains(key) || t.body.contains(key)), t -> thread(t, me, false));
        }
        if (c.is("GET", "answers", "search", "*") || c.is("GET", "questions", "search", "*")) {
            String key = c.path[2];
            return page(c, all(questions, q -> q.title.contains(key) || q.body.contains(key)), q -> {
                Map<String, Object> out = question(q, me);
                Answer best = find(answers, a -> a.questionId == q.id);
                if (best != null) {
                    out.put("answer", map("id", best.id, "last_answer_time", best.created,
                            "search", map("title", q.title, "body", best.body.replaceAll("<[^>]*>", ""))));
                }
                return out;
            });
        }
        if (c.is("GET", "users", "search", "*")) {
            String key = c.path[2];
            return page(c, all(users, u -> u.name != null && u.name.contains(key)), u -> user(u, me));
        }
        if (c.is("GET", "ranks")) {
            List<Map<String, Object>> ranks = new ArrayList<>();
            List<User> ranked = all(users, u -> u.name != null);
            ranked.sort(Comparator.comparingInt((User u) -> -likesOf(u)));
            for (int i = 0; i < ranked.size(); i++) {
                User u = ranked.get(i);
                ranks.add(map("week_rank", i + 1, "user_id", u.id, "like_count", likesOf(u),
                        "reply_count", all(replies, r -> r.userId == u.id).size(), "favorite_count", 0,
                        "followed", followed(me, u), "user", user(u, me), "start_date", "", "end_date", ""));
            }
            return ranks;
        }
        if (c.is("GET", "questions", "recent")) {
            List<Question> list = all(questions, q -> q.score > 0 && q.answerId == 0);
            return list(list.subList(0, Math.min(PAGE, list.size())), q -> question(q, me));
        }
        if (c.is("GET", "questions")) {
            String tag = c.params.get("tag_id");
            List<Question> list = tag == null ? new ArrayList<>(questions)
                    : all(questions, q -> q.tags.contains(Integer.parseInt(tag)));
            return page(c, list, q -> question(q, me));
        }
        if (c.is("GET", "questions", "tagTypes")) {
            return tagTypes;
        }
        if (c.is("GET", "questions", "rewards")) {
            return map("rewards", rewards);
        }
        if (c.is("GET", "questions", "*")) {
            Question q = question(c.num(1));
            return q == null ? 404 : question(q, me);
        }
        if (c.is("GET", "questions", "*", "answers")) {
            int id = c.num(1);
            return page(c, all(answers, a -> a.questionId == id), a -> answer(a, me));
        }
        if (c.is("GET", "answers", "*")) {
            Answer a = answer(c.num(1));
            return a == null ? 404 : answer(a, me);
        }
        if (c.is("GET", "answers", "*", "comments")) {
            int id = c.num(1);
            return page(c, all(comments, x -> x.answerId == id), x -> comment(x, me));
        }
        if (c.is("GET", "users", "*") && !"search".equals(c.path[1])) {
            User user = user(c.num(1));
            return user == null ? 404 : user(user, me);
        }
        if (c.is("GET", "users", "*", "followers")) {
            User user = user(c.num(1));
            return user == null ? 404 : page(c, fans(user), u -> map("id", u.id, "user_id", u.id, "followable_id", user.id,
                    "followable_type", "user", "followed", followed(me, u), "user", user(u, me)));
        }
        if (c.is("GET", "users", "*", "follows")) {
            User user = user(c.num(1));
            return user == null ? 404 : page(c, new ArrayList<>(user.follows), id -> map("id", id, "user_id", user.id,
                    "followable_id", id, "followable_type", "user", "followed", followed(me, user(id)),
                    "follower", user(user(id), me)));
        }
        if (c.is("GET", "users", "*", "favorites")) {
            int id = c.num(1);
            return page(c, all(threads, t -> t.favorites.contains(id)), t -> map("id", t.id, "thread_id", t.id,
                    "user_id", id, "thread", thread(t, me, false), "created_at", t.created));
        }
        if (c.is("GET", "users", "*", "threads")) {
            int id = c.num(1);
            return page(c, all(threads, t -> t.userId == id), t -> thread(t, me, false));
        }
        if (c.is("GET", "users", "*", "replies")) {
            int id = c.num(1);
            return page(c, all(replies, r -> r.userId == id), r -> {
                Map<String, Object> out = reply(r, me);
                out.put("thread", thread(thread(r.threadId), me, false));
                return out;
            });
        }
        if (c.is("GET", "users", "*", "questions")) {
            int id = c.num(1);
            return page(c, all(questions, q -> q.userId == id), q -> question(q, me));
        }
        if (c.is("GET", "users", "*", "answers")) {
            int id = c.num(1);
            return page(c, all(answers, a -> a.userId == id), a -> answer(a, me));
        }
        if (c.is("GET", "users", "*", "follow", "questions")) {
            User user = user(c.num(1));
            return user == null ? 404 : page(c, all(questions, q -> user.questions.contains(q.id)), q -> question(q, me));
        }
        if (me == null) {
            return c.params.get("access_token") == null || c.params.get("access_token").isEmpty() ? 401
                    : c.is("POST", "user", "bind") ? bindCall(c) : 403;
        }
        // --- the caller's own
        if (c.is("GET", "user", "info")) {
            return user(me, me);
        }
        if (c.is("POST", "user", "bind")) {
            return bindCall(c);
        }
        if (c.is("GET", "user", "credit")) {
            return page(c, new ArrayList<>(me.credits), x -> x);
        }
        if (c.is("GET", "notification", "moment")) {
            return page(c, all(threads, t -> me.follows.contains(t.userId)),
                    t -> map("type", "thread", "object", thread(t, me, false)));
        }
        if (c.is("GET", "chats")) {
            List<Chat> mine = all(chats, x -> x.from == me.id || x.to == me.id);
            return map("data", list(mine, CommunityStandIn::chat));
        }
        if (c.is("GET", "chat", "*", "*", "*")) {
            int other = c.num(1);
            String cursor = c.text(3);
            List<Chat> list = all(chats, x -> (x.from == me.id && x.to == other) || (x.from == other && x.to == me.id));
            if (!cursor.isEmpty()) {
                int before = Integer.parseInt(cursor);
                list = all(list, x -> "before".equals(c.path[2]) ? x.id < before : x.id > before);
            }
            return map("data", list(list.subList(Math.max(0, list.size() - PAGE), list.size()), CommunityStandIn::chat));
        }
        if (c.is("POST", "chat", "*")) {
            User to = user(c.num(1));
            if (to == null) {
                return 404;
            }
            String image = c.params.get("imageUrl");
            return chat(say(me, to, image != null && !image.isEmpty()
                    ? "<img class=\"message_image\" src=\"" + image + "\">" : c.params.get("message")));
        }
        // --- writing
        if (c.is("POST", "threads")) {
            String title = c.params.get("thread[title]");
            String body = c.params.get("thread[body]");
            int sub = Integer.parseInt(c.params.getOrDefault("thread[sub_node_id]", "0"));
            if (title == null || title.trim().isEmpty() || body == null || plate(sub, true) == null) {
                return new Error("标题、内容和版块都不能为空");
            }
            Thread t = post(me, sub, title, html(body));
            return map("msg", "ok", "thread", thread(t, me, true));
        }
        if (c.is("POST", "replies")) {
            Thread t = thread(Integer.parseInt(c.params.getOrDefault("reply[thread_id]", "0")));
            String body = c.params.get("reply[body]");
            if (t == null || body == null || body.trim().isEmpty()) {
                return new Error("回复内容不能为空");
            }
            Reply r = new Reply();
            r.id = id();
            r.threadId = t.id;
            r.userId = me.id;
            r.body = body;
            r.images = c.params.get("images");
            r.replyId = Integer.parseInt(c.params.getOrDefault("reply[reply_id]", "0"));
            r.created = now();
            replies.add(r);
            return map("msg", "ok", "reply", reply(r, me));
        }
        if (c.is("POST", "like", "thread", "*")) {
            Thread t = thread(c.num(2));
            return t == null ? 404 : map("liked", toggle(t.likes, me.id));
        }
        if (c.is("POST", "like", "reply", "*")) {
            Reply r = find(replies, x -> x.id == c.num(2));
            return r == null ? 404 : map("liked", toggle(r.likes, me.id));
        }
        if (c.is("POST", "like", "answers", "*")) {
            Answer a = answer(c.num(2));
            return a == null ? 404 : map("liked", toggle(a.likes, me.id));
        }
        if (c.is("POST", "like", "comments", "*")) {
            Comment x = find(comments, y -> y.id == c.num(2));
            return x == null ? 404 : map("liked", toggle(x.likes, me.id));
        }
        if (c.is("POST", "favorite", "thread", "*")) {
            Thread t = thread(c.num(2));
            return t == null ? 404 : map("favorite", toggle(t.favorites, me.id));
        }
        if (c.is("POST", "follow", "user", "*")) {
            User user = user(c.num(2));
            if (user == null || user == me) {
                return user == null ? 404 : new Error("不能关注自己");
            }
            toggle(me.follows, user.id);
            return map("followed", followed(me, user));
        }
        if (c.is("POST", "follow", "node", "*")) {
            return map("followed", toggle(me.nodes, c.num(2)) ? "followed" : "unFollow");
        }
        if (c.is("POST", "follow", "questions", "*")) {
            return map("followed", toggle(me.questions, c.num(2)));
        }
        if (c.is("POST", "report", "*", "*")) {
            reports.add(map("type", c.path[1], "id", c.num(2), "reason", c.params.get("report[reason]"), "user", me.id));
            return map("msg", "举报成功");
        }
        if (c.is("POST", "threads", "*", "vote")) {
            Thread t = thread(c.num(1));
            if (t == null || t.options.isEmpty()) {
                return 404;
            }
            List<Integer> chosen = new ArrayList<>();
            for (String option : c.params.getOrDefault("votes", "").split(",")) {
                if (!option.trim().isEmpty()) {
                    chosen.add(Integer.parseInt(option.trim()));
                }
            }
            if (t.votes.values().stream().anyMatch(who -> who.contains(me.id))) {
                return new Error("已经投过票了");
            }
            if (chosen.isEmpty() || !t.options.keySet().containsAll(chosen) || (t.optionMax > 0 && chosen.size() > t.optionMax)) {
                return new Error("投票选项不正确");
            }
            for (int option : chosen) {
                t.votes.get(option).add(me.id);
            }
            return map("msg", "投票成功");
        }
        if (c.is("POST", "threads", "*", "shared")) {
            Thread t = thread(c.num(1));
            if (t == null) {
                return 404;
            }
            t.shares++;
            return map("msg", "ok");
        }
        if (c.is("POST", "questions")) {
            int score = Integer.parseInt(c.params.getOrDefault("score", "0"));
            String title = c.params.get("title");
            if (title == null || title.trim().isEmpty()) {
                return new Error("问题标题不能为空");
            }
            if (score > me.score) {
                return new Error("智慧果不足");
            }
            Question q = new Question();
            q.id = id();
            q.userId = me.id;
            q.title = title;
            q.body = html(c.params.getOrDefault("body", ""));
            q.score = score;
            q.created = now();
            for (String tag : c.params.getOrDefault("tag_ids", "").split(",")) {
                if (!tag.trim().isEmpty()) {
                    q.tags.add(Integer.parseInt(tag.trim()));
                }
            }
            credit(me, -score, "悬赏提问");
            questions.add(0, q);
            return question(q, me);
        }
        if (c.is("POST", "answers")) {
            Question q = question(Integer.parseInt(c.params.getOrDefault("question_id", "0")));
            String body = c.params.get("body");
            if (q == null || body == null || body.trim().isEmpty()) {
                return new Error("回答内容不能为空");
            }
            Answer a = new Answer();
            a.id = id();
            a.questionId = q.id;
            a.userId = me.id;
            a.body = html(body);
            a.created = now();
            answers.add(a);
            return answer(a, me);
        }
        if (c.is("POST", "comments")) {
            Answer a = answer(Integer.parseInt(c.params.getOrDefault("answer_id", "0")));
            String body = c.params.get("body");
            if (a == null || body == null || body.trim().isEmpty()) {
                return new Error("评论内容不能为空");
            }
            Comment x = new Comment();
            x.id = id();
            x.answerId = a.id;
            x.userId = me.id;
            x.body = body;
            x.commentId = Integer.parseInt(c.params.getOrDefault("comment_id", "0"));
            x.created = now();
            comments.add(x);
            return comment(x, me);
        }
        if (c.is("POST", "answers", "adopt", "answers", "*")) {
            Answer a = answer(c.num(3));
            if (a == null) {
                return 404;
            }
            Question q = question(a.questionId);
            if (q.userId != me.id || q.answerId != 0 || a.userId == me.id) {
                return new Error("不能采纳这个回答");
            }
            q.answerId = a.id;
            credit(user(a.userId), q.score, "回答被采纳");
            return map("msg", "采纳成功");
        }
        if (c.is("POST", "answers", "invite", "users", "*", "questions", "*")) {
            Question q = question(c.num(5));
            User user = user(c.num(3));
            if (q == null || user == null) {
                return 404;
            }
            q.invited.add(user.id);
            return map("msg", "邀请成功", "code", 0);
        }
        if (c.is("GET", "users", "*", "invite", "*", "expert", "users")
                || c.is("GET", "users", "*", "invite", "*", "follow", "users")) {
            Question q = question(c.num(3));
            List<User> list = "follow".equals(c.path[4]) ? list(new ArrayList<>(me.follows), CommunityStandIn::user)
                    : all(users, u -> "admin".equals(u.role));
            return page(c, all(list, u -> u != me), u -> invitee(u, q, me));
        }
        if (c.is("GET", "users", "invite", "search", "*", "*")) {
            Question q = question(c.num(4));
            return page(c, all(users, u -> u != me && u.name != null && u.name.contains(c.path[3])), u -> invitee(u, q, me));
        }
        if (c.is("POST", "upload")) {
            List<String> urls = new ArrayList<>();
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                urls.add(store(part.getKey(), part.getValue()));
            }
            return urls;
        }
        if (c.is("POST", "user", "avatar")) {
            byte[] image = parts.isEmpty() ? null : parts.values().iterator().next();
            if (image == null) {
                return new Error("请选择头像");
            }
            me.avatar = store(parts.keySet().iterator().next(), image);
            // No msg: the app reads a message as the upload's failure.
            return map("filename", me.avatar);
        }
        return 404;
    }

    private static Object bindCall(Call c) {
        String name = c.params.get("username");
        if (name == null || name.trim().isEmpty()) {
            return new Error("昵称不能为空");
        }
        User other = userNamed(name);
        if (other != null && !c.params.get("access_token").equals(other.token)) {
            return new Error("昵称已被使用");
        }
        User user = bind(c.params.get("access_token"), name);
        return map("msg", "ok", "id", user.id, "username", user.name);
    }

    private static Map<String, Object> invitee(User u, Question q, User me) {
        Map<String, Object> out = user(u, me);
        // 2 answered, 1 invited (InviteExpertFragment's row states).
        out.put("invited", q == null ? 0 : find(answers, a -> a.questionId == q.id && a.userId == u.id) != null ? 2
                : q.invited.contains(u.id) ? 1 : 0);
        return out;
    }

    private static Map<String, Object> comment(Comment x, User viewer) {
        Comment to = find(comments, y -> y.id == x.commentId);
        return map("id", x.id, "body", x.body, "created_at", x.created, "like_count", x.likes.size(),
                "liked", viewer != null && x.likes.contains(viewer.id), "status", 0, "order", 0, "reported", false,
                "user", user(user(x.userId), viewer), "comment", to == null ? null : map("id", to.id, "body", to.body,
                        "created_at", to.created, "status", 0, "user", user(user(to.userId), viewer)));
    }

    private static int likesOf(User u) {
        int likes = 0;
        for (Thread t : threads) {
            likes += t.userId == u.id ? t.likes.size() : 0;
        }
        for (Reply r : replies) {
            likes += r.userId == u.id ? r.likes.size() : 0;
        }
        return likes;
    }

    private static List<Map<String, Object>> sections(User me, Predicate<Map<String, Object>> nodeTest) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> section : sections) {
            List<Map<String, Object>> nodes = new ArrayList<>();
            for (Map<String, Object> node : nodes(section)) {
                if (nodeTest.test(node)) {
                    Map<String, Object> copy = new LinkedHashMap<>(node);
                    copy.put("followed", me != null && me.nodes.contains((Integer) node.get("id")) ? "followed" : "unFollow");
                    nodes.add(copy);
                }
            }
            if (!nodes.isEmpty()) {
                out.add(map("id", section.get("id"), "name", section.get("name"), "nodes", nodes));
            }
        }
        return out;
    }

    private static boolean toggle(Set<Integer> set, int id) {
        if (!set.remove(id)) {
            set.add(id);
            return true;
        }
        return false;
    }

    private static <T, R> List<R> list(List<T> items, java.util.function.Function<T, R> each) {
        List<R> out = new ArrayList<>();
        for (T item : items) {
            out.add(each.apply(item));
        }
        return out;
    }

    /** One page (PAGE items, ?page=n) in the paginator's form: data, next_page_url (null on the last page), ... */
    private static <T> Map<String, Object> page(Call c, List<T> items, java.util.function.Function<T, Object> each) {
        int page = c.page();
        int from = Math.min((page - 1) * PAGE, items.size());
        int to = Math.min(from + PAGE, items.size());
        List<Object> data = new ArrayList<>();
        for (T item : items.subList(from, to)) {
            data.add(each.apply(item));
        }
        Map<String, String> query = new LinkedHashMap<>(c.params);
        query.remove("access_token");
        query.put("page", String.valueOf(page + 1));
        StringBuilder next = new StringBuilder(DOMAIN + c.exchange.getRequestURI().getPath()).append('?');
        for (Map.Entry<String, String> entry : query.entrySet()) {
            next.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        next.setLength(next.length() - 1);
        int last = Math.max(1, (items.size() + PAGE - 1) / PAGE);
        return map("data", data, "current_page", page, "last_page", last, "per_page", PAGE, "total", items.size(),
                "from", from + 1, "to", to, "next_page_url", to < items.size() ? next.toString() : null,
                "msg", "ok");
    }

    /** Keeps an upload in the stand-in's folder and answers the URL that serves it back. */
    private static String store(String name, byte[] data) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("community-uploads").toFile();
            folder.deleteOnExit();
        }
        String stored = id() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(folder, stored);
        Files.write(file.toPath(), data);
        files.put(stored, file);
        return DOMAIN + FILES + stored;
    }

    /** Splits a multipart body: plain fields into params, files (by file name) into parts. */
    private static void multipart(String type, byte[] body, Map<String, String> params, Map<String, byte[]> parts) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                parts.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.find()) {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
