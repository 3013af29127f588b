package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in launcher (not part of the app): starts every stand-in for the router and the vendor's
 * servers on this machine's loopback ({@link #ADDRESS}) and stops them. One HTTP front on port 80 and one HTTPS front
 * on 443 (plus the explicit ports that the app's URLs name) hand each request, by its Host header,
 * to the stand-in registered for that host name. The host names resolve to 127.0.0.1 through the
 * JVM's hosts file (src/test/resources/hosts); HTTPS uses stubs/standins.jks (made with keytool), whose certificate is
 * trusted through javax.net.ssl.trustStore (surefire's settings and the start), not through code.
 *
 * Each stand-in registers itself in {@link #register}; its state lives in memory for the run.
 */
public final class StandIns {

    /** The key pair and its certificate as a trusted entry; also the JVM's trust store (password below). */
    public static final String KEYSTORE = "stubs/standins.jks";
    public static final char[] PASSWORD = "standins".toCharArray();
    /** Where a previous class loader's launcher left its stop hook (tests may run in several sandboxes). */
    private static final String STOP_HOOK = "standins.stop";

    /** The loopback address every stand-in listens on (system property standins.address). */
    public static final String ADDRESS = System.getProperty("standins.address", "127.0.0.1");

    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static final List<HttpServer> SERVERS = new ArrayList<>();
    private static final List<java.io.Closeable> FRONTS = new ArrayList<>();
    private static boolean running;

    private StandIns() {
    }

    /** Starts every stand-in once; later calls return at once. */
    public static synchronized void start() {
        if (running) {
            return;
        }
        Object previous = System.getProperties().get(STOP_HOOK);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        try {
            register();
            SSLContext tls = tls(System.getProperty("javax.net.ssl.trustStore", KEYSTORE));
            listen(80, null);
            listen(443, tls);
            for (int port : EXTRA_HTTP_PORTS) {
                listen(port, null);
            }
            for (int port : EXTRA_HTTPS_PORTS) {
                listen(port, tls);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-ins did not start on " + ADDRESS + " (another run on the same"
                    + " address? give each its own: mvn -Dstandins.address=127.0.0.N): " + e, e);
        }
        running = true;
        System.getProperties().put(STOP_HOOK, (Runnable) StandIns::stop);
    }

    /** Stops every stand-in. */
    public static synchronized void stop() {
        for (HttpServer server : SERVERS) {
            server.stop(0);
        }
        SERVERS.clear();
        SambaStandIn.stop();
        for (java.io.Closeable front : FRONTS) {
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        FRONTS.clear();
        running = false;
        System.getProperties().remove(STOP_HOOK);
    }

    /** Explicit ports that the app's URLs name, besides 80 and 443. */
    private static final int[] EXTRA_HTTP_PORTS = {8004, 8765, 8480};
    private static final int[] EXTRA_HTTPS_PORTS = {};

    /** Each stand-in and the host names it answers. */
    private static void register() {
        RouterStandIn.get().register();
        DeviceServicesStandIn.register();
        MaintenanceStandIn.register();
        AccountStandIn.register();
        SambaStandIn.register();
        SharedWifiStandIn.register();
        BusinessStandIn.register();
        CommunityStandIn.register();
        CloudDriveStandIn.register();
        ChatStandIn.register();
    }

    /** Hands requests for these host names (any port) to the handler. */
    public static void host(HttpHandler handler, String... names) {
        for (String name : names) {
            route(handler, name, "/");
        }
    }

    /** Hands requests for this host name whose path starts with the prefix to the handler; the longest prefix wins. */
    public static void route(HttpHandler handler, String name, String pathPrefix) {
        HOSTS.put(name.toLowerCase(Locale.ROOT) + pathPrefix, handler);
    }

    private static HttpHandler find(String host, String path) {
        HttpHandler best = null;
        int length = -1;
        for (Map.Entry<String, HttpHandler> entry : HOSTS.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(host + "/") && path.startsWith(key.substring(host.length()))
                    && key.length() > length) {
                best = entry.getValue();
                length = key.length();
            }
        }
        return best;
    }

    private static void listen(int port, SSLContext tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress(ADDRESS, port);
        HttpServer server;
        if (tls == null) {
            server = HttpServer.create(new InetSocketAddress(ADDRESS, 0), 64);
            front(address, server);
        } else {
            HttpsServer https = HttpsServer.create(address, 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", StandIns::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in:" + port);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        SERVERS.add(server);
    }

    /**
     * The plain-HTTP front on the port the URLs name. A router's web server takes request targets
     * that the JDK's server refuses (java.net.URI: the app sends MAC lists as "A|B|"), so each
     * connection's request line is percent-encoded where it must be and handed, one request per
     * connection, to the JDK server behind it on an ephemeral port.
     */
    private static void front(InetSocketAddress address, HttpServer behind) throws IOException {
        java.net.ServerSocket socket = new java.net.ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(address, 64);
        FRONTS.add(socket);
        java.util.concurrent.ExecutorService relays = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in front:" + address.getPort());
            thread.setDaemon(true);
            return thread;
        });
        relays.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    java.net.Socket client = socket.accept();
                    relays.execute(() -> relay(client, behind.getAddress(), relays));
                } catch (IOException closed) {
                    relays.shutdown();
                }
            }
        });
    }

    private static void relay(java.net.Socket client, InetSocketAddress behind, java.util.concurrent.Executor relays) {
        try (java.net.Socket c = client; java.net.Socket server = new java.net.Socket(behind.getAddress(), behind.getPort())) {
            InputStream in = c.getInputStream();
            String head = head(in);
            if (head == null) {
                return;
            }
            int end = head.indexOf("\r\n");
            int from = head.indexOf(' ');
            int to = head.lastIndexOf(' ', end);
            if (from > 0 && to > from) {
                head = head.substring(0, from + 1) + encode(head.substring(from + 1, to)) + head.substring(to);
            }
            java.io.OutputStream up = server.getOutputStream();
            up.write(closing(head).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            up.flush();
            relays.execute(() -> {
                try {
                    in.transferTo(up); // the request's body, if any
                } catch (IOException done) {
                    // the exchange is over
                }
            });
            InputStream down = server.getInputStream();
            String answer = head(down);
            if (answer != null) {
                java.io.OutputStream out = c.getOutputStream();
                out.write(closing(answer).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                down.transferTo(out);
                out.flush();
            }
        } catch (IOException closed) {
            // either side went away
        }
    }

    /** The head of a request or an answer (up to and with the blank line), or null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            head.append((char) b);
            if (b == '\n' && head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                return head.toString();
            }
        }
        return null;
    }

    /** The head with "Connection: close" in place of any Connection header. */
    private static String closing(String head) {
        StringBuilder out = new StringBuilder();
        for (String field : head.substring(0, head.length() - 4).split("\r\n")) {
            if (!field.regionMatches(true, 0, "Connection:", 0, 11)) {
                out.append(field).append("\r\n");
            }
        }
        return out.append("Connection: close\r\n\r\n").toString();
    }

    /** Percent-encodes what java.net.URI refuses in a request target. */
    private static String encode(String target) {
        StringBuilder out = new StringBuilder();
        for (char ch : target.toCharArray()) {
            if (ch <= ' ' || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0) {
                out.append(String.format("%%%02X", ch & 0xff)); // the head is read byte by byte
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        HttpHandler handler = find(host, exchange.getRequestURI().getPath());
        try {
            if (handler == null) {
                Http.send(exchange, 404, "text/plain", "no stand-in for host " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A TLS server context with the key in this keystore (the stand-ins' password). */
    static SSLContext tls(String keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        // The JDK's TLS classes read their curves once, from the first provider. Under Robolectric
        // that is Conscrypt, which cannot describe every curve: let them start from the JDK's own.
        Provider first = Security.getProviders()[0];
        if (!first.getName().startsWith("SUN")) {
            Security.removeProvider(first.getName());
            try {
                context.createSSLEngine();
            } finally {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }
}
