package com.quarinor.standins;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;

/**
 * Stand-in for the community's private-chat push server (not part of the app): a socket.io server
 * (netty-socketio, Engine.IO v3 / Socket.IO v2 as socket.io-client 1.0.0 speaks) on
 * https://bbs.example:31161 (the stand-ins' loopback address), the port CommunityConfig.setUrlDomainPart names outside dev. Messages
 * posted to the community stand-in's chat/{id} go out to the connected clients as
 * "messages:newMessage" (the client keeps those between its partner and itself).
 */
public final class CommunityChatServer {

    public static final int PORT = 31161;
    private static final String STOP_HOOK = "standins.community.chat.stop";
    private static SocketIOServer server;

    private CommunityChatServer() {
    }

    static synchronized void start() {
        Object previous = System.getProperties().get(STOP_HOOK);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        Configuration config = new Configuration();
        config.setHostname(StandIns.ADDRESS);
        config.setPort(PORT);
        SocketConfig socket = new SocketConfig();
        socket.setReuseAddress(true);
        config.setSocketConfig(socket);
        server = new SocketIOServer(config);
        final SSLContext tls = tls();
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSslHandler(ChannelPipeline pipeline) {
                SSLEngine engine = tls.createSSLEngine();
                engine.setUseClientMode(false);
                pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
            }
        });
        server.start();
        final SocketIOServer started = server;
        System.getProperties().put(STOP_HOOK, (Runnable) () -> {
            started.stop();
            System.getProperties().remove(STOP_HOOK);
        });
    }

    /** Sends a chat message (from, to, message) to every connected client. */
    public static void push(Map<String, Object> chat) {
        if (server != null) {
            server.getBroadcastOperations().sendEvent("messages:newMessage", chat);
        }
    }

    public static int clients() {
        return server == null ? 0 : server.getAllClients().size();
    }

    /** The stand-ins' certificate (stubs/standins.jks), served by the JDK's own TLS. */
    private static SSLContext tls() {
        try {
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", StandIns.KEYSTORE))) {
                keys.load(in, StandIns.PASSWORD);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
            factory.init(keys, StandIns.PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("community chat TLS: " + e, e);
        }
    }
}
