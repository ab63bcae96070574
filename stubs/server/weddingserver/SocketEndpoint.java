// Part of the stand-in of the app's backend: a socket.io endpoint that admits logged-in guests only.
package weddingserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.HashedWheelTimeoutScheduler;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.HashedWheelTimer;
import io.netty.util.concurrent.DefaultThreadFactory;

import org.json.JSONObject;

/**
 * Path /socket.io-client; a client is accepted only when its handshake query token=… is a valid login
 * token, and is then known by its guest id. Event handlers run under the store's lock.
 */
abstract class SocketEndpoint {

    interface EventHandler {
        void handle(String guestId, SocketIOClient client, JSONObject data);
    }

    private static final String GUEST = "guest";

    protected final Store store;
    private final SocketIOServer server;
    private final String name;
    private final Map<String, Set<SocketIOClient>> clients = new ConcurrentHashMap<>();

    SocketEndpoint(Store store, int port, String name) {
        this.store = store;
        this.name = name;
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setContext("/socket.io-client");
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> store.guestForToken(data.getSingleUrlParam("token")) != null);
        server = new DaemonServer(config, name);
        server.addConnectListener(this::connected);
        server.addDisconnectListener(this::disconnected);
    }

    void start() {
        server.start();
        useDaemonTimer();
    }

    /** Registers an event from the app; the payload (JSONObject or "") arrives as a JSON object ({} for ""). */
    protected void on(String event, EventHandler handler) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            String guestId = client.get(GUEST);
            if (guestId == null) {
                return;
            }
            synchronized (store) {
                try {
                    handler.handle(guestId, client, Json.fromSocket(data));
                } catch (RuntimeException e) {
                    System.out.println("[weddingserver] " + name + " " + event + " failed: " + e);
                }
            }
        });
    }

    /** Sends to every client of the guest; payload is org.json (JSONObject/JSONArray). */
    void sendTo(String guestId, String event, Object payload) {
        Set<SocketIOClient> set = clients.get(guestId);
        if (set != null) {
            for (SocketIOClient c : new ArrayList<>(set)) {
                c.sendEvent(event, Json.toJava(payload));
            }
        }
    }

    /** Sends to one client (the one that asked). */
    void reply(SocketIOClient client, String event, Object payload) {
        client.sendEvent(event, Json.toJava(payload));
    }

    /** Sends to every connected guest. */
    void broadcast(String event, Object payload) {
        for (String guestId : clients.keySet()) {
            sendTo(guestId, event, payload);
        }
    }

    boolean isOnline(String guestId) {
        Set<SocketIOClient> set = clients.get(guestId);
        return set != null && !set.isEmpty();
    }

    Set<String> onlineGuests() {
        return clients.keySet();
    }

    void disconnect(String guestId) {
        Set<SocketIOClient> set = clients.get(guestId);
        if (set != null) {
            for (SocketIOClient c : new ArrayList<>(set)) {
                c.disconnect();
            }
        }
    }

    void disconnectAll() {
        for (String guestId : new ArrayList<>(clients.keySet())) {
            disconnect(guestId);
        }
    }

    /** The guest's first client connected. */
    protected void onOnline(String guestId) {
    }

    /** The guest's last client disconnected. */
    protected void onOffline(String guestId) {
    }

    private void connected(SocketIOClient client) {
        synchronized (store) {
            Guest guest = store.guestForToken(client.getHandshakeData().getSingleUrlParam("token"));
            if (guest == null) {
                client.disconnect();
                return;
            }
            client.set(GUEST, guest.id);
            Set<SocketIOClient> set = clients.computeIfAbsent(guest.id, k -> ConcurrentHashMap.newKeySet());
            set.add(client);
            if (set.size() == 1) {
                onOnline(guest.id);
            }
        }
    }

    private void disconnected(SocketIOClient client) {
        synchronized (store) {
            String guestId = client.get(GUEST);
            Set<SocketIOClient> set = guestId == null ? null : clients.get(guestId);
            if (set != null && set.remove(client) && set.isEmpty()) {
                clients.remove(guestId);
                onOffline(guestId);
            }
        }
    }

    // ---- daemon threads: netty-socketio gives no thread factory, so its groups and timer are swapped in.

    private static final class DaemonServer extends SocketIOServer {
        private final String name;

        DaemonServer(Configuration config, String name) {
            super(config);
            this.name = name;
        }

        /**
         * Unlike SocketIOServer's own initGroups, which sizes the boss and worker groups from the
         * Configuration and runs them on non-daemon threads, this fixes them at one boss and four
         * worker threads, all daemon, so they do not keep the JVM running; if either field cannot
         * be set, the library's groups are built instead.
         */
        @Override
        protected void initGroups() {
            try {
                setField(SocketIOServer.class, this, "bossGroup",
                        new NioEventLoopGroup(1, new DefaultThreadFactory(name + "-boss", true)));
                setField(SocketIOServer.class, this, "workerGroup",
                        new NioEventLoopGroup(4, new DefaultThreadFactory(name + "-worker", true)));
            } catch (ReflectiveOperationException e) {
                super.initGroups();
            }
        }
    }

    private void useDaemonTimer() {
        try {
            Object initializer = getField(SocketIOServer.class, server, "pipelineFactory");
            Object scheduler = getField(SocketIOChannelInitializer.class, initializer, "scheduler");
            if (scheduler instanceof HashedWheelTimeoutScheduler) {
                // The library's HashedWheelTimer runs on a non-daemon thread by default; this one
                // gets a daemon thread factory, and if the fields cannot be reached, the default
                // timer stays and only a log line says so.
                setField(HashedWheelTimeoutScheduler.class, scheduler, "executorService",
                        new HashedWheelTimer(new DefaultThreadFactory(name + "-timer", true)));
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("[weddingserver] " + name + " keeps a non-daemon timer: " + e);
        }
    }

    private static Object getField(Class<?> type, Object target, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Class<?> type, Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
