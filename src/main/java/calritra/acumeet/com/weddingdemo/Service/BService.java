/*
 * Keeps two static socket.io connections, one to the app server and one to the chat server, and
 * turns their events into app state: cached chat room lists, user-to-room and user-to-team maps in
 * C, privilege and ad flags, logout on an inactive status, and gift alerts. initializeSockets is
 * the entry point. connectServerSocket and connectChatSocket only build sockets from the stored
 * token. connectSocket or chatConnectSocket must follow, because they use that socket without a
 * null check, register listeners and then call connect(). ExitService tears both sockets down
 * through oFFAllAppSockets.
 */
package calritra.acumeet.com.weddingdemo.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.MyApplication;
import calritra.acumeet.com.weddingdemo.Util.Utils;
import calritra.acumeet.com.weddingdemo.network.Net;

public class BService {

    /**
     * Read again by oFFAllServerSocket and oFFAllChatSocket to turn reconnection off; each is
     * assigned before its socket is created, so it is non-null whenever that socket is.
     */
    private static IO.Options opts_server_socket;
    private static IO.Options opts_chat_socket;
    public static Socket mServerSocket;
    public static Socket mChatSocket;

    /**
     * Both callbacks get "YES" when the chat socket connects; binding again replaces the earlier
     * listener, and while a field is null nobody is told.
     */
    public static CallBackDialog callBackDialog_CHAT;
    public static CallBackDialog callBackDialog_SERVER;
    private NotificationManager mNotificationManager;
    private static AppStore appStore;
    private Context ctx;
    private Context myctx;
    public BService that = this;
    public int notificationCount = 0;
    private int userCount = 0;
    private String userId = "";
    private Set<String> userSet = new HashSet();

    /**
     * Sets the NOTIFICATION flag to "true" on every call, then handles each socket on its own. A
     * connected socket is left alone. A disconnected one has its listeners removed and is closed,
     * then a fresh socket is built and connected. A missing one is simply built and connected.
     * Building must come before the listener step, because connectSocket and chatConnectSocket use
     * the static socket fields without checking for null.
     */
    public static void initializeSockets() {
        appStore = new AppStore(MyApplication.getAppContext());
        appStore.setData(ConstantValues.NOTIFICATION, "true");
        if (mServerSocket != null) {
            if (!mServerSocket.connected()) {
                oFFAllServerSocket();
                connectServerSocket();
                connectSocket();
            }
        } else {
            connectServerSocket();
            connectSocket();
        }

        if (mChatSocket != null) {
            if (!mChatSocket.connected()) {
                oFFAllChatSocket();
                connectChatSocket();
                chatConnectSocket();
            }
        } else {
            connectChatSocket();
            chatConnectSocket();
        }
    }

    public static void bindListener(CallBackDialog listener) {
        callBackDialog_CHAT = listener;
    }

    public static void bindServerListener(CallBackDialog listener) {
        callBackDialog_SERVER = listener;
    }

