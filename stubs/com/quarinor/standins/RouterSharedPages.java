/*
 * Registers the game acceleration and shared Wi-Fi pages. The shared settings live in a map
 * created on first use under "shared", and each answer copies them with status fields added. A
 * game "set" replaces the "game" map with every request parameter when enable is "1", and a read
 * answers with fixed delay, packet and jitter figures.
 */
package com.quarinor.standins;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Router stand-in pages (not part of the app): shared Wi-Fi and game acceleration. The game page
 * (gameSpeedChinacache.asp) keeps the VPN tunnel's state in the router's state under "game": a
 * start stores the game, account and end; a stop clears it.
 */
public final class RouterSharedPages {

    private static final Gson GSON = new Gson();

    private RouterSharedPages() {
    }

    static void register(RouterStandIn router) {
        router.page("gameSpeedChinacache.asp", params -> game(router, params));
        router.page("sharedWiFi.asp", params -> shared(router, params));
        router.page("sharedWiFiConfig.asp", params -> sharedConfig(router, params));
        router.page("sharedWiFiUserQuery.asp", params -> "{\"err_code\":0,\"reason\":\"\",\"users\":"
                + router.state.getOrDefault("sharedGuests", 0) + "}");
    }

    /** The shared network's settings (enable, scheduleClose, ssid, rate: its guest limit) under "shared". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> sharedState(RouterStandIn router) {
        return (Map<String, Object>) router.state.computeIfAbsent("shared", k -> {
            Map<String, Object> shared = new java.util.concurrent.ConcurrentHashMap<>();
            shared.put("enable", 1);
            shared.put("scheduleClose", 0);
            shared.put("ssid", "@ACMENETHome");
            shared.put("rate", 0); // the guest limit (0: none)
            return shared;
        });
    }

    private static String shared(RouterStandIn router, Map<String, String> params) {
        Map<String, Object> shared = sharedState(router);
        if ("set".equals(params.get("action"))) {
            shared.put("enable", Integer.parseInt(params.get("enable")));
            shared.put("scheduleClose", Integer.parseInt(params.get("scheduleClose")));
        }
        Map<String, Object> answer = new LinkedHashMap<>(shared);
        answer.put("status", "normal");
        answer.put("reason", "");
        return GSON.toJson(answer);
    }

    private static String sharedConfig(RouterStandIn router, Map<String, String> params) {
        Map<String, Object> shared = sharedState(router);
        if (params.get("ssid") != null) {
            String ssid = params.get("ssid");
            if (ssid.trim().isEmpty()) {
                return "{\"err_code\":1,\"reason\":\"名称不能为空\"}";
            }
            shared.put("ssid", ssid);
        }
        if (params.get("rate") != null) {
            shared.put("rate", Integer.parseInt(params.get("rate")));
        }
        return "{\"err_code\":0,\"reason\":\"\"}";
    }

    @SuppressWarnings("unchecked")
    private static String game(RouterStandIn router, Map<String, String> params) {
        Map<String, String> game = (Map<String, String>) router.state.computeIfAbsent("game", k -> new LinkedHashMap<String, String>());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ALREADYLOGIN", "1");
        if ("set".equals(params.get("action"))) {
            game.clear();
            if ("1".equals(params.get("enable"))) {
                game.putAll(params);
            }
            result.put("gameSpeedResult", "1");
            result.put("rebootTimeout", "10");
        } else {
            result.put("mac", RouterStandIn.BSSID);
            boolean on = "1".equals(game.get("enable"));
            result.put("status", on ? "3" : "0");
            if (on) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("gameId", game.get("gameId"));
                info.put("regionId", game.get("regionId"));
                info.put("speedOn", "1");
                info.put("delay", "30");
                info.put("packet", "20");
                info.put("jitter", "10");
                result.put("gameInfo", info);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("retGameSpeedResult", result);
        return GSON.toJson(answer);
    }
}
