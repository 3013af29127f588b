package com.quarinor.standins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the points services (not part of the app): the router service's daily check-in, its
 * lottery status, the point log, the module rules, the module usage upload and the reward records
 * (router-service.example/Service/..., only those paths), and the points server's current score
 * (points-api.example/api/v1/score/current). Each account's points, log, check-in days and rewards
 * are kept in memory by phone number; the access token names the account that the account stand-in
 * issued it to.
 */
public final class PointsStandIn {

    /** The points a daily check-in earns, and the points of one module use (by module id). */
    public static final int CHECK_IN_POINTS = 10;
    /** Module id to its name and its points (the rules), and how often it may count in a day. */
    public static final Map<String, Object[]> rules = new LinkedHashMap<>();
    /** Phone number to the account's points. */
    public static final Map<String, Integer> points = new ConcurrentHashMap<>();
    /** Phone number to its point log (timeStamp, description, scoreType 0 for a gain, scores), newest first. */
    public static final Map<String, List<Map<String, Object>>> log = new ConcurrentHashMap<>();
    /** Phone number to the days it checked in. */
    public static final Map<String, List<LocalDate>> checkIns = new ConcurrentHashMap<>();
    /** Phone number to its rewards, as the records list them. */
    public static final Map<String, List<Map<String, Object>>> rewards = new ConcurrentHashMap<>();
    /** While set, the lottery service has not seen the day's check-ins: its status answers none (a test sets it). */
    public static volatile boolean lottoBehind;
    /** Every module use uploaded: moduleId, mac, during. */
    public static final List<Map<String, Object>> moduleUses = Collections.synchronizedList(new ArrayList<>());

    private PointsStandIn() {
    }

    static void register() {
        rules.put("1_002", new Object[] {"每日签到", CHECK_IN_POINTS, 1});
        rules.put("2_001", new Object[] {"测速", 5, 3});
        rules.put("2_002", new Object[] {"设备管理", 2, 5});
        for (String prefix : new String[] {"/Service/Check/", "/Service/AttendanceLotto/", "/Service/Scores/",
                "/Service/Module/rules", "/Service/Module/moduleInfo", "/Service/UserRewardsLog/", "/Service/Lotto/"}) {
            StandIns.route(PointsStandIn::handle, "router-service.example", prefix);
        }
        StandIns.route(PointsStandIn::handle, "points-api.example", "/api/v1/score/");
    }

    /** A reward given to an account (a coupon or prize), ending on its day; an ended one is expired. */
    public static void reward(String phone, String name, String code, LocalDate end) {
        List<Map<String, Object>> list = rewards.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>()));
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("user_reward_log_id", list.size() + 1);
        reward.put("reward_name", name);
        reward.put("reward_name_v2", name);
        reward.put("reward_bussiness", "商城");
        reward.put("reward_item_activation_code", code);
        reward.put("reward_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reward.put("reward_type_id", "1");
        reward.put("reward_end_date", end.toString());
        reward.put("reward_icon_url", BusinessStandIn.FILES + "/reward.png");
        list.add(reward);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        Map<String, String> params = BusinessStandIn.request(exchange, body);
        String path = exchange.getRequestURI().getPath();
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer APP,", "");
        JsonObject json = body.length > 0 && body[0] == '{'
                ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        AccountStandIn.Account account = AccountStandIn.get().accountOf(token);
        String phone = account == null ? null : account.phone;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", 0);
        answer.put("tokenStatus", 0);
        if (phone == null) {
            answer.put("error", 1);
            answer.put("tokenStatus", 1);
            answer.put("errMsg", "未登录");
        } else if (path.endsWith("/Check/checkIn")) {
            List<LocalDate> days = checkIns.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>()));
            if (days.contains(LocalDate.now())) {
                answer.put("error", 15);
                answer.put("checkInStatus", 1);
                answer.put("errMsg", "今日已签到");
            } else {
                days.add(LocalDate.now());
                answer.put("checkInStatus", 0);
                answer.put("scores", add(phone, CHECK_IN_POINTS, "每日签到"));
            }
        } else if (path.endsWith("/AttendanceLotto/status")) {
            List<LocalDate> days = checkIns.getOrDefault(phone, new ArrayList<>());
            answer.put("data", BusinessStandIn.map("status", !lottoBehind && days.contains(LocalDate.now()) ? 1 : 0));
        } else if (path.endsWith("/Scores/ScoresLog")) {
            List<Map<String, Object>> entries = log.getOrDefault(phone, new ArrayList<>());
            int index = Integer.parseInt(params.getOrDefault("index", "0"));
            answer.put("index", Math.min(entries.size(), index + 20));
            answer.put("scoresLog", new ArrayList<>(entries.subList(Math.min(entries.size(), index), Math.min(entries.size(), index + 20))));
        } else if (path.endsWith("/Module/rules")) {
            List<Map<String, Object>> list = new ArrayList<>();
            rules.forEach((id, rule) -> list.add(BusinessStandIn.map("moduleId", id, "moduleName", rule[0], "moduleScores", rule[1],
                    "counts", rule[2])));
            answer.put("moduleInfo", list);
        } else if (path.endsWith("/Module/moduleInfo")) {
            for (com.google.gson.JsonElement use : json.getAsJsonArray("moduleInfo")) {
                JsonObject item = use.getAsJsonObject();
                String module = item.get("moduleId").getAsString();
                moduleUses.add(BusinessStandIn.map("moduleId", module, "mac", String.valueOf(item.get("mac")),
                        "during", item.get("during").getAsInt()));
                Object[] rule = rules.get(module);
                if (rule != null) {
                    add(phone, (Integer) rule[1], (String) rule[0]);
                }
            }
        } else if (path.endsWith("/UserRewardsLog/rewardsRecords")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> reward : rewards.getOrDefault(phone, new ArrayList<>())) {
                Map<String, Object> record = new LinkedHashMap<>(reward);
                record.put("isExpired", LocalDate.parse((String) reward.get("reward_end_date")).isBefore(LocalDate.now()) ? 1 : 0);
                list.add(record);
            }
            answer.put("index", list.size());
            answer.put("userRewardsList", list);
        } else if (path.endsWith("/UserRewardsLog/fadeExpiredReward")) {
            int id = json.has("logId") ? json.get("logId").getAsInt() : -1;
            rewards.getOrDefault(phone, new ArrayList<>()).removeIf(r -> Integer.valueOf(id).equals(r.get("user_reward_log_id")));
        } else if (path.endsWith("/Lotto/userLottoLeftChance")) {
            answer.put("data", BusinessStandIn.map("leftChance", 0));
        } else if (path.endsWith("/score/current")) {
            // The points server's success status (TotalScoresResponse: 200 means data holds it).
            answer.put("status", 200);
            answer.put("data", BusinessStandIn.map("score", points.getOrDefault(phone, 0)));
        } else {
            Http.send(exchange, 404, "application/json", "{\"errMsg\":\"not found\"}");
            return;
        }
        Http.json(exchange, BusinessStandIn.GSON.toJson(answer));
    }

    /** Points an account earns (a module use the router service counted), logged with what earned them. */
    public static int add(String phone, int scores, String description) {
        int total = points.merge(phone, scores, Integer::sum);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("timeStamp", (int) (System.currentTimeMillis() / 1000));
        entry.put("description", description);
        entry.put("scoreType", 0);
        entry.put("scores", scores);
        log.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>())).add(0, entry);
        return total;
    }
}
