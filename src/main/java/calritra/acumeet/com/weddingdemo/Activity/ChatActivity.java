/*
 * Shows one chat room and exchanges its messages over the socket held in BService.mChatSocket.
 * Setup runs through setSocketsData once the socket is connected, either at creation or when
 * callBackDialog reports "YES". It reads sender info from the intent, fetches the user profile if
 * C.USER_ID is empty, and then initChat registers the socket listeners and requests the room
 * history page by page. History is parsed by prepareTask into lists, the newest-first backing list
 * of ChatAdapter. Live messages, echoes of sent messages and read-state updates are merged into
 * the same list only after isDataLoaded is set.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.MessageItems;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.Util.MyApplication;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;
import calritra.acumeet.com.weddingdemo.network.VolleyErrors;

/**
 * Acts as its own click listener for the send, back and retry buttons. All list and socket state
 * lives in the fields below and is changed on the UI thread.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView chatList;
    private TextView message;
    /**
     * Stays false until scrolling triggers a further history page, so prepareTask then refreshes
     * the existing adapter instead of building a new one.
     */
    private boolean onFirstLoad = false;
    /**
     * Pending messages already emitted; setSendSocketConnection skips these so each queued message
     * is sent once while it waits for its echo.
     */
    private ArrayList<MessageItems> hitRecord = new ArrayList<>();
    private ChatAdapter adapter;
    private View rootView;
    private ImageView emojiButton;
    /**
     * True between onStart and onStop; gates the acknowledgements and room reset sent for messages
     * from other users.
     */
    private boolean active = false;
    /**
     * Page index and size sent with each getRoomData request; pageNumber is recomputed from the
     * loaded count when scrolling reaches the oldest item.
     */
    private int pageNumber = 0;
    private int pageSize = 50;
    /**
     * Backing list of ChatAdapter, newest first: live and sent messages are inserted at index 0,
     * and history pages are appended at the end.
     */
    private ArrayList<Items> lists = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * Set on the first scroll event, so myCount records the visible child count only once.
     */
    private boolean isShow = false;
    private boolean isTypingShow = false;
    /**
     * Sender id and yyyy-MM-dd day of the last message passed to addItems, compared with the next
     * history item to hide repeated avatars.
     */
    private String user_id_for_grouping = "";
    private String date_for_grouping = "";
    private NotificationManager mNotificationManager = null;

    private TextView typingText;
    private Socket mSocket;
    /**
     * isDataLoaded opens the live-message listeners once the first history page is in.
     * isPagination blocks page requests while one is pending or after an empty page. isOnline
     * holds the presence shown when the typing label resets.
     */
    private boolean isDataSet, isEmitData, isDataLoaded, isPagination, isOnline;

    /**
     * Written by prepareTask on its background thread and read afterwards in onPostExecute on the
     * UI thread.
     */
    private Model[] roomDataArray;
    /**
     * JSON text taken from the INFO extra. Each emit parses it again with new JSONObject; a parse
     * failure is caught, and the payload then goes out without those keys.
     */
    private String fromApp, fromUser;
    /**
     * Sent messages waiting for their server echo, each keyed by a millisecond-timestamp uuid;
     * pendingMessageHandling removes them once matched.
     */
    private ArrayList<MessageItems> PENDING_CHAT = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;

    private int myCount, pastVisiblesItems, visibleItemCount, selectedPosition, totalItemCount;

    /**
     * Receives results from both BService and AppPrivilege. "YES" with chat privilege hides the
     * offline banner and runs setup on the current socket. NOT_ALLOW or a missing privilege opens
     * the permission dialog. Any other value only closes the progress dialog.
     */
    CallBackDialog callBackDialog = new CallBackDialog() {
        @Override
        public void callBack(final String selection) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!selection.equals(ConstantValues.NOT_ALLOW) && AppPrivilege.isChatShowPrivilege()) {
                        if (selection.equals("YES")) {
                            isDataSet = true;
                            findViewById(R.id.failed_connection).setVisibility(View.GONE);
                            findViewById(R.id.editview).setVisibility(View.VISIBLE);
                            mSocket = BService.mChatSocket;
                            setSocketsData();
                        }
                    } else {
                        noPermission();
                    }
                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            });
        }
    };

    private Emitter.Listener updateUser = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO client listeners run on the socket's event thread, so every handler here
            // hops to the UI thread before touching views or the list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Model model = new Model();
                    // The upsertUser payload is an array; checkOnline changes the label only for
                    // entries whose room is this chat.
                    for (Model m : model.getArray(args[0].toString())) {
                        checkOnline(m);
                    }
                }
            });
        }
    };

    /**
     * Reply to the isUserOnline emit; it shows the label and stores the peer's presence for later
     * resets.
     */
    private Emitter.Listener isUserOnline = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("isUserOnline", args[0].toString());
                    Model model = new Model(args[0].toString());
                    typingText.setVisibility(View.VISIBLE);
                    isOnline = model.isOnline();
                    typingText.setText(model.isOnline() ? "Online" : "Offline");
                }
            });
        }
    };
    /**
     * Shows "Typing..." for 4000 ms when the event's room matches this chat's ID extra, then
     * restores Online or Offline from isOnline. Each event posts its own reset, so after several
     * quick events the label returns 4 s after the first one.
     */
    Emitter.Listener typing = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Model model = new Model(args[0].toString());
                    if (getIntent().getStringExtra(ConstantValues.ID).equals(model.getRoomId())) {
                        typingText.setText("Typing...");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                typingText.setText(isOnline ? "Online" : "Offline");
                            }
                        }, 4000);
                    }

                }
            });
        }
    };

    /**
     * Receives a history page; the payload goes to prepareTask so that parsing stays off the UI
     * thread.
     */
    private Emitter.Listener getRoomData = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BService.emitChatSockets();
                    Log.e("ROOM_DATA", args[0].toString());
                    new prepareTask().execute(args[0].toString());
                }
            });
        }
    };

    /**
     * Handles receiveMMessage through the SOCKET path, where addItems matches the message against
     * pending local copies by uuid. makeAllRead runs for each event, outside the posted block.
     */
    private Emitter.Listener response = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDataLoaded) {
                        Log.e("receiveMMessage", args[0].toString());
                        handleResponse(args[0].toString(), ConstantValues.SOCKET);
                    }
                }
            });
            makeAllRead(getIntent().getStringExtra(ConstantValues.ID));
        }
    };

    /**
     * Handles receiveOMessage through the RECEVE_MESSAGE path, which inserts at the newest end.
     * Only while the screen is started does checkReceiver answer with readMessage or
     * receiveMessage, and the room is reset.
     */
    private Emitter.Listener responseOther = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDataLoaded) {
                        handleResponse(args[0].toString(), ConstantValues.RECEVE_MESSAGE);
                        if (active) checkReceiver(new Model(args[0].toString()));
                    }
                }
            });
            if (active) makeAllRead(getIntent().getStringExtra(ConstantValues.ID));

        }
    };
    /**
     * Read-state change for a single message, applied by id.
     */
    private Emitter.Listener updateMessageResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("updatemessage", args[0].toString());
                    if (isDataLoaded) {
                        updateMessage(args[0].toString());
                    }
                }
            });

        }
    };

    /**
     * Batch of read-state changes, applied by id across the list.
     */
    private Emitter.Listener updateMessagesResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("updateMessages", args[0].toString());
                    if (isDataLoaded) {
                        updateMessagesResponse(args[0].toString());
                    }
                }
            });

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_chat);

        chatList = (RecyclerView) findViewById(R.id.chatlist);

        TextView title = (TextView) findViewById(R.id.title);

        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        message = (TextView) findViewById(R.id.message);
        typingText = (TextView) findViewById(R.id.typingtext);
        rootView = findViewById(R.id.rootchatview);

        title.setTypeface(C.getRobotoRegularFont(this));
        // The stored token and the online flag from the intent are read before any socket work
        // starts.
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
        isOnline = getIntent().getBooleanExtra(ConstantValues.IS_ONLINE, false);
        mSocket = BService.mChatSocket;
        title.setText(C.toTitleCase(getIntent().getStringExtra(ConstantValues.NAME)));

        // Without network the offline banner replaces the input row; the retry and send buttons
        // restore them.
        findViewById(R.id.failed_connection).setVisibility(C.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        findViewById(R.id.editview).setVisibility(C.isNetworkAvailable(this) ? View.VISIBLE : View.GONE);

        // Both sources report through callBackDialog, which finishes setup once the socket is
        // ready; onDestroy unbinds them.
        BService.bindListener(callBackDialog);

        AppPrivilege.bindPrevillageListener(callBackDialog);

        // With a TYPE extra, C.USER_ID is cleared before C.getAppID() runs. If the socket is
        // missing or not yet connected, only a cancellable progress dialog is shown, and setup
        // waits for callBackDialog.
        if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
            C.USER_ID = "";
            C.getAppID();
            if (C.isNetworkAvailable(this)) {
                if (BService.mChatSocket != null) {
                    if (BService.mChatSocket.connected()) {
                        setSocketsData();
                    } else {
                        pd = C.getProgressDialog(this);
                        pd.setCancelable(true);
                    }
                } else {
                    pd = C.getProgressDialog(this);
                    pd.setCancelable(true);
                }
            }
        } else {
            // Without a TYPE extra, the presence label starts from the IS_ONLINE extra. A
            // connected socket starts setup now. A missing one shows a progress dialog and a
            // toast, and setup waits for callBackDialog.
            if (C.isNetworkAvailable(this)) {
                typingText.setVisibility(View.VISIBLE);
                typingText.setText(isOnline ? "Online" : "Offline");
                if (BService.mChatSocket != null) {
                    if (BService.mChatSocket.connected()) {
                        setSocketsData();
                    }
                } else {
                    pd = C.getProgressDialog(this);
                    pd.setCancelable(true);
                    Toast.makeText(this, "Trying to connect...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        // Only adds the scroll listener here; mLayoutManager is created later by setChatAdapter.
        makePagination();
        // Every text change emits isTyping for this room; nothing is sent until setup has set
        // fromApp.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSocket == null || fromApp == null) return;
                JSONObject data = new JSONObject();
                try {
                    data.put("appID", getIntent().getStringExtra(ConstantValues.APP_ID));
                    data.put("userID", C.USER_ID);
                    data.put("roomID", getIntent().getStringExtra(ConstantValues.ID));
                    data.put("fromApp", new JSONObject(fromApp));
                    data.put("fromUser", new JSONObject(fromUser));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("isTyping", data);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the list gets shorter, such as when the keyboard opens, it scrolls back to position
        // 0, the newest message in the reversed layout. The 100 ms delay lets the new layout
        // settle first.
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    chatList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatList.scrollToPosition(0);
                        }
                    }, 100);
                }
            }
        });
        // Opening the chat clears its pending notification and the stored notification state.
        clearChatNotification();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Sends only after setup has set fromApp. Otherwise, with network, the banner is
                // hidden and a progress dialog waits for callBackDialog to finish setup.
                if (mSocket != null && fromApp != null) {
                    String msg = message.getText().toString().trim();
                    if (!TextUtils.isEmpty(msg)) {
                        sendMessage(msg);
                    } else {
                        Toast.makeText(this, "please enter message", Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (C.isNetworkAvailable(this)) {
                        findViewById(R.id.failed_connection).setVisibility(View.GONE);
                        findViewById(R.id.editview).setVisibility(View.VISIBLE);

                        pd = C.getProgressDialog(this);
                        pd.setCancelable(true);
                    }
                }
                break;
            case R.id.retry:
                if (C.isNetworkAvailable(this)) {
                    findViewById(R.id.failed_connection).setVisibility(View.GONE);
                    findViewById(R.id.editview).setVisibility(View.VISIBLE);

                    pd = C.getProgressDialog(this);
                    pd.setCancelable(true);
                }
                break;
            case R.id.bactto:
                backToMessage();
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                break;
        }

    }

    /**
     * Non-cancellable alert; its only button leaves through backToMessage.
     */
    private void noPermission() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Message")
                .setCancelable(false)
                .setMessage(ConstantValues.PERMISSION_TITLE)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToMessage();
                    }
                }).show();
    }

    /**
     * Without a TYPE extra the activity just finishes. With CHAT_NOTIFICATION it first opens
     * MessageActivity, passing the same TYPE. Any other TYPE value leaves the activity open.
     */
    private void backToMessage() {
        if (getIntent().getStringExtra(ConstantValues.TYPE) == null) {
            finish();
        } else if (getIntent().getStringExtra(ConstantValues.TYPE).equals(ConstantValues.CHAT_NOTIFICATION)) {
            startActivity(new Intent(ChatActivity.this, MessageActivity.class)
                    .putExtra(ConstantValues.TYPE, getIntent().getStringExtra(ConstantValues.TYPE)));
            finish();
        }
    }


    /**
     * Cancels the notification tagged "CHAT" with id 33, then resets the stored notification
     * count, the USER_NOTIFY value and the USER_ARRAY entry.
     */
    private void clearChatNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel("CHAT", 33);
        new AppStore(MyApplication.getAppContext()).setInt(ConstantValues.NOTIFICATION_COUNT, 0);
        new AppStore(MyApplication.getAppContext()).setData(ConstantValues.USER_NOTIFY, "");
        new AppStore(MyApplication.getAppContext()).clearDataByKey(ConstantValues.USER_ARRAY);
    }

    /**
     * Parses the INFO extra at each setup. The peer id written to C.NOTIFICATION_userID is later
     * sent by isUserOnline and cleared in onDestroy.
     */
    private void fromAppfromUser() {
        Model data = new Model(getIntent().getStringExtra(ConstantValues.INFO));
        fromApp = data.getFromApp();
        fromUser = data.getFromUser();
        C.NOTIFICATION_userID = new Model(data.getUserId()).getId();
    }

    /**
     * Requests the next older page when the item at the far end of the reversed list comes into
     * view, but only if the loaded count fills every page so far. With pageSize 50 and pageNumber
     * 0, 50 items set pageNumber to 50 / 50 = 1 and fetch page 1. If that page brings only 23
     * items, the total of 73 is below 50 × 2 = 100 and loading stops.
     */
    private void makePagination() {

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!isShow) {
                    isShow = true;
                    myCount = visibleItemCount;
                }

                if (!isPagination && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    if (totalItemCount >= pageSize * (pageNumber + 1)) {
                        // Blocks repeat requests from further scroll events until prepareTask
                        // handles the reply; onFirstLoad tells prepareTask to refresh the existing
                        // adapter.
                        isPagination = true;
                        Log.e("totalItemCount", "" + totalItemCount);
                        Log.v("...", "Last Item Wow !");
                        onFirstLoad = true;
                        pageNumber = totalItemCount / pageSize;
                        getRoomData(getIntent().getStringExtra(ConstantValues.ID));
                    }
                }
            }
        });
    }

    /**
     * The uuid is the current time in milliseconds, which the server echo carries back so
     * pendingMessageHandling can match the local copy. Emoji are converted to aliases before
     * queueing, and ChatAdapter converts them back to unicode when drawing.
     */
    private void sendMessage(String msg) {
        Log.e("messagesSend", msg);
        String uuid = Calendar.getInstance().getTimeInMillis() + "";
        String sendMsg = EmojiParser.parseToAliases(msg);
        PENDING_CHAT.add(new MessageItems(uuid, sendMsg));
        setSendSocketConnection();
    }

    /**
     * Emits each queued message not yet in hitRecord as sendData and inserts a local copy at index
     * 0. The copy has an empty server id and read state 0, which ChatAdapter draws as the waiting
     * icon. Its text is taken from the input box, which is then cleared.
     */
    private void setSendSocketConnection() {

        for (MessageItems arr : PENDING_CHAT) {
            if (!hitRecord.contains(arr)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("roomID", getIntent().getStringExtra(ConstantValues.ID));
                    data.put("text", arr.message);
                    Log.e("text", arr.message);
                    data.put("uuid", arr.id);
                    data.put("fromApp", new JSONObject(fromApp));
                    data.put("fromUser", new JSONObject(fromUser));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("sendData", data);

                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                String formattedDate = mSimpleDateFormat.format(date);

                // If the newest item is also this user's, its avatar is hidden, so only the latest
                // message of a run shows one.
                if (lists.size() > 0 && lists.get(0).userId.equals(C.USER_ID)) {
                    lists.get(0).isShowUserImage = false;
                    lists.add(0,
                            new Items("", arr.id, false, message.getText().toString(), true,
                                    C.USER_IMAGE, C.USER_ID, formattedDate, false, 0));
                } else {
                    lists.add(0,
                            new Items("", arr.id, false, message.getText().toString(), true,
                                    C.USER_IMAGE, C.USER_ID, formattedDate, false, 0));
                }
                message.setText("");

                // The first message sent in a room with no adapter yet creates it.
                if (adapter == null) {
                    setChatAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                }
                hitRecord.add(arr);
                scrollToBottom();
            }
        }

    }

    /**
     * Asks the server for the peer's presence; the reply arrives in the isUserOnline listener.
     */
    private void isUserOnline() {
        JSONObject data = new JSONObject();
        try {
            data.put("appID", C.APP_ID);
            data.put("userID", C.NOTIFICATION_userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("isUserOnline", data);
    }


    /**
     * Emits a request for page pageNumber of pageSize messages, and the reply arrives through the
     * getRoomData listener. A socket that exists but is disconnected sends nothing; only a null
     * socket shows the toast.
     */
    private void getRoomData(String id) {
        isEmitData = true;
        if (mSocket != null) {
            if (mSocket.connected()) {
                pd = C.getProgressDialog(this);
                pd.setCancelable(true);
                JSONObject data = new JSONObject();
                try {
                    data.put("roomID", id);
                    data.put("pageNumber", pageNumber);
                    data.put("pageSize", pageSize);
                    data.put("fromApp", new JSONObject(fromApp));
                    data.put("fromUser", new JSONObject(fromUser));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("getRoomData", data);
            }
        } else {
            Toast.makeText(this, "Please try again...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Emits resetRoom for the room. It is called at setup, on each receiveMMessage event, on
     * other-user messages while started, and in onStart once data is loaded.
     */
    private void makeAllRead(String roomId) {
        JSONObject data = new JSONObject();
        try {
            data.put("roomID", roomId);
            data.put("fromApp", new JSONObject(fromApp));
            data.put("fromUser", new JSONObject(fromUser));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("resetRoom", data);

    }


    /**
     * Adds the sender info to the incoming message's own JSON and sends it back as readMessage;
     * the object passed in is changed in place.
     */
    private void readMessage(JSONObject jsonObject) {
        Log.e("readMessage", "readMessage");
        try {
            jsonObject.put("fromApp", new JSONObject(fromApp));
            jsonObject.put("fromUser", new JSONObject(fromUser));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("readMessage", jsonObject);
        Log.e("readMessage", jsonObject.toString());
    }

    /**
     * Same as readMessage, but emitted as receiveMessage for messages that belong to other rooms.
     */
    private void receiveMessage(JSONObject jsonObject) {
        Log.e("receiveMessage", "receiveMessage");
        try {
            jsonObject.put("fromApp", new JSONObject(fromApp));
            jsonObject.put("fromUser", new JSONObject(fromUser));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("receiveMessage", jsonObject);

    }


    /**
     * Marks the screen active and, if the history is already loaded, resets the room. A missing or
     * disconnected socket is restarted through C.startSocket().
     */
    @Override
    public void onStart() {
        super.onStart();
        active = true;
        if (isDataLoaded) makeAllRead(getIntent().getStringExtra(ConstantValues.ID));
        if (BService.mChatSocket == null) {
            C.startSocket();
        } else {
            if (!BService.mChatSocket.connected())
                C.startSocket();
        }
    }

    /**
     * Clears active, so other-user messages are still listed but not acknowledged.
     */
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Messages for this room are answered with readMessage, and those for other rooms with
     * receiveMessage.
     */
    private void checkReceiver(Model model) {
        if (model.getRoomId().equals(getIntent().getStringExtra(ConstantValues.ID)))
            readMessage(model.getJsonObject());
        else
            receiveMessage(model.getJsonObject());
    }

    /**
     * Changes presence only when the id inside the entry's room model matches this room; the
     * online state is read from the nested user-app model.
     */
    private void checkOnline(Model model) {
        Model user = new Model(model.getUserAppId());
        if (getIntent().getStringExtra(ConstantValues.ID).equals(new Model(model.getRoomId()).getId())) {
            if (user.isOnline()) {
                typingText.setText("Online");
                isOnline = true;

            } else {
                typingText.setText("Offline");
                isOnline = false;
            }
        }
    }

    /**
     * Ignores events for other rooms. It merges the message, refreshes the adapter if one exists
     * and jumps to the newest item.
     */
    private void handleResponse(String args, String socket) {
        if (new Model(args).getRoomId().equals(getIntent().getStringExtra(ConstantValues.ID))) {
            addItems(new Model(args), socket);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        chatList.scrollToPosition(0);
    }

    /**
     * Merges one message into lists and skips any id already present. The socket argument picks
     * the path: SOCKET replaces a pending local copy, and RECEVE_MESSAGE inserts at the newest
     * end. Anything else, such as history passed as "" by prepareTask, appends at the oldest end.
     */
    private void addItems(Model model, String socket) {
        boolean isAlreadyAdded = false;
        Model users = new Model(model.getUserId());
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).id.equals(model.getId())) {
                isAlreadyAdded = true;
                break;
            }
        }

        if (!isAlreadyAdded) {
            if (socket.equals(ConstantValues.SOCKET)) {
                pendingMessageHandling(model);
            } else if (socket.equals(ConstantValues.RECEVE_MESSAGE)) {
                // A new message from the same sender on the same day as the current newest item
                // takes the avatar from it. For example, two messages from one user today leave
                // the avatar only on the newer one, drawn lowest in the reversed list.
                String date = lists.size() > 0 ? C.parseDate(lists.get(0).time, new SimpleDateFormat("yyyy-MM-dd")) : "";
                if (lists.size() > 0 && lists.get(0).userId.equals(users.getId()) && date.equals(C.parseDate(model.getSentTime(), new SimpleDateFormat("yyyy-MM-dd")))) {
                    lists.get(0).isShowUserImage = false;
                    lists.add(0,
                            new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                                    model.getText(), true, users.getImagePath(), users.getId(), model.getSentTime(), false, model.read()));
                } else {
                    lists.add(0,
                            new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                                    model.getText(), true, users.getImagePath(), users.getId(), model.getSentTime(), false, model.read()));
                }

            } else {
                // For history items, the same sender and day as the previous history item hide the
                // avatar. Otherwise the avatar shows when the message has a user id, and is hidden
                // for an empty or "null" user id.
                if (user_id_for_grouping.equals(users.getId()) && date_for_grouping.equals(C.parseDate(model.getSentTime(), new SimpleDateFormat("yyyy-MM-dd")))) {
                    lists.add(
                            new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                                    model.getText(), false, TextUtils.isEmpty(model.getUserId()) ? C.USER_IMAGE : users.getImagePath(), users.getId(), model.getSentTime(), isSetTime(model), model.read())
                    );
                } else if (!TextUtils.isEmpty(model.getUserId()) && !model.getUserId().equals("null")) {
                    lists.add(
                            new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                                    model.getText(), true, TextUtils.isEmpty(model.getUserId()) ? C.USER_IMAGE : users.getImagePath(), users.getId(), model.getSentTime(), isSetTime(model), model.read())
                    );
                } else {
                    lists.add(
                            new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                                    model.getText(), false, TextUtils.isEmpty(model.getUserId()) ? C.USER_IMAGE : users.getImagePath(), users.getId(), model.getSentTime(), isSetTime(model), model.read())
                    );
                }
            }
        }
        // Recorded even for skipped duplicates, so grouping follows the order in which messages
        // are passed in.
        user_id_for_grouping = users.getId();
        date_for_grouping = C.parseDate(model.getSentTime(), new SimpleDateFormat("yyyy-MM-dd"));
    }

    /**
     * Returns true in every case, so each history item is built with its date label on. Before
     * that, it turns the label off on every listed item from the same day, leaving it on the
     * oldest message of each day, drawn at the top of that day's run.
     */
    private boolean isSetTime(Model model) {
        for (int i = 0; i < lists.size(); i++) {
            if (!TextUtils.isEmpty(lists.get(i).time) && lists.get(i).time != null) {
                if (C.parseDate(lists.get(i).time, new SimpleDateFormat("yyyy-MM-dd")).equals(C.parseDate(model.getSentTime(), new SimpleDateFormat("yyyy-MM-dd")))) {
                    lists.get(i).isTimeShow = false;
                }
            }
        }
        return true;
    }

    /**
     * Finds local copies whose uuid matches the echo and replaces each with the server id, time,
     * read state and sender image, keeping its avatar flag. The uuid is then dropped from
     * PENDING_CHAT. If no copy matches, nothing is added to the list.
     */
    private void pendingMessageHandling(Model model) {
        Log.e("pending Message", model.toString());
        for (int i = 0; i < lists.size(); i++) {
            Items items = lists.get(i);
            if (items.Uid.equals(model.getUid())) {
                Model users = new Model(model.getUserId());
                Log.e("to server", "ok " + model.getId());
                lists.set(i, new Items(model.getId(), model.getUid(), (!C.USER_ID.equals(users.getId())),
                        model.getText(), lists.get(i).isShowUserImage, users.getImagePath(), users.getId(), model.getSentTime(), false, model.read()));
                Iterator<MessageItems> iterator = PENDING_CHAT.iterator();
                while (iterator.hasNext()) {
                    MessageItems pendingMessage = iterator.next();
                    if (pendingMessage.id.equals(items.Uid))
                        iterator.remove();
                }
            }
        }
    }

    /**
     * Copies the read state of each model in the batch onto list items with the same id, then
     * refreshes the adapter once.
     */
    private void updateMessagesResponse(String s) {
        Log.e("messageReadArrayFunc", s);
        Model[] model = new Model(s).getReadArray();
        if (model.length > 0 && model != null) {
            for (int i = 0; i < lists.size(); i++) {
                for (Model m : model) {
                    if (m.getId().equals(lists.get(i).id)) {
                        Log.e("messageReadArray", s);
                        lists.get(i).read = m.read();
                    }
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first item whose id matches; local copies still awaiting their echo carry
     * an empty id.
     */
    private void updateMessage(String args) {
        Log.e("updateMessageFunction", args);
        Model model = new Model(args);
        for (int i = 0; i < lists.size(); i++) {
            Log.e("idsssss-> ", lists.get(i).id);
            if (model.getId().equals(lists.get(i).id)) {
                Log.e("read three", args);
                lists.get(i).read = model.read();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter directly on lists, so later changes only need notifyDataSetChanged. The
     * reversed, stack-from-end layout puts index 0 at the bottom. Overscroll is added only when
     * there are items at creation.
     */
    private void setChatAdapter() {
        adapter = new ChatAdapter(lists);
        chatList.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mLayoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(mLayoutManager);
        chatList.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            OverScrollDecoratorHelper.setUpOverScroll(chatList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }

    }

    /**
     * Fetches the current user for C.APP_ID, with success judged by
     * CustomJsonRequest.getStatusCode() rather than the response body. On success the response is
     * stored under USER_INFO and passed to C.setData, and initChat runs only with chat privilege.
     * On error, the error is reported and initChat runs anyway.
     */
    private void makeUserRequest() {
        final ProgressDialog pd = C.getProgressDialog(this);
        Net.makeGetRequest(
                C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID),
                new HashMap<String, String>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                            new AppStore(HandleRequest.context_m).setData(ConstantValues.USER_INFO, response.toString());
                            C.setData(ChatActivity.this, response.toString());
                            if (AppPrivilege.isChatShowPrivilege()) {
                                initChat();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        VolleyErrors.setError(error, ChatActivity.this);
                        initChat();
                    }
                }
        );
    }


    /**
     * Registers this screen's listener instances; socketOFF removes the same instances in
     * onDestroy.
     */
    private void onSockets() {
        if (mSocket != null) {
            mSocket.on("getRoomData", getRoomData);
            mSocket.on("receiveMMessage", response);
            mSocket.on("receiveOMessage", responseOther);
            mSocket.on("updateMessage", updateMessageResponse);
            mSocket.on("updateMessages", updateMessagesResponse);
            mSocket.on("isTyping", typing);
            mSocket.on("upsertUser", updateUser);
            mSocket.on("isUserOnline", isUserOnline);
        }
    }

    /**
     * Most listeners are removed by instance, so others on the same events stay. receiveMessage
     * and readMessage are removed without an instance, which clears every listener on those
     * events.
     */
    private void socketOFF() {
        if (mSocket != null) {
            mSocket.off("receiveMMessage", response);
            mSocket.off("getRoomData", getRoomData);
            mSocket.off("isTyping", typing);
            mSocket.off("receiveData", response);
            mSocket.off("updateMessage", updateMessageResponse);
            mSocket.off("updateMessages", updateMessagesResponse);
            mSocket.off("receiveOMessage", responseOther);
            mSocket.off("receiveMessage");
            mSocket.off("readMessage");
            mSocket.off("upsertUser", updateUser);
            mSocket.off("isUserOnline", isUserOnline);
        }
    }

    /**
     * Entry point to setup once a socket is available. It closes any progress dialog and loads
     * sender info, then runs initChat directly, or after makeUserRequest when C.USER_ID is empty.
     */
    private void setSocketsData() {
        if (pd != null)
            pd.dismiss();
        C.oFFSockets(false);
        fromAppfromUser();
        if (TextUtils.isEmpty(C.USER_ID)) {
            makeUserRequest();
        } else {
            initChat();
        }

    }

    /**
     * Listeners are registered before the emits so that replies are caught; nothing happens if
     * BService.mChatSocket is null.
     */
    private void initChat() {
        if (BService.mChatSocket != null) {
            mSocket = BService.mChatSocket;
            onSockets();
            isUserOnline();
            makeAllRead(getIntent().getStringExtra(ConstantValues.ID));
            getRoomData(getIntent().getStringExtra(ConstantValues.ID));
        }
    }

    /**
     * View type 1 marks received messages and uses chat_left; sent messages use chat_right.
     */
    private class ChatAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<Items> source;

        public ChatAdapter(List<Items> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 1 ? R.layout.chat_left : R.layout.chat_right, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            Items items = source.get(position);
            return items.isReceived ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Items items = source.get(position);
            String msg = items.message;
            String unicodeMsg = EmojiParser.parseToUnicode(msg);
            holder.message.setText(unicodeMsg);
            // INVISIBLE rather than GONE keeps the avatar's space in the row.
            holder.userImage.setVisibility(items.isShowUserImage ? View.VISIBLE : View.INVISIBLE);


            // Glide shows the placeholder while loading and on failure; an empty path sets the
            // placeholder directly.
            if (!TextUtils.isEmpty(items.path) && items.path != null) {
                Glide.with(ChatActivity.this)
                        .load(items.path)
                        .error(R.drawable.user_placeholder).placeholder(R.drawable.user_placeholder)
                        .into(holder.userImage);

            } else {
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }

            // The day label shows "Today" or "Yesterday" when C.getFormattedDate returns them, and
            // otherwise the date as dd - MM - yyyy. The bubble time uses hh:mm aaa.
            holder.setTime.setVisibility(items.isTimeShow ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(items.time) && items.time != null) {
                holder.time.setText(C.parseDate(items.time, new SimpleDateFormat("hh:mm aaa")));
                if (C.getFormattedDate(C.getDateInMillis(items.time)).equals("Today") || C.getFormattedDate(C.getDateInMillis(items.time)).equals("Yesterday")) {
                    holder.setTime.setText(C.getFormattedDate(C.getDateInMillis(items.time)));
                } else {
                    holder.setTime.setText(C.parseDate(items.time, new SimpleDateFormat("dd - MM - yyyy")));
                }
            }

            // read selects the tick: 0 the waiting icon, 1 a single tick, 2 a double tick, and 3 a
            // double tick tinted colorPrimary. Other values leave the recycled view's icon
            // unchanged.
            if (items.read == 3) {
                holder.tick.setImageResource(R.drawable.doubletick);
                holder.tick.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else if (items.read == 1) {
                holder.tick.setImageResource(R.drawable.singletick);
                holder.tick.setColorFilter(null);
            } else if (items.read == 2) {
                holder.tick.setImageResource(R.drawable.doubletick);
                holder.tick.setColorFilter(null);
            } else if (items.read == 0) {
                holder.tick.setImageResource(R.drawable.waiting);
                holder.tick.setColorFilter(null);
            }
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView message;
        private CircleImageView userImage;
        private TextView time;
        private TextView setTime;
        private ImageView tick;

        public MyViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            userImage = (CircleImageView) itemView.findViewById(R.id.userphoto);
            time = (TextView) itemView.findViewById(R.id.time);
            setTime = (TextView) itemView.findViewById(R.id.timeset);
            tick = (ImageView) itemView.findViewById(R.id.tick);
        }
    }

    /**
     * Unbinds both callback sources and this screen's socket listeners so later events do not
     * reach the finished activity, and clears the peer id used for presence.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BService.bindListener(null);
        AppPrivilege.bindPrevillageListener(null);
        socketOFF();

        C.NOTIFICATION_userID = "";
    }


    /**
     * Parses a history page off the UI thread into roomDataArray; onPostExecute appends each
     * message through addItems. An empty page leaves isPagination true, which stops further page
     * requests.
     */
    class prepareTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Model model = new Model(strings[0]);
            roomDataArray = model.getRoomMessagesArray();
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("success")) {
                isPagination = !(roomDataArray.length > 0);
                for (Model m : roomDataArray) {
                    addItems(m, "");
                }
                // The first page builds the adapter and shows the newest message; later pages only
                // refresh the existing adapter.
                if (!onFirstLoad) {
                    setChatAdapter();
                    scrollToBottom();

                } else if (adapter.getItemCount() > 0) {
                    adapter.notifyDataSetChanged();
                }
                if (pd != null)
                    pd.dismiss();
                // From here on, the live listeners merge incoming messages into the list.
                isDataLoaded = true;
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * One row of the chat. id is the server id, empty for a local copy until its echo arrives, and
     * Uid is the client uuid used to match that echo. isTimeShow controls the day label, and
     * isShowUserImage controls the avatar.
     */
    private class Items {
        public String message;
        public String path;
        public boolean isReceived;
        public String time;
        int read;
        public String id;
        public boolean isTimeShow;
        public String Uid;
        public boolean isShowUserImage;
        public String userId;

        public Items(String id, String uuid, boolean isReceived, String message, boolean isShowUserImage, String path, String userId, String time, boolean isTimeShow, int read) {
            this.message = message;
            this.path = path;
            this.isReceived = isReceived;
            this.time = time;
            this.read = read;
            this.id = id;
            this.isTimeShow = isTimeShow;
            this.Uid = uuid;
            this.isShowUserImage = isShowUserImage;
            this.userId = userId;
        }
    }
}
