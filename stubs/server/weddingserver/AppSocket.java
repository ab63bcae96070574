// Part of the stand-in of the app's backend: the app socket.io endpoint (C.SOCKET_SERVER_URL, port 18081).
package weddingserver;

/**
 * The app only listens here (team-management:update, user:update, and later post:*, comment:insert,
 * notification:*, event:update, …); the REST handlers push through sendTo / broadcast.
 */
final class AppSocket extends SocketEndpoint {
    static final int PORT = WeddingServer.REST_PORT + 1;

    AppSocket(Store store) {
        super(store, PORT, "app-socket");
    }
}