    /**
     * Only builds the socket; nothing connects until connectSocket runs. The token is read now and
     * sent as a query parameter, so a changed token takes effect only with a new socket. A
     * malformed C.SOCKET_SERVER_URL surfaces as an unchecked RuntimeException.
     */
    public static void connectServerSocket() {
        Log.e("Server Socket Request", "Server Socket Request");
        try {
            opts_server_socket = new IO.Options();
            opts_server_socket.reconnection = true;
            String token = new AppStore(MyApplication.getAppContext()).getData(ConstantValues.TOKEN);
            opts_server_socket.path = "/socket.io-client";
            opts_server_socket.query = "token=" + token;
            mServerSocket = IO.socket(C.SOCKET_SERVER_URL, opts_server_socket);

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same steps as connectServerSocket, with the same path and token query, but for
     * C.CHAT_SERVER_URL; it also leaves the socket unconnected.
     */
    public static void connectChatSocket() {
        Log.e("Chat Socket Request", "Chat Socket Request");
        try {
            opts_chat_socket = new IO.Options();
            opts_chat_socket.reconnection = true;
            String token = new AppStore(MyApplication.getAppContext()).getData(ConstantValues.TOKEN);
            opts_chat_socket.path = "/socket.io-client";
            opts_chat_socket.query = "token=" + token;
            mChatSocket = IO.socket(C.CHAT_SERVER_URL, opts_chat_socket);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers the lifecycle listeners, and through onSocketsConnect the app event listeners,
     * before connect(), so events from the first connection already have handlers.
     */
    private static void connectSocket() {
        mServerSocket.on(Socket.EVENT_CONNECT, onConnect);
        mServerSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mServerSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mServerSocket.on(Socket.EVENT_RECONNECT, reconnecting);
        mServerSocket.on(Socket.EVENT_RECONNECT_ERROR, reconnectingError);
        mServerSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onServerTimeOut);
        BService.onSocketsConnect();
        mServerSocket.connect();
    }

    /**
     * Chat counterpart of connectSocket; the data listeners from setChatSocketsOn are likewise
     * attached before connect().
     */
    public static void chatConnectSocket() {
        mChatSocket.on(Socket.EVENT_CONNECT, onChatConnect);
        mChatSocket.on(Socket.EVENT_DISCONNECT, onChatDisconnect);
        mChatSocket.on(Socket.EVENT_CONNECT_ERROR, onChatConnectError);
        mChatSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onChatTimeOut);
        mChatSocket.on(Socket.EVENT_RECONNECT, chatReConnecting);
        mChatSocket.on("initialized", initialize);
        setChatSocketsOn();
        mChatSocket.connect();
    }

    public static void oFFAllAppSockets() {
        Log.e("OFF", "Socket OFF");
        oFFAllServerSocket();
        oFFAllChatSocket();
    }

    /**
     * Called from initializeSockets before a socket is replaced and from oFFAllAppSockets. off()
     * drops every listener, so a socket torn down here has to be rebuilt through
     * connectServerSocket plus connectSocket; reconnecting it alone would leave it without
     * handlers.
     */
    public static void oFFAllServerSocket() {
        if (mServerSocket != null) {
            opts_server_socket.reconnection = false;
            mServerSocket.off();
            mServerSocket.close();
            mServerSocket.disconnect();
            Log.e("OFF IN", "Socket OFF IN SERVER");
        }
    }

    /**
     * Mirror of oFFAllServerSocket for the chat socket.
     */
    public static void oFFAllChatSocket() {
        if (mChatSocket != null) {
            opts_chat_socket.reconnection = false;
            mChatSocket.off();
            mChatSocket.close();
            mChatSocket.disconnect();
            Log.e("OFF IN", "Socket OFF IN CHAT");
        }
    }

    /**
     * Reconnects whichever socket is down without rebuilding it or adding back its other
     * listeners. Both fields must already be set by initializeSockets, since neither is checked
     * for null.
     */
    public static void reConnectSocket() {
        if (!mChatSocket.connected()) {
            mChatSocket.on("initialized", initialize);
            mChatSocket.connect();
        }
        if (!mServerSocket.connected()) {
            mServerSocket.connect();
        }
    }

    /**
     * Returns the server socket, which is null until connectServerSocket has run.
     */
    public static Socket getSocket() {
        return mServerSocket;
    }

    /**
     * The shagun handler is an instance field, so a fresh BService is created just to supply it;
     * that instance also holds the NotificationManager set in createShagunNotification.
     */
    public static void onSocketsConnect() {
        if (mServerSocket != null) {
            mServerSocket.on("user-privilege:update", userUpdateProfile);
            mServerSocket.on("app:enableAds", adMob);
            mServerSocket.on("user:status", userStatus);
            mServerSocket.on("user:update", saveResponse);
            mServerSocket.on("app:GA_ID", analytics);
            mServerSocket.on("textMessage", textMessage);
            mServerSocket.on("shagun", new BService().shagun);
        }
    }

    /**
     * Asks the chat server for both room lists; the replies arrive in the getAllRooms and
     * getRecentRooms listeners added by setChatSocketsOn. Runs on chat connect and on every room
     * or user change.
     */
    public static void emitChatSockets() {
        if (mChatSocket != null) {
            mChatSocket.emit("getAllRooms", "");
            mChatSocket.emit("getRecentRooms", "");
        }
    }

    public static void setChatSocketsOn() {
        if (mChatSocket != null) {
            mChatSocket.on("getAllRooms", new Emitter.Listener() {
                public void call(Object... args) {
                    // Without the chat privilege the cached string is blanked, yet the rooms are
                    // still merged into C.USER_WITH_CHAT_ROOM below.
                    if (AppPrivilege.isChatShowPrivilege()) {
                        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = args[0].toString();
                    } else {
                        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
                    }
                    BService.setRoomIdWithUser(args[0].toString());
                }
            });

            mChatSocket.on("getRecentRooms", new Emitter.Listener() {
                public void call(Object... args) {
                    if (AppPrivilege.isChatShowPrivilege()) {
                        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = args[0].toString();
                    } else {
                        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
                    }
                    BService.setRoomIdWithUser(args[0].toString());
                }
            });

            // Parses the incoming payload into a Model and sends its JSON object back as
            // receiveMessage on the same socket.
            mChatSocket.on("receiveOMessage", new Emitter.Listener() {
                public void call(Object... args) {
                    Model sMessage = new Model(args[0].toString());
                    mChatSocket.emit("receiveMessage", sMessage.getJsonObject());
                }
            });

            // A room or user change asks for both lists again, and the listeners above then
            // refresh the cached strings.
            mChatSocket.on("updateRoom", new Emitter.Listener() {
                public void call(Object... args) {
                    emitChatSockets();
                }
            });

            mChatSocket.on("upsertUser", new Emitter.Listener() {
                public void call(Object... args) {
                    emitChatSockets();
                }
            });
        }
    }

    private static Emitter.Listener initialize = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("success_", args.toString());
        }
    };

