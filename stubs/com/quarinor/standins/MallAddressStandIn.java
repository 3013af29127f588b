package com.quarinor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the mall's open API (not part of the app): the mall token for a signed-in account
 * (https://shop.example or the mall domain, /openapi/uccenter/token, the account's access token in
 * X-Unified-Token),
 * and, on https://www.mall.example/openapi/shop/, the account's delivery addresses (addresses,
 * address, address/{id}, address/{id}/delete; the mall token in X-Request-Token) and the region
 * table (regions, regions/{version}: only a newer table than that version). Addresses are kept in
 * memory by account (uid); the regions are a small stored table.
 */
public final class MallAddressStandIn {

    /** The region table's version and its provinces, each {name, cities: [{name, districts: [{name}]}]}. */
    public static final int REGIONS_VERSION = 1;
    private static final String[][] REGIONS = {
            {"广东省", "深圳市", "南山区", "福田区"},
            {"广东省", "广州市", "天河区", "越秀区"},
            {"浙江省", "杭州市", "西湖区", "滨江区"},
    };

    /** Mall token to the uid it was issued for. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Uid to its addresses (address_id, name, phone, province, city, county, address, is_default). */
    public static final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();
    /** Each request as "METHOD path body". */
    public static final List<String> log = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);
    private static final Gson GSON = new Gson();

    private MallAddressStandIn() {
    }

    static void register() {
        StandIns.route(MallAddressStandIn::token, "shop.example", "/openapi/uccenter/token");
        StandIns.route(MallAddressStandIn::token, "www.mall.example", "/openapi/uccenter/token");
        StandIns.route(MallAddressStandIn::shop, "www.mall.example", "/openapi/shop/");
    }

    /** The addresses of the account with this phone number (empty if none). */
    public static List<Map<String, Object>> of(String phone) {
        AccountStandIn.Account account = AccountStandIn.get().accounts.get(phone);
        return account == null ? new ArrayList<>() : addresses.computeIfAbsent(account.uid, u -> new CopyOnWriteArrayList<>());
    }

    private static String message(boolean status, String message) {
        return "{\"status\":" + status + ",\"message\":" + AccountStandIn.quote(message) + "}";
    }

    private static String answer(Object data) {
        return "{\"status\":true,\"message\":\"ok\",\"data\":" + GSON.toJson(data) + "}";
    }

    private static void token(HttpExchange exchange) throws IOException {
        Http.body(exchange);
        AccountStandIn.Account account = AccountStandIn.get().accountOf(exchange.getRequestHeaders().getFirst("X-Unified-Token"));
        log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (account == null) {
            Http.json(exchange, message(false, "unified token invalid"));
            return;
        }
        String token = AccountStandIn.random(24);
        tokens.put(token, account.uid);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("token", token);
        Http.json(exchange, answer(data));
    }

    private static void shop(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/openapi/shop/".length());
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        log.add(exchange.getRequestMethod() + " " + path + " " + body);
        if (path.startsWith("regions")) {
            String[] parts = path.split("/");
            int version = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            Http.json(exchange, version >= REGIONS_VERSION ? "{\"status\":false}" : answer(regions()));
            return;
        }
        String uid = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Request-Token")));
        if (uid == null) {
            Http.json(exchange, message(false, "request token invalid"));
            return;
        }
        List<Map<String, Object>> mine = addresses.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>());
        String[] parts = path.split("/");
        Map<String, Object> address = null;
        if (parts.length > 1) {
            for (Map<String, Object> a : mine) {
                if (parts[1].equals(String.valueOf(a.get("address_id")))) {
                    address = a;
                }
            }
        }
        if ("addresses".equals(path)) {
            Http.json(exchange, answer(mine));
        } else if ("address".equals(path)) {
            Map<String, Object> added = new LinkedHashMap<>();
            added.put("address_id", NEXT_ID.incrementAndGet());
            store(added, body, mine);
            mine.add(added);
            Http.json(exchange, answer(added));
        } else if (address == null) {
            Http.json(exchange, message(false, "no such address"));
        } else if (parts.length == 3 && "delete".equals(parts[2])) {
            mine.remove(address);
            Http.json(exchange, message(true, "deleted"));
        } else {
            store(address, body, mine);
            Http.json(exchange, answer(address));
        }
    }

    /** Takes the address fields from the request's JSON; a default address ends the others' default. */
    private static void store(Map<String, Object> address, String body, List<Map<String, Object>> mine) {
        JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
        for (String key : new String[] {"name", "phone", "province", "city", "county", "address"}) {
            if (sent.has(key)) {
                address.put(key, sent.get(key).getAsString());
            }
        }
        boolean isDefault = sent.has("is_default") && sent.get("is_default").getAsBoolean();
        address.put("is_default", isDefault);
        if (isDefault) {
            for (Map<String, Object> other : mine) {
                if (other != address) {
                    other.put("is_default", false);
                }
            }
        }
    }

    private static Map<String, Object> regions() {
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (String[] row : REGIONS) {
            Map<String, Object> province = named(provinces, row[0], "cities");
            Map<String, Object> city = named(children(province, "cities"), row[1], "districts");
            for (int i = 2; i < row.length; i++) {
                Map<String, Object> district = new LinkedHashMap<>();
                district.put("name", row[i]);
                children(city, "districts").add(district);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", REGIONS_VERSION);
        data.put("regions", provinces);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> region, String key) {
        return (List<Map<String, Object>>) region.get(key);
    }

    /** The region of this name in the list, added (with an empty list of children) if new. */
    private static Map<String, Object> named(List<Map<String, Object>> list, String name, String childKey) {
        for (Map<String, Object> region : list) {
            if (name.equals(region.get("name"))) {
                return region;
            }
        }
        Map<String, Object> region = new LinkedHashMap<>();
        region.put("name", name);
        region.put(childKey, new ArrayList<Map<String, Object>>());
        list.add(region);
        return region;
    }
}
