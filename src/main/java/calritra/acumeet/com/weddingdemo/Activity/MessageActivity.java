/*
 * Shows a chat screen with a horizontal strip of online contacts and a vertical list of recent
 * conversations, both filled from Socket.IO events on the socket held in BService.mChatSocket.
 * When the chat privilege is granted, onCreate either clears the stored room responses and fetches
 * the user profile first (when a TYPE extra is present) or goes straight to setSocketConnection.
 * setSocketConnection rebuilds from the raw JSON kept in C.ALL_ROOMS_CHAT_SOCKET_RESPONSE and
 * C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE when both are non-empty, and otherwise emits
 * getAllRooms and getRecentRooms, whose listeners store the payloads back into those fields and
 * feed setEmitResponse. Live events (upsertUser, updateRoom, receiveOMessage) patch onlineLists
 * and lists in place and refresh the adapters. callBackDialog, registered with BService and
 * AppPrivilege, resumes loading on "YES" and is unregistered in onDestroy along with the socket
 * listeners.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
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
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.NestedScrollViewOverScrollDecorAdapter;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.MessageItems;
import calritra.acumeet.com.weddingdemo.Util.MyApplication;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * Handles clicks for the back arrow, the add-message button, the close-search arrow and the retry
 * button through the switch in onClick; the search icon has its own anonymous listener set in
 * onCreate.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Replaced by setMessageAdapter whenever the list is rebuilt, filtered or reset, so it may be
     * backed by either lists itself or a filtered copy made by the search watcher.
     */
    private MessageAdapter adapter;

    private RecyclerView messageList;

    /**
     * Full set of recent rooms; setEmitResponse clears and refills this same object, and
     * unreadCount and updateLastMessage edit its items in place, so an adapter built on it only
     * needs notifyDataSetChanged.
     */
    private ArrayList<MessageItems> lists = new ArrayList<>();

    /**
     * Copied from BService.mChatSocket in onCreate and again in callBackDialog on "YES"; it can be
     * null, and every use except updateLastMessage checks for that first.
     */
    private Socket mSocket;

    /**
     * Set to true right before this screen emits getAllRooms or getRecentRooms; the matching
     * listener resets it after one rebuild, so responses to emits made elsewhere only overwrite
     * the stored JSON.
     */
    private boolean isEmitRecentRoomsFromThisPage, isEmitOnlineRoomsFromThisPage;

    /**
     * Reassigned each time a new progress dialog is created; it is dismissed by recentsRooms, by
     * callBackDialog on "YES", or by either Volley callback in makeUserRequest.
     */
    private ProgressDialog pd;

    private ImageView searchIcon;

    private EditText search;
    private LinearLayout searchUserView;
    /**
     * True while the search bar is open; onBackPressed reads it to close the search instead of
     * leaving the screen.
     */
    private boolean isDoingSearch;

    private RecyclerView onlineUsersRecycleview;

    /**
     * Rooms whose user app reports online, kept unique by room id through OnlineItems.equals and
     * hashCode.
     */
    private ArrayList<OnlineItems> onlineLists = new ArrayList<>();

    private OnlineChatAdapter onlineChatAdapter;

    /**
     * Read only by getTeamName; keys are user ids.
     */
    private HashMap<String, String> hashMap = new HashMap<>();

    private NotificationManager mNotificationManager = null;

    /**
     * While true, every getRecentRooms response rebuilds the recent list even if this screen did
     * not emit it; it is set when leaving for ContactsRoomsActivity or ChatActivity and when
     * online rows bind, and cleared in onResume.
     */
    private boolean isNeedUpdateRecentRooms;

    /**
     * Builds the screen, wires clicks, then picks a loading path: without chat privilege it calls
     * backToMessage; with a TYPE extra it resets stored responses and goes through chatNotify;
     * otherwise it calls setSocketConnection directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation must be set here, before the first frame, to apply to this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_message);

        messageList = (RecyclerView) findViewById(R.id.message);

        searchIcon = (ImageView) findViewById(R.id.user_search);
        search = (EditText) findViewById(R.id.searchuser);
        searchUserView = (LinearLayout) findViewById(R.id.searchuserview);
        // Loads the stored token into C.GET_TOKEN; the same assignment is repeated further down.
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);

        onlineUsersRecycleview = (RecyclerView) findViewById(R.id.online_users);

        ((TextView) findViewById(R.id.title)).setText(C.getFixedText("Messages"));
        // The recent header stays hidden until setEmitResponse finds at least one recent room.
        findViewById(R.id.recent).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.onlinecount)).setTypeface(C.getRobotoMediumFont(this));

        ((TextView) findViewById(R.id.recent)).setTypeface(C.getRobotoMediumFont(this));
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.addmessage).setOnClickListener(this);
        findViewById(R.id.bacttomessage).setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        // Opening search hides the online strip and recent header, then reveals the search bar
        // with a circular animation on API 21 and above, or by a plain visibility change on older
        // versions where ViewAnimationUtils.createCircularReveal is unavailable.
        findViewById(R.id.user_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isDoingSearch = true;
                findViewById(R.id.onlineusers_view).setVisibility(View.GONE);
                findViewById(R.id.recent).setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 21) {
                    // posFromRight 1 and containOverflow true move the reveal centre one action
                    // button in from the right edge and past the overflow width.
                    circleReveal(R.id.searchuserview, 1, true, true);
                } else {
                    searchUserView.setVisibility(View.VISIBLE);
                }
                // Requesting focus triggers the listener from setEditFocus, which raises the soft
                // keyboard.
                search.requestFocus();
            }
        });
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
        // Takes whatever socket BService holds now; if it is null or not yet connected,
        // callBackDialog refreshes this field later.
        mSocket = BService.mChatSocket;
        // Must be registered before the privilege check below so a NOT_ALLOW result can reach
        // noPermission.
        AppPrivilege.bindPrevillageListener(callBackDialog);
        setEditFocus();

        // Connectivity is checked once here; the retry button re-runs the same two visibility
        // checks.
        findViewById(R.id.failed_connection).setVisibility(C.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        findViewById(R.id.addmessage).setVisibility(C.isNetworkAvailable(this) ? View.VISIBLE : View.GONE);

        if (AppPrivilege.isChatShowPrivilege()) {

            // Only registered when the privilege is granted, so without it BService never calls
            // back into this screen.
            BService.bindListener(callBackDialog);

            if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
                // Emptying both stored responses forces setSocketConnection to emit fresh requests
                // instead of reusing old JSON.
                C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
                C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";

                // Clears the chat notification and the stored notification state before the list
                // is loaded.
                clearChatNotification();
                if (C.isNetworkAvailable(this)) {

                    if (mSocket != null) {
                        // With a connected socket the profile request runs now; otherwise only pd
                        // is created and loading waits for callBackDialog's "YES", which then
                        // calls chatNotify.
                        if (mSocket.connected()) {
                            chatNotify();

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

                // Without network nothing is requested here; the failed-connection view set above
                // is what the user sees.
                if (C.isNetworkAvailable(this)) {
                    setSocketConnection();
                }
            }

        } else {
            backToMessage();
        }


        // Adds a bounce effect to the outer NestedScrollView that hosts both lists.
        new VerticalOverScrollBounceEffectDecorator(new NestedScrollViewOverScrollDecorAdapter((NestedScrollView) findViewById(R.id.nestedscroll)));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bactto:
                // backToMessage may not finish the activity (for a TYPE other than
                // CHAT_NOTIFICATION), yet the exit transition is still requested.
                backToMessage();
                overridePendingTransition(0, R.anim.exit_to_right);
                break;

            case R.id.addmessage:

                // Marks the recent list for a rebuild on the next getRecentRooms response after
                // returning from the contacts screen.
                isNeedUpdateRecentRooms = true;
                startActivity(new Intent(this, ContactsRoomsActivity.class));
                break;

            case R.id.bacttomessage:

                // Clearing the text fires the search watcher with an empty string, which matches
                // every name and installs a filtered copy; setMessageAdapter(lists) then puts the
                // real list object back so later in-place edits appear.
                search.setText("");
                setMessageAdapter(lists);
                isDoingSearch = false;
                findViewById(R.id.onlineusers_view).setVisibility(View.VISIBLE);
                findViewById(R.id.recent).setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= 21) {
                    circleReveal(R.id.searchuserview, 1, true, false);
                } else {
                    searchUserView.setVisibility(View.GONE);
                }
                break;

            case R.id.retry:
                // Only the visibility of the views and pd are refreshed; this branch emits
                // nothing, and pd is dismissed by callBackDialog's "YES" path or by the
                // recentsRooms listener.
                findViewById(R.id.failed_connection).setVisibility(C.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
                findViewById(R.id.addmessage).setVisibility(C.isNetworkAvailable(this) ? View.VISIBLE : View.GONE);

                if (C.isNetworkAvailable(this)) {

                    pd = C.getProgressDialog(this);
                    pd.setCancelable(true);
                }

                break;
        }
    }

    /**
     * With no TYPE extra the screen just finishes; with TYPE equal to CHAT_NOTIFICATION it opens
     * HomeActivity and then finishes; any other TYPE value leaves the activity open.
     */
    private void backToMessage() {

        if (getIntent().getStringExtra(ConstantValues.TYPE) == null) {
            finish();
        } else {
            if (getIntent().getStringExtra(ConstantValues.TYPE).equals(ConstantValues.CHAT_NOTIFICATION)) {

                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Cancels the notification posted under tag "CHAT" with id 33, resets the stored notification
     * count to 0 and clears the stored notify user and user array.
     */
    private void clearChatNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel("CHAT", 33);
        new AppStore(MyApplication.getAppContext()).setInt(ConstantValues.NOTIFICATION_COUNT, 0);
        new AppStore(MyApplication.getAppContext()).setData(ConstantValues.USER_NOTIFY, "");
        new AppStore(MyApplication.getAppContext()).clearDataByKey(ConstantValues.USER_ARRAY);
    }

    /**
     * Delegates to makeUserRequest, which ends in setSocketConnection whether the profile request
     * succeeds or fails.
     */
    private void chatNotify() {
        makeUserRequest();
    }


    /**
     * Each call adds another TextWatcher rather than replacing the previous one; since
     * setEmitResponse always passes the lists field, every watcher filters the same data.
     */
    public void addTextListener(final ArrayList<MessageItems> messagelists) {
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Case-insensitive substring match: typing "AN" becomes "an" and keeps any name
                // containing "an" anywhere; an empty string keeps every item.
                String text = s.toString().toLowerCase();
                ArrayList<MessageItems> teamnamelist = new ArrayList<>();
                for (int i = 0; i < messagelists.size(); i++) {

                    if (messagelists.get(i).name.toLowerCase().contains(text)) {
                        teamnamelist.add(messagelists.get(i));

                    }
                }
                // A new adapter over a filtered copy, so updates made to lists while searching
                // stay hidden until the search is closed.
                setMessageAdapter(teamnamelist);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    /**
     * Computes the reveal centre by stepping in from the view's right edge: for a 1000 px wide
     * view with a 100 px button width and an 80 px overflow width, posFromRight 1 gives 1000 -
     * (100 - 50) = 950, and containOverflow gives 870, so the circle is centred at x 870,
     * mid-height, and grows from radius 0 to 870 or shrinks back.
     */
    @RequiresApi(21)
    public void circleReveal(final int viewID, final int posFromRight, final boolean containOverflow, final boolean isShow) {
        final View myView = findViewById(viewID);

        int width = myView.getWidth();

        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) -
                    (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);

        if (containOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, width, 0);

        // The animation runs for 220 milliseconds.
        anim.setDuration(220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide animation changes visibility at the end; INVISIBLE keeps the bar's
                // layout space.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });


        // The view must be visible before start, or the reveal would draw nothing.
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();
    }

    /**
     * Ties the soft keyboard to the search field's focus: shown on focus, hidden on loss of focus.
     */
    private void setEditFocus() {

        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                // Posted to the field's queue so the keyboard call runs after the focus change has
                // been processed.
                search.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (hasFocus) {
                            imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    }
                });
            }
        });
    }


    /**
     * Receives results from BService and AppPrivilege and switches to the UI thread before
     * touching views. "YES" refreshes mSocket, hides the failed-connection view, dismisses pd and
     * repeats the loading path chosen in onCreate; NOT_ALLOW shows the permission dialog; any
     * other value is ignored.
     */
    CallBackDialog callBackDialog = new CallBackDialog() {
        @Override
        public void callBack(final String selection) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selection.equals("YES")) {

                        findViewById(R.id.failed_connection).setVisibility(View.GONE);
                        mSocket = BService.mChatSocket;

                        if (pd != null) {
                            pd.dismiss();
                        }

                        if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
                            chatNotify();
                        } else {
                            setSocketConnection();
                        }

                    } else if (selection.equals(ConstantValues.NOT_ALLOW)) {
                        noPermission();
                    }

                }
            });

        }
    };

    /**
     * Picks one of three paths. If both stored responses are non-empty, it attaches live listeners
     * and rebuilds both lists from the stored JSON with no network call. If the socket exists and
     * is connected, it emits both room requests and attaches their response listeners. Otherwise
     * it calls C.startSocket and waits for callBackDialog.
     */
    private void setSocketConnection() {

        if ((!TextUtils.isEmpty(C.ALL_ROOMS_CHAT_SOCKET_RESPONSE)) && (!TextUtils.isEmpty(C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE))) {

            onSockets();
            if (!TextUtils.isEmpty(C.ALL_ROOMS_CHAT_SOCKET_RESPONSE)) {
                setEmitResponse(C.ALL_ROOMS_CHAT_SOCKET_RESPONSE, ConstantValues.ONLINE);
            }
            if (!TextUtils.isEmpty(C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE)) {
                setEmitResponse(C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE, ConstantValues.RECENTS);
            }
        } else {

            if (mSocket != null) {
                // Live listeners are attached before the emits so updates arriving during the load
                // are not missed.
                onSockets();
                if (mSocket.connected()) {
                    pd = C.getProgressDialog(this);
                    pd.setCancelable(true);

                    // Emit socket.
                    isEmitRecentRoomsFromThisPage = true;
                    isEmitOnlineRoomsFromThisPage = true;
                    mSocket.emit("getAllRooms", "");
                    mSocket.on("getAllRooms", rooms);

                    mSocket.emit("getRecentRooms", "");
                    // onSockets has already attached recentsRooms, so this adds a second copy;
                    // offSockets is written to remove every copy.
                    mSocket.on("getRecentRooms", recentsRooms);

                } else {
                    C.startSocket();
                }
            } else {
                C.startSocket();
                // onSockets does nothing while mSocket is null; listeners are attached later when
                // callBackDialog refreshes mSocket and calls back into this method.
                onSockets();
            }
        }
    }


    /**
     * Removes this screen's listeners first, so calling it repeatedly does not stack duplicate
     * copies of them, then attaches the four listeners for user, room, message and recent-room
     * events.
     */
    private void onSockets() {

        if (mSocket != null) {
            C.oFFSockets(false);
            offSockets();
            mSocket.on("upsertUser", updateUser);
            mSocket.on("updateRoom", updateRoom);
            mSocket.on("receiveOMessage", receiveOtherMessage);
            mSocket.on("getRecentRooms", recentsRooms);
        }
    }


    /**
     * Detaches every listener this screen may have attached, including rooms, which only
     * setSocketConnection attaches.
     */
    private void offSockets() {
        if (mSocket != null) {
            mSocket.off("upsertUser", updateUser);
            mSocket.off("updateRoom", updateRoom);
            mSocket.off("receiveOMessage", receiveOtherMessage);
            mSocket.off("getAllRooms", rooms);
            // Loops until recentsRooms is no longer listed, so all copies are removed however many
            // times it was attached.
            while (mSocket.listeners("getRecentRooms").contains(recentsRooms))
                mSocket.off("getRecentRooms", recentsRooms);
        }
    }




    /*
     * Listeners
     */

    private Emitter.Listener updateUser = new Emitter.Listener() {

        // args[0] carries an array of room entries; each goes to addItems, which adds, keeps or
        // drops the matching online entry.
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("upsertUser", args[0].toString());
                    ArrayList<Model> lists = new ArrayList<>(Arrays.asList(new Model().getArray(args[0].toString())));
                    for (Model model : lists) {
                        addItems(model, ConstantValues.SOCKET);
                    }
                }
            });
        }
    };

    /**
     * Forwards the payload to unreadCount on the UI thread, since socket callbacks arrive off the
     * main thread.
     */
    private Emitter.Listener updateRoom = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("updateRoom", args[0].toString());
                    unreadCount(args[0].toString());
                }
            });
        }
    };
    /**
     * Forwards the payload to updateLastMessage, which may request the recent rooms again.
     */
    private Emitter.Listener receiveOtherMessage = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("updateRoom", args[0].toString());
                    updateLastMessage(args[0].toString());
                }
            });
        }
    };
    /*
     * Emit
     */
    private Emitter.Listener rooms = new Emitter.Listener() {
        // Always stores the latest payload in C.ALL_ROOMS_CHAT_SOCKET_RESPONSE for reuse; the
        // online strip is rebuilt only for a request this screen flagged.
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = args[0].toString();
                    Log.e("success", args.toString());
                    if (isEmitOnlineRoomsFromThisPage) {
                        isEmitOnlineRoomsFromThisPage = false;
                        onlineLists.clear();
                        setEmitResponse(args[0].toString(), ConstantValues.ONLINE);
                    }
                }
            });
        }
    };

    /**
     * Stores the payload, dismisses pd on every response, and rebuilds the recent list when this
     * screen emitted the request or isNeedUpdateRecentRooms is set.
     */
    private Emitter.Listener recentsRooms = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = args[0].toString();

                    if (pd != null) {
                        pd.dismiss();
                    }

                    if (isEmitRecentRoomsFromThisPage || isNeedUpdateRecentRooms) {
                        isEmitRecentRoomsFromThisPage = false;
                        Log.e("RECENT_ROOM", args.toString());
                        lists.clear();
                        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = args[0].toString();
                        setEmitResponse(args[0].toString(), ConstantValues.RECENTS);
                    }
                }
            });
        }
    };

    /**
     * Emits "receiveMessage" with the given object; nothing is sent when mSocket is null.
     */
    private void receiveMessage(JSONObject jsonObject) {
        Log.e("receiveMessage", "receiveMessage");
        if (mSocket != null) {
            mSocket.emit("receiveMessage", jsonObject);
        }
    }

    /**
     * LinkedHashSet keeps the first entry per room id in its original order: [A room1, B room2, A'
     * room1] becomes [A, B].
     */
    private void removeONlineDplicate() {
        Set<OnlineItems> set = new LinkedHashSet<>();
        set.addAll(onlineLists);
        onlineLists.clear();
        onlineLists.addAll(set);
    }

    /**
     * A HashSet does not keep insertion order, so the list comes back in hash order; what counts
     * as a duplicate depends on MessageItems' equals and hashCode.
     */
    private void removeRecentDplicate() {
        Set<MessageItems> set = new HashSet<>();
        set.addAll(lists);
        lists.clear();
        lists.addAll(set);
    }


    /**
     * Clears the target list, parses the response as an array of room entries and wraps each
     * entry's user, app and user-app values in their own Model to read fields. ONLINE keeps only
     * rooms whose user app is online; RECENTS keeps every room. It then refreshes the matching
     * list view.
     */
    private void setEmitResponse(String response, String tpye) {

        Log.e("EMIT RESPONSE", response);
        Log.e("onlineLists size ", "size" + onlineLists.size());
        Log.e("recent size ", "size" + lists.size());
        if (tpye.equals(ConstantValues.ONLINE) && onlineLists != null) {
            onlineLists.clear();
        }
        if (tpye.equals(ConstantValues.RECENTS) && lists != null) {
            lists.clear();
        }

        ArrayList<Model> models = new ArrayList<>(Arrays.asList(new Model(response).getArray(response)));

        for (Model model : models) {
            Model usersModel = new Model(model.getUserId());
            Model appModel = new Model(model.getAppId());
            Model userAppModel = new Model(model.getUserAppId());
            if (tpye.equals(ConstantValues.ONLINE)) {
                if (userAppModel.isOnline()) {
                    // The item id is the room id, not the user id, so equality and the
                    // ChatActivity extras refer to the room; the full room JSON is kept in
                    // response for ChatActivity.
                    onlineLists.add(new OnlineItems(new Model(model.getRoomId()).getId(),
                            usersModel.getId(),
                            usersModel.getMobileNumber(),
                            usersModel.getFirstName(),
                            usersModel.getFirstName() + " " + usersModel.getLastName(),
                            "",
                            appModel.getName(),
                            userAppModel.getUserAppId(),
                            usersModel.getImagePath(),
                            getLastMessage(new Model(model.getRoomId())),
                            getLastMessageTime(new Model(model.getRoomId())),
                            true,
                            model.getUnreadCount(), model.getJsonObject().toString()));
                }
            } else if (tpye.equals(ConstantValues.RECENTS)) {

                // The team name is looked up in C.USER_WITH_TEAM by user id; the user-app online
                // state is stored so the row can show the online dot.
                lists.add(new MessageItems(new Model(model.getRoomId()).getId(),
                        usersModel.getId(),
                        usersModel.getMobileNumber(),
                        usersModel.getFirstName() + " " + usersModel.getLastName(),

                        C.USER_WITH_TEAM.get(usersModel.getId()),

                        appModel.getName(),
                        userAppModel.getUserAppId(),
                        usersModel.getImagePath(),
                        getLastMessage(new Model(model.getRoomId())),
                        getLastMessageTime(new Model(model.getRoomId())),
                        userAppModel.isOnline(),
                        model.getUnreadCount(), model.getJsonObject().toString()));
            }
        }

        if (tpye.equals(ConstantValues.RECENTS)) {
            if (lists.size() > 0) {
                findViewById(R.id.recent).setVisibility(View.VISIBLE);
                // An existing non-empty adapter is only notified, which refreshes correctly when
                // its source is lists, refilled in place above; an empty or missing adapter is
                // rebuilt.
                if (adapter != null) {
                    if (adapter.getItemCount() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        setMessageAdapter(lists);
                    }
                } else {
                    setMessageAdapter(lists);
                }
                addTextListener(lists);
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (tpye.equals(ConstantValues.ONLINE)) {
            // The online adapter is always recreated; with 3 online rooms the label reads "ONLINE
            // NOW (3)".
            setOnlineChatAdapter();
            if (onlineLists.size() > 0) {
                findViewById(R.id.onlinecount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.onlinecount)).setText("ONLINE NOW" + " " + "(" + onlineLists.size() + ")");
            } else {
                findViewById(R.id.onlinecount).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null for a user id with no entry in hashMap.
     */
    private String getTeamName(String userId) {
        return hashMap.get(userId);
    }

    /**
     * Reads the text of the room's lastMessage object; getLastMessageTime reads createdOn from the
     * same object.
     */
    private String getLastMessage(Model model) {
        return new Model(model.getLastMessage()).getText();
    }

    private String getLastMessageTime(Model model) {
        return new Model(model.getLastMessage()).getCreatedOn();
    }

    /**
     * Updates the online strip for one room entry: an existing entry whose user app is now offline
     * is removed, an existing online entry is left unchanged, and a new online entry is appended
     * with empty team and app names. Offline users that are not already listed are ignored.
     */
    private void addItems(Model model, String source) {
        boolean status = false;
        Model userModel = new Model(model.getUserId());
        Model userAppModel = new Model(model.getUserAppId());

        for (OnlineItems item : onlineLists) {
            if (item.id.equals(new Model(model.getRoomId()).getId())) {

                if (!userAppModel.isOnline()) {
                    onlineLists.remove(item);
                }

                status = true;
                // Breaking right after the remove keeps the enhanced for loop from touching the
                // modified list and throwing ConcurrentModificationException.
                break;
            }
        }

        if (!status && userAppModel.isOnline()) {
            onlineLists.add(new OnlineItems(new Model(model.getRoomId()).getId(),
                    userModel.getId(),
                    userModel.getMobileNumber(),
                    userModel.getFirstName(),
                    userModel.getFirstName() + " " + userModel.getLastName(),
                    "",
                    "",
                    userAppModel.getUserAppId(),
                    userModel.getImagePath(),
                    getLastMessage(new Model(model.getRoomId())),
                    getLastMessageTime(new Model(model.getRoomId())),
                    userAppModel.isOnline(),
                    model.getUnreadCount(), model.getJsonObject().toString()));
        }

        // Without a space, 2 online rooms give the label "ONLINE NOW(2)".
        if (onlineLists.size() > 0) {
            findViewById(R.id.onlinecount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.onlinecount)).setText("ONLINE NOW" + "(" + onlineLists.size() + ")");
        } else {
            findViewById(R.id.onlinecount).setVisibility(View.GONE);
        }
        removeONlineDplicate();

        // If the strip has never been built, the change stays in onlineLists and appears when
        // setOnlineChatAdapter next runs.
        if (onlineChatAdapter != null) {
            onlineChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the unread count on the first recent item whose id equals the payload's roomId; items
     * use the plain id string, so only a payload whose roomId is that string matches. An unknown
     * room changes nothing but the adapter is still notified.
     */
    private void unreadCount(String response) {
        Model model = new Model(response);

        for (MessageItems item : lists) {
            if (item.id.equals(model.getRoomId())) {
                lists.get(lists.indexOf(item)).unreadCount = model.getUnreadCount();
                break;
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

    }


    /**
     * Updates only the last message text of the matching recent item, not its time. If no item
     * matches, it flags and emits getRecentRooms so the new room appears after the rebuild.
     */
    private void updateLastMessage(String response) {
        Model model = new Model(response);
        boolean isUpdated = false;

        for (MessageItems item : lists) {
            if (item.id.equals(model.getRoomId())) {
                lists.get(lists.indexOf(item)).lastMessage = model.getText();
                isUpdated = true;
                break;

            }
        }

        if (!isUpdated) {
            isEmitRecentRoomsFromThisPage = true;
            // mSocket is non-null here because this code runs from receiveOtherMessage, which
            // onSockets attaches only when mSocket is set.
            mSocket.emit("getRecentRooms", "");
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Binds recent-room rows from whichever list it was given, either lists or a filtered copy.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<MessageItems> source;
        /**
         * Highest position animated so far; starting at -1 makes every row of a fresh adapter
         * animate once.
         */
        int lastPosition = -1;

        public MessageAdapter(List<MessageItems> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_guestlist, parent, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final MessageItems items = source.get(position);
            holder.name.setTypeface(C.getRobotoRegularFont(MessageActivity.this));

            holder.name.setText(C.toTitleCase(items.name));
            holder.lastMessage.setText(EmojiParser.parseToUnicode(items.lastMessage));
            // Messages from today or yesterday show only the time of day in "hh:mm aaa" form;
            // older ones show "dd - MM - yyyy".
            if (C.getFormattedDate(C.getDateInMillis(items.createdOn)).equals("Today") ||
                    C.getFormattedDate(C.getDateInMillis(items.createdOn)).equals("Yesterday")) {

                holder.time.setText(C.parseDate(items.createdOn, new SimpleDateFormat("hh:mm aaa")));
            } else {
                holder.time.setText(C.parseDate(items.createdOn, new SimpleDateFormat("dd - MM - yyyy")));
            }
            // The unread badge appears only for a positive count.
            if (items.unreadCount > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.unreadText.setText("" + items.unreadCount);
            } else {
                holder.countView.setVisibility(View.GONE);
            }
            if (items.isOnline) {
                holder.itemView.findViewById(R.id.isonline).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.isonline).setVisibility(View.GONE);
            }
            // Glide is called only when a path exists, using the placeholder while loading and on
            // error.
            if (!TextUtils.isEmpty(items.path)) {
                Glide.with(MessageActivity.this).load(items.path).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).dontAnimate().into(holder.userImage);
            }
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MessageActivity.this, ImageZoomActivity.class)
                            .putExtra(ConstantValues.PATH, items.path)
                            .putExtra(ConstantValues.HEIGHT, 0));

                }
            });

            // Tapping a row clears its unread badge locally, marks the recent list for a rebuild
            // and opens ChatActivity with request code 100.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    items.unreadCount = 0;
                    holder.countView.setVisibility(View.GONE);
                    isNeedUpdateRecentRooms = true;
                    startActivityForResult(new Intent(MessageActivity.this, ChatActivity.class)
                            .putExtra(ConstantValues.ID, items.id)
                            .putExtra(ConstantValues.NAME, items.name)
                            .putExtra(ConstantValues.APP_NAME, items.appName)
                            .putExtra(ConstantValues.IS_ONLINE, items.isOnline)
                            .putExtra(ConstantValues.INFO, items.response), 100);
                }
            });

            // Opens the UserProfile dialog with the row's name, picture, mobile number, team name
            // and user id.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new UserProfile(MessageActivity.this, (items.name), items.path,
                            items.userMobile,
                            items.teamName,
                            items.userId).show();
                }
            });

            // Only rows beyond the furthest position already shown animate, so scrolling back up
            // does not replay the animation.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(MessageActivity.this, R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
                lastPosition = position;
            }


        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    /**
     * Holds the views looked up once per inflated recent-room row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CircleImageView userImage;

        TextView lastMessage;
        private RelativeLayout countView;
        TextView unreadText;
        TextView time;


        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.user_name);
            userImage = (CircleImageView) view.findViewById(R.id.userimage);
            lastMessage = (TextView) view.findViewById(R.id.lastmessage);
            countView = (RelativeLayout) view.findViewById(R.id.countview);
            unreadText = (TextView) view.findViewById(R.id.count);
            time = (TextView) view.findViewById(R.id.messagetime);
        }
    }

    /**
     * Builds a fresh adapter each call, which also resets its lastPosition so rows animate again.
     */
    private void setMessageAdapter(ArrayList<MessageItems> list) {
        adapter = new MessageAdapter(list);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_scroll_from_bottom);
        messageList.setLayoutAnimation(controller);
        messageList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        // Nested scrolling is turned off so the enclosing NestedScrollView scrolls the whole
        // screen instead of the list scrolling alone.
        messageList.setNestedScrollingEnabled(false);

        // Overscroll bounce is added only when there are rows to show.
        if (adapter.getItemCount() > 0)
            OverScrollDecoratorHelper.setUpOverScroll(messageList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }


    /*
     *  Online user adapters
     */
    private void setOnlineChatAdapter() {
        // Binds the online strip directly to onlineLists, so addItems only needs
        // notifyDataSetChanged until this is rebuilt.
        onlineChatAdapter = new OnlineChatAdapter(onlineLists);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_right);
        onlineUsersRecycleview.setLayoutAnimation(controller);
        onlineUsersRecycleview.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineUsersRecycleview.setLayoutManager(layoutManager);
        onlineUsersRecycleview.setAdapter(onlineChatAdapter);

        if (onlineChatAdapter.getItemCount() > 0)
            OverScrollDecoratorHelper.setUpOverScroll(onlineUsersRecycleview, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
    }

    /**
     * Binds online-contact circles showing first name and picture, falling back to the placeholder
     * image when no path exists.
     */
    private class OnlineChatAdapter extends RecyclerView.Adapter<OnlineChatHolder> {

        private List<OnlineItems> source;

        public OnlineChatAdapter(List<OnlineItems> source) {
            this.source = source;
        }

        @Override
        public OnlineChatHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.online_user, parent, false);
            return new OnlineChatHolder(view);
        }

        @Override
        public void onBindViewHolder(OnlineChatHolder holder, final int position) {
            final OnlineItems items = source.get(position);

            holder.name.setTypeface(C.getRobotoRegularFont(MessageActivity.this));

            holder.name.setText(C.toTitleCase(items.firstName));

            if (!TextUtils.isEmpty(items.path)) {

                Glide.with(MessageActivity.this).load(items.path).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(holder.userImage);
            } else {
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }

            // Binding any online row sets isNeedUpdateRecentRooms, so once the strip is shown,
            // every getRecentRooms response rebuilds the recent list until onResume clears the
            // flag.
            isNeedUpdateRecentRooms = true;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ChatActivity for the room without a request code, unlike rows in the
                    // recent list.
                    startActivity(new Intent(MessageActivity.this, ChatActivity.class)
                            .putExtra(ConstantValues.ID, items.id)
                            .putExtra(ConstantValues.NAME, items.name)
                            .putExtra(ConstantValues.APP_NAME, items.appName)
                            .putExtra(ConstantValues.IS_ONLINE, items.isOnline)
                            .putExtra(ConstantValues.INFO, items.response));
                }
            });
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }


    /**
     * Online-strip entry keyed by room id; equals and hashCode use only id, which
     * removeONlineDplicate relies on, so id must not be null.
     */
    private class OnlineItems {
        public String id;
        public String name;
        public String firstName;
        public String path;

        public String appName;
        private boolean isOnline;
        private int unreadCount;

        public String appId;
        public String teamName;
        public String lastMessage;
        public String response;
        public String userId;
        public String userMobile;
        public String createdOn;


        public OnlineItems(String id, String userId, String userMobile, String firstName, String name, String teamName, String appName, String appId, String path, String lastMessage,
                           String createdOn, boolean isOnline, int unreadCount, String response) {
            this.id = id;
            this.name = name;
            this.firstName = firstName;
            this.path = path;
            this.isOnline = isOnline;
            this.unreadCount = unreadCount;
            this.appName = appName;
            this.appId = appId;
            this.teamName = teamName;
            this.lastMessage = lastMessage;
            this.response = response;
            this.userId=userId;
            this.userMobile=userMobile;
            this.createdOn=createdOn;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OnlineItems && id.equals(((OnlineItems) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Holds the name and image views of one online-contact circle.
     */
    private class OnlineChatHolder extends RecyclerView.ViewHolder {


        private CircleImageView userImage;
        private TextView name;

        public OnlineChatHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.username);
            userImage = (CircleImageView) itemView.findViewById(R.id.userimage);
        }
    }


    /**
     * Sends a GET to C.BASE_URL plus ApiName.USER_ME_API formatted with C.APP_ID. A success status
     * saves the response as user info and passes it to C.setData; any status or a Volley error
     * still dismisses pd and continues with setSocketConnection.
     */
    private void makeUserRequest() {

        Log.e("USER_REQUEST", "USER_REQUEST");
        pd = C.getProgressDialog(MessageActivity.this);
        pd.setCancelable(true);

        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID), new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                // The status code is read from CustomJsonRequest.getStatusCode rather than from
                // the response object.
                if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                    new AppStore(MessageActivity.this).setData(ConstantValues.USER_INFO, response.toString());
                    C.setData(MessageActivity.this, response.toString());
                }
                setSocketConnection();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                setSocketConnection();
            }
        });
    }

    /**
     * Passes results straight to the superclass; nothing here reacts to the ChatActivity result
     * for request code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While searching, back closes the search exactly like the close-search arrow; otherwise it
     * leaves with the same rules as backToMessage plus the exit transition.
     */
    @Override
    public void onBackPressed() {

        if (isDoingSearch) {
            search.setText("");
            setMessageAdapter(lists);
            isDoingSearch = false;
            findViewById(R.id.onlineusers_view).setVisibility(View.VISIBLE);
            findViewById(R.id.recent).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= 21) {
                circleReveal(R.id.searchuserview, 1, true, false);
            } else {
                searchUserView.setVisibility(View.GONE);
            }
        } else {

            if (getIntent().getStringExtra(ConstantValues.TYPE) == null) {
                finish();
            } else {
                if (getIntent().getStringExtra(ConstantValues.TYPE).equals(ConstantValues.CHAT_NOTIFICATION)) {

                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
            }

            overridePendingTransition(0, R.anim.exit_to_right);
        }

    }

    /**
     * The non-cancelable dialog's only way out is Close, which calls backToMessage.
     */
    private void noPermission() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Message")
                .setCancelable(false)
                .setMessage(ConstantValues.PERMISSION_TITLE)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        backToMessage();
                    }
                }).show();
    }


    /**
     * Asks C.startSocket to connect when BService has no socket or a disconnected one, and clears
     * isNeedUpdateRecentRooms on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (BService.mChatSocket == null) {
            C.startSocket();

        } else {
            if (!BService.mChatSocket.connected()) {
                C.startSocket();
            }
        }
        isNeedUpdateRecentRooms = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters both callbacks and every socket listener so later events from the shared socket
     * and service do not reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BService.bindListener(null);
        AppPrivilege.bindPrevillageListener(null);
        offSockets();
    }

}