    private static Emitter.Listener onDisconnect = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("Server Socket dtc", args.toString());
        }
    };

    private static Emitter.Listener reconnecting = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("Server Socket Reconnect", args[0].toString());
        }
    };

    private static Emitter.Listener reconnectingError = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("Server Socket Rect Err", args[0].toString());
        }
    };

    /**
     * Clears the cached room lists, so readers see empty strings until a list reply arrives after
     * reconnecting.
     */
    private static Emitter.Listener onChatDisconnect = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("errorsssss", args[0].toString());
            C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
            C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        }
    };

    private static Emitter.Listener onConnectError = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("Server Socket Error", "error: " + args[0].toString());
        }
    };

    private static Emitter.Listener onConnectTimeOut = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("Server ConnectTimeOut ", "onConnectTimeOut: " + args[0].toString());
            C.startSocket();
        }
    };

    /**
     * A failed chat connection blanks the cached room lists, as a disconnect does.
     */
    private static Emitter.Listener onChatConnectError = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("CHAT ERROR", "CHAT ERROR");
            C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
            C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        }
    };

    private static Emitter.Listener onChatTimeOut = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("CHAT TIME OUT", "CHAT TIME OUT");
        }
    };

    private static Emitter.Listener chatReConnecting = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("CHAT RECONNECTING", "CHAT RECONNECTING");
        }
    };

    private static Emitter.Listener onServerTimeOut = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("SERVER TIME OUT", "SERVER TIME OUT");
        }
    };

    private static Emitter.Listener onConnect = new Emitter.Listener() {
        public void call(Object... args) {
            if (!Utils.isExitServiceRunning()) {
                Utils.startExitService();
            }
            Log.e("Server Socket Connect", "Connect Server Socket");
        }
    };

    /**
     * The user:update payload is only logged. The current user is fetched again from USER_ME_API
     * for this app and stored as a JSON string under USER_INFO. A failed request is ignored, and
     * the stored value stays as it was.
     */
    private static Emitter.Listener saveResponse = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("UPDATE", args[0].toString());
            Net.makeGetRequest(C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID), new HashMap<>(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppStore store = new AppStore(MyApplication.getAppContext());
                    store.setData(ConstantValues.USER_INFO, response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    };

    /**
     * Both bound callbacks are told "YES" on a chat connection, not on a server connection, and
     * then the room lists are requested. The callbacks run on the socket's event thread, not the
     * main thread.
     */
    private static Emitter.Listener onChatConnect = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("CHAT SOCKET CONNECT", "CHAT SOCKET CONNECT");
            if (!Utils.isExitServiceRunning()) {
                Utils.startExitService();
            }
            if (callBackDialog_CHAT != null) {
                callBackDialog_CHAT.callBack("YES");
            }

            if (callBackDialog_SERVER != null) {
                callBackDialog_SERVER.callBack("YES");
            }
            emitChatSockets();
        }
    };

    /**
     * Builds an AppPrivilege from the privilege object nested in the payload; the instance is not
     * kept, so any effect comes from its constructor.
     */
    private static Emitter.Listener userUpdateProfile = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("userUpdateProfile", args[0].toString());
            Model mModel = new Model(args[0].toString());
            new AppPrivilege(new Model(mModel.getAppIDPrevillage()));
        }
    };
    private static Emitter.Listener analytics = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("ANALYTICS", args[0].toString());
        }
    };
    private static Emitter.Listener textMessage = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("TEXT_SOCKET", "TEXT_SOCKET");
        }
    };

    /**
     * C.isAddShow takes the enableAds value from the android object inside the payload.
     */
    private static Emitter.Listener adMob = new Emitter.Listener() {
        public void call(Object... args) {
            Model mModel = new Model(args[0].toString());
            C.isAddShow = new Model(mModel.getAndroid()).getEnableAds();
        }
    };
    /**
     * Logs the user out only when the pushed status equals ConstantValues.INACTIVE; any other
     * status is ignored.
     */
    private static Emitter.Listener userStatus = new Emitter.Listener() {
        public void call(Object... args) {
            Model mModel = new Model(args[0].toString());
            if (mModel.getStatus().equals(ConstantValues.INACTIVE)) {
                C.logoutTask(MyApplication.getAppContext());
            }
        }
    };

    /**
     * In the background the gift becomes a system notification built on the socket thread. In the
     * foreground the main looper shows it as a window view only if none is pending, and every gift
     * is queued. Example: with C.PENDING_SHAGUN empty, gift A is shown and the queue size becomes
     * 1; gift B arriving meanwhile is only queued, making the size 2.
     */
    private Emitter.Listener shagun = new Emitter.Listener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void call(Object... args) {
            if (C.isAppIsInBackground(MyApplication.getAppContext())) {
                createShagunNotification(new Model(args[0].toString()));
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (C.PENDING_SHAGUN.size() == 0) {
                            C.addWindowView(new Model(args[0].toString()));
                        }
                        C.PENDING_SHAGUN.add(new Model(args[0].toString()));
                    }
                });
            }
        }
    };

    /**
     * Maps getTextInt to a tier: 0 gives BRONZE, 1 gives SILVER, and any other value, such as 2 or
     * -1, gives GOLD. The sender's picture is downloaded synchronously on the calling thread for
     * the large icon; a malformed URL or an I/O failure leaves the image null. The big picture is
     * always the bundled group_notify drawable.
     */
    public void createShagunNotification(Model model) {
        Model userModel = new Model(model.getUserId());
        String giftType = "BRONZE";
        if (model.getTextInt() == 0) {
            giftType = "BRONZE";
        } else if (model.getTextInt() == 1) {
            giftType = "SILVER";
        } else {
            giftType = "GOLD";
        }

        String CONTENT_TEXT = " gifted " + giftType + " to the bride";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyApplication.getAppContext())
                        .setContentTitle(userModel.getFirstName() + " " + userModel.getLastName())
                        .setContentText(CONTENT_TEXT);

        URL url = null;
        try {
            url = new URL(userModel.getImagePath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap image = null;
        try {
            if (url != null) {
                InputStream in = url.openConnection().getInputStream();
                image = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap icon = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.group_notify);
        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(icon);
        bigPicStyle.setSummaryText(CONTENT_TEXT);

        mBuilder.setSmallIcon(R.drawable.notifyicon);
        mBuilder.setLargeIcon(C.getCircleBitmap(image));
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Context.getColor(int) exists only from API 23, matching the @RequiresApi(M) on the
        // shagun listener.
        mBuilder.setColor(MyApplication.getAppContext().getColor(R.color.colorPrimary));
        mBuilder.setStyle(bigPicStyle);
        mNotificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed tag and an id of 0, each new gift notification replaces the previous one
        // instead of stacking.
        mNotificationManager.notify("", 0, mBuilder.build());
    }

    /**
     * Parses a room array and records, for each user id, the JSON of the first room seen; later
     * rooms for the same user, from either list, never overwrite it.
     */
    private static void setRoomIdWithUser(String rooms) {
        Model[] allRooms = new Model().getArray(rooms);
        for (Model model : allRooms) {
            Model user = new Model(model.getUserId());
            if (!C.USER_WITH_CHAT_ROOM.containsKey(user.getId())) {
                C.USER_WITH_CHAT_ROOM.put(user.getId(), model.getJsonObject().toString());
            }
        }
    }

    /**
     * Fetches the app's teams, stores the raw array in C.TEAM_NAMES_RESPONSE and maps every id in
     * each team's userID array to that team's title. A user in several teams keeps the last one:
     * teams A with [u1,u2] then B with [u2] map u1 to A and u2 to B. Request errors are ignored.
     */
    public static void makeTeamUserRequest() {
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.TEAM_USERS, C.APP_ID), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                C.TEAM_NAMES_RESPONSE = response.toString();
                Model model = new Model();
                Model[] models = model.getArray(response);
                for (int i = 0; i < models.length; i++) {
                    Model teamModel = models[i];
                    JSONArray userArray = teamModel.getJSONArray("userID");
                    for (int j = 0; j < userArray.length(); j++) {
                        try {
                            C.USER_WITH_TEAM.put(userArray.get(j).toString(), teamModel.getTitle());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Replaces C.songMediaPlayer with a new player for the URL, releasing the old one first.
     * prepare() is synchronous, so the calling thread blocks while the source loads, and playback
     * is not started here. On an IOException the unprepared player stays in C.songMediaPlayer and
     * C.AUDIO_PATH keeps its old value.
     */
    public static void playPauseMedia(String mediaURL) {

        if (C.songMediaPlayer != null){
            C.songMediaPlayer.release();
        }
        C.songMediaPlayer = null;

        C.songMediaPlayer = new MediaPlayer();

        try {
            C.songMediaPlayer.setDataSource(mediaURL);
            C.songMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    C.AUDIO_PATH = mediaURL;
                    C.isMediaPlayerPrepared(true);
                }
            });
            C.songMediaPlayer.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
