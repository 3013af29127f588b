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
