package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's game-acceleration services (not part of the app): the game service
 * (routerapp.vendor.example /Service/CCGame/: authStatus, authorizing, qualification, userAuthInfo,
 * checkAccelerateStatus), the game list (cloudsym.vendor.example .../lanxungamelist), the coupon
 * service (/Service/UserCCCoupon/couponlist, /Service/NewCCGame/usecoupon), the pay services
 * (router-service.example /Service/CCGamePay/packageList and /Service/CCGame/userSuccessOrders,
 * routerapp.vendor.example /Service/CCGamePay/placeAnOrderBy*, pay.example /Service/CCGamePay/queryOrderBy*)
 * and the K-code service (api.router.example and routerapp.example /Service/Kcode/...).
 *
 * Accounts are told apart by the Authorization header (the account's access token). The rules stay
 * in force: an order is unpaid until a test itself calls {@link #markPaid}; qualification answers
 * "no service" ("1") while the account has no paid order; free chances start at none and coupons
 * only exist once issued ({@link #issueCoupon}, what the points shop does); the stand-in knows no
 * valid K-code, so every verification is refused.
 */
public final class GameServiceStandIn {

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    /** The game catalogue: id, name, hot ("1"/"0"). */
    public static final List<String[]> GAMES = new CopyOnWriteArrayList<>();
    /** Packages on sale: id, name, package type, price, discount. */
    public static final List<String[]> PACKAGES = new CopyOnWriteArrayList<>();
    /** Accounts that authorised the game service. */
    public static final Set<String> AUTHORISED = ConcurrentHashMap.newKeySet();
    /** Every order placed, by order number. */
    public static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    /** Each account's coupons (maps in the form the app reads). */
    public static final Map<String, List<Map<String, Object>>> COUPONS = new ConcurrentHashMap<>();
    /** The last SMS code sent to each account for a K-code check, and each account's verification chances left. */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    public static final Map<String, Integer> KCODE_CHANCES = new ConcurrentHashMap<>();
    /** Each request as "path?params", in order. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    private GameServiceStandIn() {
    }

    static void register() {
        String[][] games = {{"101", "英雄联盟", "1"}, {"102", "绝地求生", "1"}, {"103", "穿越火线", "0"},
                {"104", "地下城与勇士", "0"}, {"105", "守望先锋", "0"}, {"106", "魔兽世界", "0"}};
        for (String[] game : games) {
            GAMES.add(game);
        }
        PACKAGES.add(new String[] {"1", "1个月", "月卡", "30.00", "1.00"});
        PACKAGES.add(new String[] {"2", "3个月", "季卡", "80.00", "0.90"});
        GameServiceStandIn handler = new GameServiceStandIn();
        for (String prefix : new String[] {"/Service/CCGame/", "/Service/CCGamePay/", "/Service/UserCCCoupon/",
                "/Service/NewCCGame/"}) {
            StandIns.route(handler::handle, "routerapp.vendor.example", prefix);
        }
        StandIns.route(handler::handle, "cloudsym.vendor.example", "/routerappservicev1/other/lanxungamelist");
        StandIns.route(handler::handle, "router-service.example", "/Service/CCGamePay/");
        StandIns.route(handler::handle, "router-service.example", "/Service/CCGame/");
        StandIns.route(handler::handle, "pay.example", "/Service/CCGamePay/");
        StandIns.route(handler::handle, "api.router.example", "/Service/Kcode/");
        StandIns.route(handler::handle, "routerapp.example", "/Service/Kcode/");
    }

    /** A test's own call: the order is paid (what the pay provider would report). */
    public static void markPaid(String orderNo) {
        ORDERS.get(orderNo).put("paid", true);
    }

    /** A test's own call, as the points shop would make: gives the account one coupon of this type (1 trial, 2 discount). */
    public static String issueCoupon(String token, int type, double showNum, String unit) {
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("coupon_code", "C" + SEQUENCE.incrementAndGet());
        coupon.put("coupon_type_id", type);
        coupon.put("coupon_type_name", type == 1 ? "体验券" : "折扣券");
        coupon.put("coupon_desc", type == 1 ? "免费体验" + (int) showNum + unit : showNum + "折");
        coupon.put("show_num", showNum);
        coupon.put("unit", unit);
        coupon.put("start_time", day(0));
        coupon.put("end_time", day(30));
        coupon.put("use_status", 0);
        coupon.put("expired", 0);
        COUPONS.computeIfAbsent(token, k -> new CopyOnWriteArrayList<>()).add(coupon);
        return (String) coupon.get("coupon_code");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = Http.body(exchange);
        Map<String, String> params = Http.params(exchange, body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.contains("json")) {
            JsonObject json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        token = token == null ? "" : token;
        RECEIVED.add(path + "?" + params);
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (name) {
            case "authStatus":
                answer.put("error", "0");
                answer.put("tokenStatus", token.isEmpty() ? "1" : "0");
                answer.put("authStatus", AUTHORISED.contains(token) ? "1" : "2");
                break;
            case "authorizing":
                if (!token.isEmpty()) {
                    AUTHORISED.add(token);
                }
                answer.put("error", "0");
                answer.put("authRes", token.isEmpty() ? "0" : "1");
                break;
            case "qualification":
                qualification(token, answer);
                break;
            case "userAuthInfo":
                answer.put("error", 0);
                answer.put("tokenStatus", token.isEmpty() ? 1 : 0);
                int days = paidDays(token);
                answer.put("leftDays", days);
                answer.put("leftFreeChances", 0);
                answer.put("leftExperienceDays", experienceDays(token));
                answer.put("userStatus", days > 0 ? 0 : experienceDays(token) > 0 ? 1 : 2);
                break;
            case "checkAccelerateStatus":
                answer.put("error", 1000);
                answer.put("tokenStatus", 0);
                answer.put("accelerateStatus", 0);
                break;
            case "lanxungamelist":
                gameList(params, answer);
                break;
            case "couponlist":
                couponList(token, params.get("coupon_type_id"), answer);
                break;
            case "usecoupon":
                useCoupon(token, params.get("coupon_code"), answer);
                break;
            case "packageList":
                packageList(answer);
                break;
            case "userSuccessOrders":
                List<Map<String, Object>> orders = new ArrayList<>();
                for (Map<String, Object> order : ORDERS.values()) {
                    if (token.equals(order.get("account")) && Boolean.TRUE.equals(order.get("paid"))) {
                        orders.add(order);
                    }
                }
                answer.put("error", 0);
                answer.put("tokenStatus", 0);
                answer.put("successOrders", orders);
                break;
            case "placeAnOrderByWxPay":
            case "placeAnOrderByAliPay":
                placeOrder(token, params, name.endsWith("WxPay"), answer);
                break;
            case "queryOrderByWxPay":
            case "queryOrderByAliPay":
                queryOrder(token, name.endsWith("WxPay") ? params.get("prepay_id") : params.get("out_trade_no"), answer);
                break;
            case "phoneVerificationCode":
                smsCode(token, params, answer);
                break;
            case "kcodeVerification":
                verifyKcode(token, params, answer);
                break;
            case "currentKcodeCheckStatus":
                answer.put("error", KCODE_CHANCES.getOrDefault(token, 5) > 0 ? 0 : 1);
                answer.put("tokenStatus", 0);
                answer.put("message", "");
                break;
            default:
                Http.send(exchange, 404, "text/plain", "no such service " + path);
                return;
        }
        Http.json(exchange, GSON.toJson(answer));
    }

    private static void qualification(String token, Map<String, Object> answer) {
        answer.put("error", "0");
        answer.put("tokenStatus", token.isEmpty() ? "1" : "0");
        int days = paidDays(token);
        answer.put("qualification", days > 0 ? "0" : "1"); // 1: no service
        if (days > 0) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("currentUseStatus", 0);
            user.put("deadDate", day(days));
            answer.put("userInfo", user);
        }
    }

    private static void gameList(Map<String, String> params, Map<String, Object> answer) {
        List<Map<String, Object>> found = new ArrayList<>();
        String name = params.get("gameName");
        String ids = params.get("game_ids");
        for (String[] game : GAMES) {
            if ((name == null || game[1].contains(name)) && (ids == null || ids.equals(game[0]))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("game_id", game[0]);
                item.put("game_name", game[1]);
                item.put("game_icon_url", "https://cloudsym.vendor.example/icons/" + game[0] + ".png");
                item.put("hot", game[2]);
                item.put("sort_id", game[0]);
                found.add(item);
            }
        }
        int total = found.size();
        if (params.get("page_num") != null) {
            int size = Integer.parseInt(params.get("page_size"));
            int from = Math.min(total, (Integer.parseInt(params.get("page_num")) - 1) * size);
            found = found.subList(from, Math.min(total, from + size));
        }
        answer.put("error", "0");
        answer.put("message", "");
        answer.put("total", String.valueOf(total));
        answer.put("data", found);
    }

    private static void couponList(String token, String type, Map<String, Object> answer) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Map<String, Object> coupon : COUPONS.getOrDefault(token, new ArrayList<>())) {
            if (String.valueOf(coupon.get("coupon_type_id")).equals(type)) {
                coupons.add(coupon);
            }
        }
        answer.put("error", 0);
        answer.put("message", "");
        answer.put("enable_status", 1);
        answer.put("data", coupons);
    }

    /** A coupon can be used once, by its owner, before it ends. */
    private static void useCoupon(String token, String code, Map<String, Object> answer) {
        Map<String, Object> coupon = null;
        for (Map<String, Object> c : COUPONS.getOrDefault(token, new ArrayList<>())) {
            if (c.get("coupon_code").equals(code)) {
                coupon = c;
            }
        }
        answer.put("tokenStatus", token.isEmpty() ? 1 : 0);
        if (coupon == null) {
            answer.put("error", 2002);
            answer.put("message", "优惠券不存在");
        } else if (!Integer.valueOf(0).equals(coupon.get("use_status"))) {
            answer.put("error", 2003);
            answer.put("message", "优惠券已使用");
        } else if (!Integer.valueOf(0).equals(coupon.get("expired"))) {
            answer.put("error", 2004);
            answer.put("message", "优惠券已过期");
        } else {
            coupon.put("use_status", 1);
            answer.put("error", 0);
            answer.put("message", "使用成功");
        }
    }

    private static void packageList(Map<String, Object> answer) {
        List<Map<String, Object>> packages = new ArrayList<>();
        for (String[] p : PACKAGES) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Integer.parseInt(p[0]));
            item.put("name", p[1]);
            item.put("packageType", p[2]);
            item.put("price", p[3]);
            item.put("discountDesc", "1.00".equals(p[4]) ? "" : p[4]);
            item.put("discountPercent", p[4]);
            item.put("itemBgImgUrl", "");
            packages.add(item);
        }
        List<Map<String, Object>> payWays = new ArrayList<>();
        String[] names = {"微信支付", "支付宝"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> way = new LinkedHashMap<>();
            way.put("payWayId", i + 1);
            way.put("payWayName", names[i]);
            way.put("payWayIconUrl", "");
            payWays.add(way);
        }
        answer.put("error", "1000");
        answer.put("message", "");
        answer.put("tokenStatus", 0);
        answer.put("startDate", day(0));
        answer.put("packageList", packages);
        answer.put("payWayList", payWays);
    }

    private static void placeOrder(String token, Map<String, String> params, boolean wechat, Map<String, Object> answer) {
        String[] pack = null;
        for (String[] p : PACKAGES) {
            if (p[0].equals(params.get("id"))) {
                pack = p;
            }
        }
        answer.put("tokenStatus", token.isEmpty() ? 1 : 0);
        if (pack == null || token.isEmpty()) {
            answer.put("error", 1001);
            answer.put("message", "套餐不存在");
            return;
        }
        String number = String.valueOf(System.currentTimeMillis()) + SEQUENCE.incrementAndGet();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("account", token);
        order.put("orderNum", number);
        order.put("itemName", pack[1]);
        order.put("packageType", pack[2]);
        order.put("payWay", params.get("payWayName"));
        order.put("couponCode", params.get("couponCode"));
        order.put("originalFee", Double.parseDouble(params.get("originTotalFee")));
        order.put("totalFee", params.get("totalFee"));
        order.put("payTime", day(0));
        order.put("itemEffectiveDate", day(0));
        order.put("itemExpireDate", day(30 * Integer.parseInt(pack[1].replaceAll("\\D", ""))));
        order.put("paid", false);
        ORDERS.put(number, order);
        answer.put("error", 1000);
        answer.put("message", "");
        if (wechat) {
            answer.put("appid", "YOUR_WECHAT_APP_ID");
            answer.put("partnerid", "1900000109");
            answer.put("prepayid", number);
            answer.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            answer.put("package", "Sign=WXPay");
            answer.put("timestamp", (int) (System.currentTimeMillis() / 1000));
            // The sign here is only the hex of String.hashCode over the order number and token,
            // not a real WeChat Pay signature. Real WeChat Pay app-payment parameters are signed
            // with the merchant's key, so the WeChat SDK could not verify this value.
            answer.put("sign", Integer.toHexString((number + token).hashCode()));
        } else {
            // This order string carries only out_trade_no, total_amount and subject, and it has no
            // sign. Alipay's real app-payment order string also includes the app id, method,
            // business content and a signature, so the Alipay SDK would not accept this one as it
            // stands.
            answer.put("aliPayParam", "out_trade_no=" + number + "&total_amount=" + params.get("totalFee")
                    + "&subject=" + pack[1]);
        }
    }

    private static void queryOrder(String token, String number, Map<String, Object> answer) {
        Map<String, Object> order = number == null ? null : ORDERS.get(number);
        answer.put("tokenStatus", 0);
        if (order == null || !token.equals(order.get("account"))) {
            answer.put("error", 1006);
            answer.put("message", "订单不存在");
        } else if (!Boolean.TRUE.equals(order.get("paid"))) {
            answer.put("error", 1005);
            answer.put("message", "订单未支付");
            answer.put("tradeStatus", "NOTPAY");
        } else {
            answer.put("error", 1000);
            answer.put("tradeStatus", "SUCCESS");
            answer.put("innerTradeNo", number);
            answer.put("packageType", order.get("packageType"));
            answer.put("totalFee", order.get("totalFee"));
            answer.put("originalFee", order.get("originalFee"));
            answer.put("buyDate", order.get("payTime"));
            answer.put("effectiveDate", order.get("itemEffectiveDate"));
            answer.put("failDate", order.get("itemExpireDate"));
        }
    }

    /** Sends a new SMS code for a K-code check; the app reads error 4 as "sent". */
    private static void smsCode(String token, Map<String, String> params, Map<String, Object> answer) {
        answer.put("tokenStatus", token.isEmpty() ? 1 : 0);
        String kcode = params.get("kcode");
        if (kcode == null || !kcode.matches("[A-Za-z0-9]{10,}")) {
            answer.put("error", 51);
            answer.put("message", "K码格式错误");
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(token, code);
        answer.put("error", 4);
        answer.put("message", "验证码已发送至" + params.get("phoneNumber"));
    }

    /** Checks the SMS code, then the K-code: no K-code is valid here. Each failure costs a chance. */
    private static void verifyKcode(String token, Map<String, String> params, Map<String, Object> answer) {
        int left = KCODE_CHANCES.getOrDefault(token, 5) - 1;
        KCODE_CHANCES.put(token, Math.max(0, left));
        answer.put("tokenStatus", token.isEmpty() ? 1 : 0);
        answer.put("leftChance", Math.max(0, left));
        String code = SMS_CODES.get(token);
        if (code == null || !code.equals(params.get("phoneVerificationCode"))) {
            answer.put("error", 8);
            answer.put("message", "验证码错误");
        } else {
            answer.put("error", 23);
            answer.put("message", "K码无效");
        }
    }

    private static int paidDays(String token) {
        int days = 0;
        for (Map<String, Object> order : ORDERS.values()) {
            if (token.equals(order.get("account")) && Boolean.TRUE.equals(order.get("paid"))) {
                days += 30 * Integer.parseInt(String.valueOf(order.get("itemName")).replaceAll("\\D", ""));
            }
        }
        return days;
    }

    private static int experienceDays(String token) {
        int days = 0;
        for (Map<String, Object> coupon : COUPONS.getOrDefault(token, new ArrayList<>())) {
            if (Integer.valueOf(1).equals(coupon.get("use_status")) && Integer.valueOf(1).equals(coupon.get("coupon_type_id"))) {
                days += ((Number) coupon.get("show_num")).intValue();
            }
        }
        return days;
    }

    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }
}
