package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home router (a device, not part of the app): its local web API, the ".asp" pages
 * that the app calls at http://{gateway}/{page}?{query}, on 127.0.0.1:80 and on the extender host
 * names. Plain, but with state: each page group (RouterHomePages and the other Router*Pages classes)
 * keeps its settings in {@link #state}, so a set page changes what the get page reads back. A reboot
 * takes the router off the air for a few seconds.
 */
public final class RouterStandIn {

    /** What the phone sees of the router's Wi-Fi. */
    public static final String SSID = "Home-Router";
    public static final String BSSID = "02:11:22:33:44:55";
    public static final String GATEWAY = StandIns.ADDRESS;

    /** One router page: the request's parameters in, the answer's text out. */
    public interface Page {
        String answer(Map<String, String> params) throws Exception;
    }

    private static final RouterStandIn INSTANCE = new RouterStandIn();

    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    /** The router's settings, by page group; each group says which keys it keeps. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Each request as "page?params", in order, for a test to read. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private volatile long downUntil;

    public static RouterStandIn get() {
        return INSTANCE;
    }

    void register() {
        StandIns.host(this::handle, GATEWAY, "e.example", "extender.example", "router.example");
        RouterHomePages.register(this);
        RouterDevicePages.register(this);
        RouterSystemPages.register(this);
        RouterDiskPages.register(this);
        RouterSharedPages.register(this);
    }

    /** Adds a page (a name such as "wirelesssetup.asp"). */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    /** Takes the router off the air for this long (a reboot or a reset). */
    public void goDown(long millis) {
        downUntil = System.currentTimeMillis() + millis;
    }

    public boolean isUp() {
        return System.currentTimeMillis() >= downUntil;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!isUp()) {
            throw new IOException("router is rebooting"); // the connection closes with no answer
        }
        String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = Http.params(exchange, Http.body(exchange));
        String content = params.get("content");
        if (content != null && params.size() == 1) { // GsonUtils.buildParamString(true, ...): Base64 of the query
            params.putAll(Http.parse(new String(Base64.getDecoder().decode(content.trim().replace(' ', '+')), StandardCharsets.UTF_8)));
        }
        received.add(name + "?" + params);
        Page page = pages.get(name);
        if (page == null) {
            Http.send(exchange, 404, "text/plain", "no page " + name);
            return;
        }
        try {
            Http.json(exchange, page.answer(params));
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
