package com.quarinor.standins;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the customer-service chat's push node (not part of the app) that the chat SDK names in
 * the manifest's meta-data WSK_NODE_SERVER (http://127.0.0.1:8481/; served here on
 * {@link StandIns#ADDRESS}): a socket.io server (netty-socketio: Engine.IO v3 / Socket.IO v2, as
 * socket.io-client 1.0.0 speaks) at path /push/socket.io/, one namespace per app that
 * {@link ChatStandIn} serves. A client connects with the query userid=h-{user}-{appid}, uuid and
 * platform. A record pushed to a connected user goes out as "push" (the client answers "ackPush"
 * {id}); to a user who is away it is kept and sent as one "offlineMessage" list when the user connects,
 * unless the user's last "info" said leaveMessage false (that "info" is acknowledged).
 */
public final class ChatPushNode {

    public static final int PORT = 8481;
    private static final String STOP_HOOK = "standins.chat.push.stop";

    /** Connected clients by their userid. */
    public static final Map<String, SocketIOClient> CLIENTS = new ConcurrentHashMap<>();
    /** Every connection's query (userid, uuid, platform), in order. */
    public static final List<Map<String, String>> CONNECTIONS = Collections.synchronizedList(new ArrayList<>());
    /** Records kept for users who are away. */
    public static final Map<String, List<Map<String, Object>>> OFFLINE = new ConcurrentHashMap<>();
    /** Users whose last "info" asked to keep no offline messages. */
    public static final Map<String, Boolean> NO_OFFLINE = new ConcurrentHashMap<>();
    /** The ids the clients acknowledged with "ackPush". */
    public static final List<Integer> ACKS = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stand-in:chat-push");
        thread.setDaemon(true);
        return thread;
    });
    private static SocketIOServer server;

    private ChatPushNode() {
    }

    static synchronized void start() {
        Object previous = System.getProperties().get(STOP_HOOK);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        Configuration config = new Configuration();
        config.setHostname(StandIns.ADDRESS);
        config.setPort(PORT);
        config.setContext("/push/socket.io");
        SocketConfig socket = new SocketConfig();
        socket.setReuseAddress(true);
        config.setSocketConfig(socket);
        server = new SocketIOServer(config);
        for (String namespace : ChatStandIn.APPS.keySet()) {
            listen(server.addNamespace("/" + namespace));
        }
        server.start();
        final SocketIOServer started = server;
        System.getProperties().put(STOP_HOOK, (Runnable) () -> {
            started.stop();
            CLIENTS.clear();
            System.getProperties().remove(STOP_HOOK);
        });
    }

    private static void listen(SocketIONamespace namespace) {
        namespace.addConnectListener(client -> {
            String userid = client.getHandshakeData().getSingleUrlParam("userid");
            Map<String, String> query = new LinkedHashMap<>();
            for (String name : new String[] {"userid", "uuid", "platform"}) {
                query.put(name, client.getHandshakeData().getSingleUrlParam(name));
            }
            CONNECTIONS.add(query);
            CLIENTS.put(userid, client);
            NO_OFFLINE.remove(userid);
            // netty-socketio sends the namespace's connect packet after this listener, and socket.io-client
            // 1.0.0 hands events that come before it on with their names as the first argument: send later.
            LATER.schedule(() -> {
                client.sendEvent("ok", query);
                List<Map<String, Object>> kept = OFFLINE.remove(userid);
                if (kept != null) {
                    client.sendEvent("offlineMessage", kept);
                }
            }, 100, TimeUnit.MILLISECONDS);
        });
        namespace.addDisconnectListener(client ->
                CLIENTS.remove(client.getHandshakeData().getSingleUrlParam("userid"), client));
        namespace.addEventListener("ackPush", Map.class, (client, data, ack) ->
                ACKS.add(((Number) data.get("id")).intValue()));
        namespace.addEventListener("info", Map.class, (client, data, ack) -> {
            if (Boolean.FALSE.equals(data.get("leaveMessage"))) {
                NO_OFFLINE.put(client.getHandshakeData().getSingleUrlParam("userid"), true);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 10000);
            answer.put("leaveMessage", data.get("leaveMessage"));
            ack.sendAckData(answer);
        });
    }

    /** Pushes the message to the user (the push record, as ReceivePush reads it), or keeps it while the user is away. */
    static Map<String, Object> push(String namespace, String userid, Map<String, Object> message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messageVo", message);
        data.put("nodeRoom", userid);
        data.put("pushType", 1);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", IDS.incrementAndGet());
        record.put("namespace", namespace);
        record.put("room", userid);
        record.put("optionsAckEnable", true);
        record.put("expectAckCount", 1);
        record.put("sendDate", System.currentTimeMillis());
        record.put("pushData", data);
        SocketIOClient client = CLIENTS.get(userid);
        if (client != null) {
            client.sendEvent("push", record);
        } else if (!NO_OFFLINE.containsKey(userid)) {
            OFFLINE.computeIfAbsent(userid, k -> Collections.synchronizedList(new ArrayList<>())).add(record);
        }
        return record;
    }
}
