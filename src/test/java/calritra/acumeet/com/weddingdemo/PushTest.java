/*
 * Robolectric tests feed push payloads to the logged-in app and check the notification each one
 * produces, its title wording, and the screen a tap on it opens. Further tests exercise the live
 * sockets held in BService's static fields. setUp cancels all notifications after login, so the
 * notifications a test inspects come from its own pushes. Small helpers build the like, comment
 * and chat payloads as JSON strings. Static fields on C, the open chat's user and the pending
 * shagun list, are set or read directly, so the order of steps within a test matters.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calritra.acumeet.com.weddingdemo.Activity.ChatActivity;
import calritra.acumeet.com.weddingdemo.Activity.EventDetailsActivity;
import calritra.acumeet.com.weddingdemo.Activity.GalleryItemActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.MessageActivity;
import calritra.acumeet.com.weddingdemo.Activity.NotificationActivity;
import calritra.acumeet.com.weddingdemo.Activity.RTMPurlPlayActivity;
import calritra.acumeet.com.weddingdemo.Activity.SinglePostActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.AnnounceMentDialog;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Service.ExitService;
import calritra.acumeet.com.weddingdemo.Service.GCMTokenRefreshListenerService;
import io.socket.client.Socket;
import weddingserver.EventApi;
import weddingserver.Store;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Post, room, album and event ids the payloads point at; intent extras are compared against
     * them.
     */
    private static final String RAHULS_POST = "5b4c6301f62b567832c9f901";
    private static final String RAHUL_PRIYA_ROOM = "5b4c5d01f62b567832c9fa01";
    private static final String RAHUL_NEHA_ROOM = "5b4c5d01f62b567832c9fa02";
    private static final String ALBUM = "5b4c5f01f62b567832c9f301";
    private static final String EVENT = "5b4c6101f62b567832c9f601";
    /**
     * User objects as JSON, in the shape a payload's userID field takes.
     */
    private static final String PRIYA = "{\"_id\":\"5b4c5c01f62b567832c9fd02\",\"firstName\":\"Priya\",\"lastName\":\"Verma\"}";
    private static final String ANANYA = "{\"_id\":\"5b4c5c01f62b567832c9fd06\",\"firstName\":\"Ananya\",\"lastName\":\"Iyer\"}";
    private static final String NEHA = "{\"_id\":\"5b4c5c01f62b567832c9fd04\",\"firstName\":\"Neha\",\"lastName\":\"Gupta\"}";

    private HomeActivity home;

    @Before
    public void setUp() {
        freshServer();
        home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // Clears what login may have posted so only this test's pushes are seen.
        notifications().cancelAll();
    }

    private static String title(Notification n) {
        // Reads the title the notification was built with from its extras.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String likeOrComment(String code, String user) throws Exception {
        // actionID.code picks the kind: the tests use "01" for a like and "02" for a comment;
        // message and text stay empty.
        return new JSONObject().put("actionID", new JSONObject().put("code", code)).put("postID", RAHULS_POST)
                .put("userID", new JSONObject(user)).put("message", "").put("text", "").toString();
    }

    @Test
    public void likeAndCommentPushesAreWordedPerPostAndOpenThePost() throws Exception {
        push(likeOrComment("01", PRIYA));
        assertEquals("Priya like your post", title(latest()));
        push(likeOrComment("01", ANANYA));
        // A second like on the same post replaces the notification, naming both users.
        assertEquals("Priya and Ananya like your post", title(latest()));
        push(likeOrComment("02", ANANYA));
        // A comment gets its own wording and does not list the likers.
        assertEquals("Ananya commented on your post", title(latest()));
        // Tapping opens the post named by the payload's postID, which then loads its description
        // from the server.
        SinglePostActivity post = tap(latest(), SinglePostActivity.class);
        assertEquals(RAHULS_POST, post.getIntent().getStringExtra(ConstantValues.POST_ID));
        waitFor(() -> text(post, R.id.postdescription).startsWith("So excited for the big day"));
    }

    @Test
    public void announcementOpensTheNotificationsScreenWithItsDialogAndIsHeldWhileThatScreenIsOpen() throws Exception {
        String announcement = new JSONObject().put("actionID", new JSONObject().put("code", "10")).put("postID", "a1")
                .put("message", "Mehndi moves to 5 pm").put("text", "Please be on time").toString();
        push(announcement);
        Notification n = latest();
        assertEquals("Mehndi moves to 5 pm", title(n));
        tap(n, NotificationActivity.class);
        // The NotificationActivity opened by the tap shows an AnnounceMentDialog holding the text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnnounceMentDialog);
        assertEquals("Please be on time", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detail)).getText().toString());
        notifications().cancelAll();
        push(announcement);
        // While that screen is still open, a repeat of the announcement posts nothing.
        assertNull(latest());
    }

    @Test
    public void likesAndCommentsAreCountedAmongTheirOwnPostsGuests() throws Exception {
        String vikram = "{\"_id\":\"5b4c5c01f62b567832c9fd05\",\"firstName\":\"Vikram\"}";
        String[] words = {"like your post", "commented on your post"};
        for (int i = 0; i < 2; i++) {
            // Iteration 0 sends likes with code "01", iteration 1 comments with "02".
            String code = "0" + (i + 1);
            // Neha has already reacted to two other posts
            push(new JSONObject(likeOrComment(code, NEHA)).put("postID", "p1").toString());
            push(new JSONObject(likeOrComment(code, NEHA)).put("postID", "p2").toString());
            push(likeOrComment(code, PRIYA));
            push(likeOrComment(code, ANANYA));
            // Each post's notification is tagged with the post id, with id 1 for likes and 2 for
            // comments; reactions to p1 and p2 are not counted here.
            assertEquals("Priya and Ananya " + words[i], title(shadowOf(notifications()).getNotification(RAHULS_POST, i + 1)));
            push(likeOrComment(code, NEHA));
            // A third user on this post: the title keeps the first name and counts the rest, 2
            // others.
            assertEquals("Priya and 2 others " + words[i], title(shadowOf(notifications()).getNotification(RAHULS_POST, i + 1)));
            push(likeOrComment(code, vikram));
            assertEquals("Priya and 3 others " + words[i], title(shadowOf(notifications()).getNotification(RAHULS_POST, i + 1)));
        }
    }

    @Test
    public void eachAnnouncementOpensItsOwnText() throws Exception {
        push(new JSONObject().put("actionID", new JSONObject().put("code", "10")).put("postID", "a1")
                .put("message", "Mehndi moves to 5 pm").put("text", "Please be on time").toString());
        Notification first = latest();
        push(new JSONObject().put("actionID", new JSONObject().put("code", "10")).put("postID", "a2")
                .put("message", "Sangeet at 8 pm").put("text", "Wear something bright").toString());
        // The first notification is tapped after the second was posted and still shows its own
        // text, so each announcement's tap carries its own data.
        tap(first, NotificationActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnnounceMentDialog);
        assertEquals("Please be on time", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detail)).getText().toString());
    }

    private static String chat(String room, String user, String text) throws Exception {
        // A chat payload: room id, sender object and message text.
        return new JSONObject().put("roomID", room).put("userID", new JSONObject(user)).put("text", text).toString();
    }

    @Test
    public void chatPushesCountMessagesAndChatsAndSkipTheOpenChat() throws Exception {
        push(chat(RAHUL_PRIYA_ROOM, PRIYA, "Hello!"));
        // A single message's title is the sender's full name, then the text.
        assertEquals("Priya Verma: Hello!", title(latest()));
        ChatActivity room = tap(latest(), ChatActivity.class);
        assertEquals(RAHUL_PRIYA_ROOM, room.getIntent().getStringExtra(ConstantValues.ID));
        // Cleared so the chat just opened does not hold back the pushes below.
        C.NOTIFICATION_userID = "";

        notifications().cancelAll();
        // Resets the stored message count and user list so the counting below starts from zero.
        new calritra.acumeet.com.weddingdemo.Model.AppStore(home).setInt(ConstantValues.NOTIFICATION_COUNT, 0);
        new calritra.acumeet.com.weddingdemo.Model.AppStore(home).clearDataByKey(ConstantValues.USER_ARRAY);
        push(chat(RAHUL_PRIYA_ROOM, PRIYA, "One"));
        push(chat(RAHUL_PRIYA_ROOM, PRIYA, "Two"));
        // Two messages from one chat give a count only.
        assertEquals("2 new messages", title(latest()));
        push(chat(RAHUL_NEHA_ROOM, NEHA, "Three"));
        // A third message from another room gives 3 messages from 2 chats.
        assertEquals("3 new messages from 2 chats", title(latest()));
        tap(latest(), MessageActivity.class);

        notifications().cancelAll();
        // With this field set to the sender's id, as an open chat with them would set it, the push
        // is skipped.
        C.NOTIFICATION_userID = "5b4c5c01f62b567832c9fd02";
        push(chat(RAHUL_PRIYA_ROOM, PRIYA, "You are reading this already"));
        assertNull(latest());
    }

    @Test
    public void liveStreamAlbumAndEventPushesOpenTheirScreens() throws Exception {
        JSONObject usage = new JSONObject().put("_id", "s1").put("startedBy", new JSONObject(PRIYA))
                .put("RMTPUrl", "rtmp://live.wowza.com/wedding").put("hostPort", 1935).put("streamName", "live");
        // A payload with streamTypeID.streamUsage is a live stream started by a guest.
        push(new JSONObject().put("streamTypeID", new JSONObject().put("streamUsage", usage)).toString());
        HomeActivity hub = tap(latest(), HomeActivity.class);
        // The hub opened by the tap starts the player straight away.
        Intent player = shadowOf(hub).getNextStartedActivity();
        assertEquals(RTMPurlPlayActivity.class.getName(), player.getComponent().getClassName());
        // The player URL is built from RMTPUrl, with hostPort inserted after the host and
        // streamName appended after the path.
        assertEquals("rtmp://live.wowza.com:1935/wedding/live", player.getStringExtra("url"));
        notifications().cancelAll();

        push(new JSONObject().put("albumTypeID", new JSONObject().put("_id", ALBUM).put("name", "Engagement")
                .put("message", "New photos in Engagement")).toString());
        GalleryItemActivity album = tap(latest(), GalleryItemActivity.class);
        // An album push opens that album by its id.
        assertEquals(ALBUM, album.getIntent().getStringExtra(ConstantValues.ID));
        notifications().cancelAll();

        // Builds the event as the server would send it to this guest, then adds the push message.
        JSONObject event = EventApi.eventFor(EVENT, WeddingServer.store().guestByMobile(Guests.VERIFIED_MOBILE).id);
        push(new JSONObject().put("eventTypeID", event.put("message", "Sangeet Night is on")).toString());
        EventDetailsActivity details = tap(latest(), EventDetailsActivity.class);
        // The details screen loads and shows the event's title.
        waitFor(() -> text(details, R.id.eventtitle).equals("Sangeet Night"));
    }

    @Test
    public void tokenRefreshBroadcastsTheNewToken() {
        Context app = RuntimeEnvironment.getApplication();
        final String[] token = new String[1];
        // The receiver records the token from the local broadcast; a one-element array lets the
        // inner class write it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                token[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("RegistrationSuccess"));
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setClass(app, GCMTokenRefreshListenerService.class);
        // Starts the refresh service with the instance-id action, then waits for the broadcast.
        Robolectric.buildService(GCMTokenRefreshListenerService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> token[0] != null);
    }

    /** Another guest's gift, shown here; then time for a second delivery of it, if one is on its way. */
    private static void priyaGiftsAShagun() throws Exception {
        call("POST", "/api/apps/" + Store.APP_ID + "/shagun", token(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD), "{\"text\":\"1\"}");
        waitForToast("Priya Verma gifted a shagun");
        // Waits past the first delivery so that a second one, if sent, lands before the caller
        // counts.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    @Test
    public void aShagunAfterTheConnectionCameBackIsTakenOnce() throws Exception {
        // The server socket must be up before it is dropped.
        waitFor(() -> BService.mServerSocket.connected());
        Socket socket = BService.mServerSocket;
        dropConnection(socket);
        // The same Socket object reconnects.
        waitFor(socket::connected);
        priyaGiftsAShagun();
        // One pending entry: the gift was taken once, not once per connection.
        assertEquals(1, C.PENDING_SHAGUN.size());
    }

    @Test
    public void aScreenOpenedWhileTheConnectionIsDownLeavesOneConnection() throws Exception {
        waitFor(() -> BService.mServerSocket.connected());
        dropConnection(BService.mServerSocket);
        // the event's screen opens while the socket is down, and starts it again
        push(new JSONObject().put("eventTypeID", EventApi.eventFor(EVENT, WeddingServer.store().guestByMobile(Guests.VERIFIED_MOBILE).id)).toString());
        tap(latest(), EventDetailsActivity.class);
        Thread.sleep(2000); // longer than socket.io waits before it reconnects
        waitFor(() -> BService.mServerSocket.connected());
        priyaGiftsAShagun();
        // Still one pending gift after the screen restarted the socket.
        assertEquals(1, C.PENDING_SHAGUN.size());
        // the screen listens on the socket in use
        assertEquals(1, BService.mServerSocket.listeners("event:update").size());
    }

    @Test
    public void removingTheTaskClosesBothSockets() {
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
        // Calls onTaskRemoved directly on a created ExitService.
        Robolectric.buildService(ExitService.class).create().get().onTaskRemoved(new Intent());
        // Both the server socket and the chat socket in BService must disconnect.
        waitFor(() -> !BService.mServerSocket.connected() && !BService.mChatSocket.connected());
    }
}
