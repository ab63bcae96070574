// Part of the stand-in of the app's backend: starts REST (18080, or -Dwedding.port), app socket.io (+1) and chat socket.io (+2).
package weddingserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/** The entry point for tests and StartApp. */
public final class WeddingServer {
    public static final int REST_PORT = Integer.getInteger("wedding.port", 18080);

    private static Store store;
    private static AppSocket appSocket;
    private static ChatSocket chatSocket;

    private WeddingServer() {
    }

    /** Starts everything once per JVM, on daemon threads; later calls do nothing. */
    public static synchronized void start() {
        if (store != null) {
            return;
        }
        Store s = new Store();
        RuntimeException[] failure = new RuntimeException[1];
        // Threads inherit the daemon flag of the thread that makes them (the HTTP dispatcher among them).
        Thread starter = new Thread(() -> {
            try {
                startAll(s);
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        }, "weddingserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        store = s;
        System.out.println("[weddingserver] started: REST " + REST_PORT + ", app socket " + AppSocket.PORT
                + ", chat socket " + ChatSocket.PORT);
    }

    private static void startAll(Store s) {
        AppSocket app = new AppSocket(s);
        ChatSocket chat = new ChatSocket(s);
        Router router = new Router(s);
        new AccountApi(s, app, chat).register(router);
        new AppApi(s, app).register(router);
        (feed = new FeedApi(s, app)).register(router);
        new EventApi(s, app).register(router);
        new PeopleStoryShagunApi(s, app).register(router);
        new GalleryApi(s).register(router);
        new NotificationApi(s, app, feed).register(router);
        new Media().register(router);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", REST_PORT), 0);
            http.createContext("/", router);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "weddingserver-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.start();
        } catch (BindException e) {
            throw new IllegalStateException("port " + REST_PORT + " is taken: is another WeddingServer running"
                    + " (another JVM, or another class loader such as a second Robolectric sandbox)?", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        app.start();
        chat.start();
        appSocket = app;
        chatSocket = chat;
    }

    /** The state (starts the server if needed). */
    public static Store store() {
        start();
        return store;
    }

    /** The last one-time code "sent by SMS" to that mobile number, or null. */
    public static String lastOtp(String mobile) {
        return store().lastCode(mobile);
    }

    /** How many REST requests since the last reset had a path starting with this prefix. */
    public static int requestCount(String pathPrefix) {
        Store s = store();
        synchronized (s) {
            return (int) s.requests.stream().filter(r -> r.substring(r.indexOf(' ') + 1).startsWith(pathPrefix)).count();
        }
    }

    /** Whether a login token is in force. */
    public static boolean isValidToken(String token) {
        return store().guestForToken(token) != null;
    }

    /** Disconnects every socket client, drops all tokens and codes and loads seed.json again. */
    public static void reset() {
        Store s = store();
        synchronized (s) {
            chatSocket.disconnectAll();
            appSocket.disconnectAll();
            s.reseed();
        }
    }

    /** Test hook: the next REST request whose path starts with this prefix fails, as on a lost connection. */
    public static void failNext(String pathPrefix) {
        Store s = store();
        synchronized (s) {
            s.failNext = pathPrefix;
        }
    }

    private static FeedApi feed;

    /** Test hook for what the operators do: the guest with that mobile starts a live stream. */
    public static void startStream(String mobile) {
        Store s = store();
        synchronized (s) {
            feed.startStream(s.guestByMobile(mobile));
        }
    }

    /** Test hook: the operators end the live stream. */
    public static void endStream() {
        Store s = store();
        synchronized (s) {
            feed.endStream();
        }
    }

    /** Test hook: the operators switch the Android ads on or off. */
    public static void setAdsEnabled(boolean enabled) {
        Store s = store();
        synchronized (s) {
            feed.setAdsEnabled(enabled);
        }
    }

    /** Test hook: how many times the guest with that mobile has opened the feed. */
    public static void setFeedVisits(String mobile, int count) {
        Store s = store();
        synchronized (s) {
            Json.put(feed.feedbackOf(s.guestByMobile(mobile).id), "count", count);
        }
    }
}
