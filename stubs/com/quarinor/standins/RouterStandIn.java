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
 *
 * The router's own state (public fields below; other page groups read and change them):
 * - identity: {@link #name} (its name), {@link #model}, {@link #mac} (upper case, colons),
 *   {@link #hwVersion}, {@link #firmware} (SWVER, e.g. "21.4.6.10": the screens put their own "v" before it), {@link #serialNumber}, {@link #uptimeStart};
 * - WAN: {@link #wanType} ("DHCP", "PPPOE" or "STATIC"), {@link #wanIp}, {@link #wanLinked} (cable in),
 *   {@link #pppoeUser}/{@link #pppoePassword}, {@link #wanMask}/{@link #wanGateway}/{@link #wanDns1}/{@link #wanDns2};
 * - admin: {@link #adminName}, {@link #adminPassword} (plain text), {@link #firstLogin} (true while it waits
 *   for its first configuration), {@link #loggedIn} (a login session since the last reboot);
 * - Wi-Fi: {@link #ssid}/{@link #wifiPassword}/{@link #wifiOn} (2.4G), {@link #ssid5g}/{@link #wifiPassword5g}/
 *   {@link #wifi5gOn}, {@link #dualBand} (has a 5G radio), {@link #smartConn} ("ON"/"OFF": one name for both bands);
 * - {@link #clients}: the client devices ({@link Client}: name, MAC, IP, online, up/down rates in bytes per
 *   second, link type "0" wired / "1" 2.4G / "2" 5G / "3" guest, blocked, rate limits);
 * - {@link #satellites}: the satellite routers of its mesh ({@link Satellite});
 * - {@link #onlineReport}: whether it reports devices coming online (OnlineReport.asp);
 * - {@link #whiteListEnable} and {@link #whiteList} (MACs in upper case), {@link #whiteListVer} (its firmware's whitelist version);
 * - {@link #deviceType}: "router", or "repeater" for an extender (the app then offers the extender's tools);
 * - {@link #usbStorage}, {@link #dailyGain}, {@link #gameSpeed}: its USB disk port and the Daily Gain and game
 *   acceleration services its firmware carries (capabilities that a reset keeps; {@link #setUpHome()} has all three);
 * - {@link #wisp}: whether it can extend an upstream Wi-Fi (wireless extend);
 * - {@link #wifiPowerSet}: whether its transmit power can be set (WIFIPower.asp; the app then offers that tool in place of
 *   health saving), a capability that a reset keeps;
 * - {@link #restoreDefaults()} puts all of this back as it left the factory (with the clients kept): first
 *   configuration pending, open Wi-Fi {@link #FACTORY_SSID}; {@link #setUpHome()} (the state at start) is the
 *   home's configured router: Wi-Fi {@link #SSID}/"home12345", admin/"admin888".
 */
public final class RouterStandIn {

    /** What the phone sees of the router's Wi-Fi. */
    public static final String SSID = "Home-Router";
    public static final String BSSID = "02:11:22:33:44:55";
    public static final String GATEWAY = StandIns.ADDRESS;
    /** The open Wi-Fi of a router that waits for its first configuration. */
    public static final String FACTORY_SSID = "@QUARINOR_4455";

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

    /** One client device of the router. */
    public static final class Client {
        public volatile String name;
        /** The name given in the app ("" for none). */
        public volatile String rename = "";
        public final String mac;
        public volatile String ip;
        public volatile boolean online;
        /** When it came online (ms), for its online time. */
        public volatile long onlineSince = System.currentTimeMillis() - 3_600_000L;
        /** Rates in bytes per second. */
        public volatile long upRate, downRate;
        /** "0" wired, "1" 2.4G, "2" 5G, "3" guest. */
        public volatile String type;
        public volatile String vendor;
        public volatile boolean blocked;
        /** Rate limits in KB/s ("" for none). */
        public volatile String upMax = "", downMax = "";

        public Client(String name, String mac, String ip, boolean online, long upRate, long downRate, String type, String vendor) {
            this.name = name;
            this.mac = mac;
            this.ip = ip;
            this.online = online;
            this.upRate = upRate;
            this.downRate = downRate;
            this.type = type;
            this.vendor = vendor;
        }

        /** Seconds online, "0" when offline (the form the client lists read). */
        public String onlineSeconds() {
            return online ? String.valueOf(Math.max(1, (System.currentTimeMillis() - onlineSince) / 1000)) : "0";
        }
    }

    /** One satellite router of the mesh. */
    public static final class Satellite {
        public volatile String alias;
        public final String mac;
        public volatile String ip;
        public volatile boolean connected;
        public volatile int signal;
        /** Its firmware version; null while it runs the main router's. */
        public volatile String firmware;

        public Satellite(String alias, String mac, String ip, boolean connected, int signal) {
            this.alias = alias;
            this.mac = mac;
            this.ip = ip;
            this.connected = connected;
            this.signal = signal;
        }
    }

    public volatile String name;
    public volatile String model;
    public volatile String mac;
    public volatile String hwVersion;
    public volatile String firmware;
    /** Its serial number (router info SerialNumber). */
    public volatile String serialNumber;
    /** "router", or "repeater" for an extender (wlan info deviceType). */
    public volatile String deviceType;
    /** Whether it has a USB disk port (wlan info storage), Daily Gain (dailyGain) and game acceleration (gameSpeedChinacache). */
    public volatile boolean usbStorage, dailyGain, gameSpeed;
    /** Whether it takes firmware from the app (wlan info firmwareUpgrade 1), else only through its own web page (0). */
    public volatile boolean appUpgrade;
    public volatile long uptimeStart = System.currentTimeMillis();
    public volatile String wanType;
    public volatile String wanIp;
    public volatile String wanMask;
    public volatile String wanGateway;
    public volatile String wanDns1;
    public volatile String wanDns2;
    public volatile boolean wanLinked;
    public volatile String pppoeUser;
    public volatile String pppoePassword;
    public volatile String adminName;
    public volatile String adminPassword;
    public volatile boolean firstLogin;
    public volatile boolean loggedIn;
    public volatile String ssid;
    public volatile String wifiPassword;
    public volatile boolean wifiOn;
    public volatile String ssid5g;
    public volatile String wifiPassword5g;
    public volatile boolean wifi5gOn;
    public volatile boolean dualBand;
    public volatile String smartConn;
    public volatile boolean onlineReport;
    /** The white list: when enabled, only these MACs (upper case) may join. */
    public volatile boolean whiteListEnable;
    public final java.util.Set<String> whiteList = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The whitelist version its firmware reports (wlan info whiteListVer; below 2 the app asks for a firmware update). */
    public volatile int whiteListVer;
    /** Whether it can join an upstream Wi-Fi and extend it (wlan info WISP). */
    public volatile boolean wisp;
    /** Whether its transmit power can be set (wlan info WIFIPowerSet); the factory's HR-1 has no such setting. */
    public volatile boolean wifiPowerSet;
    public final List<Client> clients = new CopyOnWriteArrayList<>();
    public final List<Satellite> satellites = new CopyOnWriteArrayList<>();

    private RouterStandIn() {
        setUpHome();
    }

    /**
     * Puts the router's settings back as they left the factory (the clients stay): it waits for its
     * first configuration, with an open Wi-Fi named {@link #FACTORY_SSID} and the admin password "admin".
     */
    public void restoreDefaults() {
        name = "Home-Router";
        model = "HR-1";
        mac = BSSID;
        hwVersion = "V1.0";
        firmware = "21.4.6.10";
        serialNumber = "HR1" + mac.replace(":", "");
        wanType = "DHCP";
        wanIp = "10.0.0.23";
        wanMask = "255.255.255.0";
        wanGateway = "10.0.0.1";
        wanDns1 = "10.0.0.1";
        wanDns2 = "";
        wanLinked = true;
        pppoeUser = "";
        pppoePassword = "";
        adminName = "admin";
        adminPassword = "admin";
        firstLogin = true;
        loggedIn = false;
        ssid = FACTORY_SSID;
        wifiPassword = "";
        wifiOn = true;
        ssid5g = FACTORY_SSID + "_5G";
        wifiPassword5g = "";
        wifi5gOn = true;
        dualBand = true;
        smartConn = "OFF";
        onlineReport = false;
        whiteListEnable = false;
        appUpgrade = true;
        whiteListVer = 2;
        wisp = true;
        whiteList.clear();
    }

    /** The router as the home has set it up: {@link #SSID} with a password, admin password "admin888", its devices. */
    public void setUpHome() {
        restoreDefaults();
        firstLogin = false;
        deviceType = "router";
        usbStorage = true;
        dailyGain = true;
        gameSpeed = true;
        adminPassword = "admin888";
        ssid = SSID;
        wifiPassword = "home12345";
        ssid5g = SSID + "_5G";
        wifiPassword5g = "home12345";
        clients.clear();
        clients.add(new Client("Phone-Anna", "A4:50:46:10:20:31", "192.168.2.101", true, 12_800, 358_400, "2", "Xiaomi"));
        clients.add(new Client("Laptop-Ben", "3C:22:FB:40:50:62", "192.168.2.102", true, 4_096, 1_258_291, "1", "Apple"));
        clients.add(new Client("TV-Living", "00:E0:4C:70:80:93", "192.168.2.103", true, 1_024, 2_621_440, "0", "Realtek"));
        clients.add(new Client("Tablet-Cleo", "F0:18:98:A0:B0:C4", "192.168.2.104", false, 0, 0, "1", "Huawei"));
        satellites.clear();
        satellites.add(new Satellite("Bedroom", "02:11:22:33:44:66", "192.168.2.2", true, 80));
    }

    /** The client with this MAC (any case), or null. */
    public Client client(String clientMac) {
        for (Client client : clients) {
            if (client.mac.equalsIgnoreCase(clientMac)) {
                return client;
            }
        }
        return null;
    }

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
        loggedIn = false;
        uptimeStart = downUntil;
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
