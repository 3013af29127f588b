package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shared Wi-Fi service (not part of the app): https://sharedwifi.example and
 * https://api.example /sharedwifi/v1/app/... (the sharing tiers, income, guests, wallet,
 * withdrawals, WeChat/Alipay payout accounts, the pre-shutdown notice) and
 * routerapp.example/Service/SharedWiFi/checkStatus. It also registers the game, pay, coupon and
 * K-code services ({@link GameServiceStandIn}).
 *
 * Accounts are told apart by their token (the Authorization header or the "token" field). Each
 * account's wallet holds the income its routers' guests paid ({@link #earn}, what a paying guest
 * does); a withdrawal above the balance is refused, a valid one lowers it (one to Alipay takes the
 * whole balance). A payout to WeChat needs a bound
 * WeChat user, which only WeChat's own sign-in (no WeChat app here) or a test's call
 * ({@link #bindWechat}) gives.
 */
public final class SharedWifiStandIn {

    private static final Gson GSON = new Gson();

    /** One account's wallet. */
    public static final class Wallet {
        public volatile BigDecimal balance = BigDecimal.ZERO;
        public volatile BigDecimal total = BigDecimal.ZERO;
        public volatile BigDecimal today = BigDecimal.ZERO;
        /** Income and payouts, newest first: action, time, amount, router. */
        public final List<Map<String, String>> history = new CopyOnWriteArrayList<>();
        public volatile String wechatNickname;
        public volatile String alipayAccount;
    }

    public static final Map<String, Wallet> WALLETS = new ConcurrentHashMap<>();
    /** Each router's sharing tiers (online_time_type 1..3 with cost) by MAC, as the app set them. */
    public static final Map<String, String> TIERS = new ConcurrentHashMap<>();
    /** Each request as "path params", in order. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    /** Set to true to have the service announce its shutdown (the pre-shutdown notice). */
    public static volatile boolean preshutdown;

    private SharedWifiStandIn() {
    }

    static void register() {
        StandIns.route(SharedWifiStandIn::handle, "sharedwifi.example", "/sharedwifi/");
        StandIns.route(SharedWifiStandIn::handle, "api.example", "/sharedwifi/");
        StandIns.route(SharedWifiStandIn::handle, "routerapp.example", "/Service/SharedWiFi/");
        GameServiceStandIn.register();
    }

    public static Wallet wallet(String token) {
        return WALLETS.computeIfAbsent(token, k -> new Wallet());
    }

    /** A guest paid for time on this account's router: the income goes to its wallet. */
    public static void earn(String token, String routerName, String amount) {
        Wallet wallet = wallet(token);
        BigDecimal money = new BigDecimal(amount);
        wallet.balance = wallet.balance.add(money);
        wallet.total = wallet.total.add(money);
        wallet.today = wallet.today.add(money);
        wallet.history.add(0, entry("共享收入", "+" + amount, routerName));
    }

    /** WeChat's side of a payout binding (the WeChat app that would give it is not here). */
    public static void bindWechat(String token, String nickname) {
        wallet(token).wechatNickname = nickname;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = Http.body(exchange);
        Map<String, String> params = Http.params(exchange, body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.contains("json")) {
            JsonObject json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        }
        String token = params.get("token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("Authorization");
        }
        RECEIVED.add(path + " " + params);
        Wallet wallet = wallet(token == null ? "" : token);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ret_code", 0);
        result.put("ret_msg", "");
        int app = path.indexOf("/app/");
        String name = app >= 0 ? path.substring(app + 5) : path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "preshutdown/status":
                result.put("status_code", preshutdown ? 1 : 0);
                break;
            case "get_sharedwifi_para":
                result.put("userParas", GSON.fromJson(TIERS.getOrDefault(String.valueOf(params.get("router_mac")), defaultTiers()), List.class));
                break;
            case "update_sharedwifi_para":
                TIERS.put(String.valueOf(params.get("router_mac")), params.get("jsonKey") != null ? params.get("jsonKey") : params.get("userParas"));
                break;
            case "get_sharedwifi_income":
                result.put("today_income", wallet.today.setScale(2).toPlainString());
                result.put("total_income", wallet.total.setScale(2).toPlainString());
                result.put("fall_ratio", "0%");
                break;
            case "get_sharedwifi_income_all":
                result.put("total_income", wallet.balance.setScale(2).toPlainString());
                break;
            case "income_detail":
                result.put("has_more_data", 0);
                result.put("timestamp", System.currentTimeMillis() / 1000);
                result.put("income_details", wallet.history);
                break;
            case "guest_online_status":
                result.put("online", RouterStandIn.get().state.getOrDefault("sharedGuests", 0));
                break;
            case "guest_final_online_end_time":
                result.put("end_time", "");
                break;
            case "with_draws_precheck_no7day_limit":
                if (wallet.balance.compareTo(BigDecimal.ONE) < 0) {
                    result.put("ret_code", 30001);
                    result.put("ret_msg", "余额不足1元，无法提现");
                }
                break;
            case "get_user_bind_msg":
                if (wallet.wechatNickname == null) {
                    result.put("ret_code", 30002);
                    result.put("ret_msg", "未绑定微信");
                } else {
                    result.put("nickname", wallet.wechatNickname);
                    result.put("headimgurl", "");
                }
                break;
            case "with_draws":
            case "with_draws_alipay":
                withdraw(wallet, name, params, result);
                break;
            case "get_wx_user_info":
            case "bind_user_account":
                // Both need the code that WeChat's own sign-in hands out; nothing here issues one.
                result.put("ret_code", 30003);
                result.put("ret_msg", "微信授权无效");
                break;
            case "checkStatus":
                result.put("status", preshutdown ? 0 : 1);
                break;
            default:
                Http.send(exchange, 404, "text/plain", "no such service " + path);
                return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("err_code", 0);
        answer.put("err_msg", "");
        answer.put("result", result);
        Http.json(exchange, GSON.toJson(answer));
    }

    private static void withdraw(Wallet wallet, String name, Map<String, String> params, Map<String, Object> result) {
        boolean toWechat = "with_draws".equals(name);
        BigDecimal amount;
        try {
            // The Alipay payout names no amount: it takes the whole balance.
            amount = params.get("amount") == null && !toWechat ? wallet.balance : new BigDecimal(params.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (toWechat && wallet.wechatNickname == null) {
            result.put("ret_code", 30002);
            result.put("ret_msg", "未绑定微信");
        } else if (amount.signum() <= 0 || amount.compareTo(wallet.balance) > 0) {
            result.put("ret_code", 30004);
            result.put("ret_msg", "提现金额超过余额");
        } else {
            wallet.balance = wallet.balance.subtract(amount);
            if (!toWechat) {
                wallet.alipayAccount = params.get("alipay_account");
            }
            wallet.history.add(0, entry(toWechat ? "提现到微信" : "提现到支付宝", "-" + amount.setScale(2).toPlainString(), ""));
        }
    }

    private static Map<String, String> entry(String action, String cost, String router) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("action_name", action);
        entry.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        entry.put("cost", cost);
        entry.put("router_name", router);
        return entry;
    }

    /** The tiers a router shares with before its owner sets any: 1 hour, 1 day, 1 month. */
    private static String defaultTiers() {
        List<Map<String, Object>> tiers = new ArrayList<>();
        float[][] values = {{1, 1, 1, 0.5f, 10, 1, 24}, {2, 24, 5, 1, 50, 1, 72}, {3, 720, 30, 10, 300, 24, 2160}};
        for (float[] v : values) {
            Map<String, Object> tier = new LinkedHashMap<>();
            tier.put("online_time_type", (int) v[0]);
            tier.put("online_time", v[1]);
            tier.put("online_time_cost", v[2]);
            tier.put("online_time_cost_min", v[3]);
            tier.put("online_time_cost_max", v[4]);
            tier.put("online_time_min", v[5]);
            tier.put("online_time_max", v[6]);
            tiers.add(tier);
        }
        return GSON.toJson(tiers);
    }
}
