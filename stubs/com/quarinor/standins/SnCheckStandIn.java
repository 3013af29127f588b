package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Daily Gain serial-number check service (not part of the app):
 * https://homedata.example/K3SN/check/K3Check (a router's SN and MAC) and /JavaService/SN/checkSN
 * (disk serials). It is a licence check, so it refuses every serial: no router or disk is eligible
 * and no device code is issued. Each request is kept in {@link #LOG} (path, whether it carried a
 * token, body).
 */
public final class SnCheckStandIn {

    /** Each request as "path token|none body", in order. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private SnCheckStandIn() {
    }

    static void register() {
        StandIns.route(SnCheckStandIn::handle, "homedata.example", "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        boolean token = exchange.getRequestHeaders().getFirst("Authorization") != null;
        LOG.add(path + " " + (token ? "token" : "none") + " " + body);
        if (!path.startsWith("/K3SN/check/K3Check") && !path.startsWith("/JavaService/SN/checkSN")) {
            Http.send(exchange, 404, "text/plain", "no such service");
            return;
        }
        // refused: not eligible (no hidden code, no certified disk)
        Http.json(exchange, "{\"error\":1,\"cause\":\"not eligible\",\"msg\":\"not eligible\",\"hidden_code\":\"\","
                + "\"tokenStatus\":" + (token ? 0 : 1) + ",\"data\":[]}");
    }
}
