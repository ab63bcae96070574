/*
 * Tests chat between two guests: the app under Robolectric is the first, and each Peer is a
 * socket.io client logged in over REST, standing in for a second phone. setUp resets the server
 * and the static caches and hooks in C, BService and AppPrivilege, since those outlive a single
 * test; tearDown closes every peer opened. Tests act on screens through the Harness helpers, read
 * list rows through each RecyclerView's layout manager, and check the server's stored messages,
 * read states and unread counts. Peers record what arrives as "event firstArgument" strings, which
 * tests poll with got.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import calritra.acumeet.com.weddingdemo.Activity.ChatActivity;
import calritra.acumeet.com.weddingdemo.Activity.ContactsRoomsActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.MessageActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import io.socket.client.IO;
import io.socket.client.Socket;
import weddingserver.Message;
import weddingserver.Room;
import weddingserver.Store;
import weddingserver.WeddingServer;

/** Chat between two guests: this app (the first guest) and a second client (socket.io, as another phone would). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Ids of records as held by the server's store; the tests match them against intent extras,
     * emitted room ids and store lookups.
     */
    private static final String PRIYA_ROOM = "5b4c5d01f62b567832c9fa01";
    private static final String NEHA_ROOM = "5b4c5d01f62b567832c9fa02";
    private static final String RAHUL = "5b4c5c01f62b567832c9fd01";
    private static final String BRIDES_TEAM = "5b4c5b2af62b567832c9fc81";

    /**
     * Every Peer made by peer() is added here so that tearDown can close its socket.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() {
        freshServer();
        // a new app process: no chat caches nor screen hooks from an earlier test
        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        C.TEAM_NAMES_RESPONSE = "";
        C.USER_WITH_CHAT_ROOM.clear();
        C.USER_WITH_TEAM.clear();
        // Clearing these static listeners keeps screens from an earlier test from receiving this
        // test's events.
        BService.bindListener(null);
        AppPrivilege.bindPrevillageListener(null);
    }

    @After
    public void tearDown() {
        for (Peer p : peers)
            p.socket.close();
    }

    /** The other guest's phone: logs in over REST and keeps the chat socket open, recording what arrives. */
    private Peer peer(String mobile, String password) throws Exception {
        // The token comes from a REST login and is passed in the socket query, as the app's own
        // chat socket would pass it.
        String token = token(mobile, password);
        IO.Options opts = new IO.Options();
        opts.path = "/socket.io-client";
        opts.query = "token=" + token;
        Peer p = new Peer(IO.socket(C.CHAT_SERVER_URL, opts));
        // Each record holds the event name, then a space, then the first argument's text, which is
        // the form that Peer.got searches.
        for (String event : new String[]{"receiveOMessage", "isTyping", "updateMessage", "updateMessages"})
            p.socket.on(event, args -> p.events.add(event + " " + args[0]));
        // as the app's BService does on the other phone: a received message is acknowledged as delivered
        p.socket.on("receiveOMessage", args -> p.socket.emit("receiveMessage", args[0]));
        p.socket.connect();
        peers.add(p);
        // Waits until the socket is connected so that the peer's first emit is not sent before the
        // server knows it.
        waitFor(p.socket::connected);
        return p;
    }

    private static class Peer {
        final Socket socket;
        /**
         * Copy-on-write, because socket listeners add to the list on the client's own thread while
         * got() reads it on the test thread.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        Peer(Socket socket) {
            this.socket = socket;
        }

        /**
         * Builds one JSON object from alternating key and value arguments, so it expects an even
         * count with a String at each even position.
         */
        void emit(String event, Object... keysAndValues) throws Exception {
            JSONObject data = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2)
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            socket.emit(event, data);
        }

        /**
         * The space after the event name keeps names that share a prefix apart: "updateMessage "
         * does not match a record of "updateMessages".
         */
        boolean got(String event, String part) {
            for (String e : events)
                if (e.startsWith(event + " ") && e.contains(part))
                    return true;
            return false;
        }
    }

    /** Logs the first guest in and opens the inbox from the hub's header, once the app has its teams. */
    private MessageActivity inbox(String mobile, String password) {
        HomeActivity home = login(mobile, password);
        // The inbox needs the connected chat socket and the team names before it can fill its
        // lists, so the header is clicked only once both are there.
        waitFor(() -> BService.mChatSocket.connected() && !C.TEAM_NAMES_RESPONSE.isEmpty());
        click(home, R.id.open_messages);
        return next(home, MessageActivity.class);
    }

    /**
     * Collects the views at each adapter position, and returns an empty list when no adapter is
     * set. A position the layout manager has not laid out comes back as null and is kept as is.
     */
    private static List<View> rows(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            rows.add(list.getLayoutManager().findViewByPosition(i));
        return rows;
    }

    private static List<String> names(Activity activity, int listId, int textId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, listId))
            names.add(at(row, textId));
        return names;
    }

    private static String at(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose text view equals the text, or null when none does; tests poll it
     * until a row appears.
     */
    private static View row(Activity activity, int listId, int textId, String text) {
        for (View row : rows(activity, listId))
            if (at(row, textId).equals(text))
                return row;
        return null;
    }

    /**
     * Copies the room's messages while holding the store's monitor, so callers get a snapshot
     * instead of the live list.
     */
    private static List<Message> messages(String roomId) {
        Store store = WeddingServer.store();
        synchronized (store) {
            return new ArrayList<>(store.room(roomId).messages);
        }
    }

    @Test
    public void inboxShowsWhoIsOnlineAndRecentChatsAndFiltersByName() throws Exception {
        Peer priya = peer(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // One other guest is online, and the first guest has two rooms with history.
        waitFor(() -> "ONLINE NOW (1)".equals(text(inbox, R.id.onlinecount)) && rows(inbox, R.id.message).size() == 2);
        assertEquals("Priya", at(rows(inbox, R.id.online_users).get(0), R.id.username));
        View neha = rows(inbox, R.id.message).get(0);
        assertEquals("Neha Gupta", at(neha, R.id.user_name));
        assertEquals("Rahul, can you share the venue location?", at(neha, R.id.lastmessage));
        // The time of the last message is shown as a date in the default time zone, so the
        // expected text is formatted the same way.
        assertEquals(new SimpleDateFormat("dd - MM - yyyy").format(Date.from(Instant.parse("2025-12-02T15:20:00Z"))),
                at(neha, R.id.messagetime));
        assertEquals("1", at(neha, R.id.count));
        assertEquals(View.GONE, neha.findViewById(R.id.isonline).getVisibility());
        View priyaRow = rows(inbox, R.id.message).get(1);
        assertEquals("Great, see you there!", at(priyaRow, R.id.lastmessage));
        assertEquals(View.GONE, priyaRow.findViewById(R.id.countview).getVisibility());
        assertEquals(View.VISIBLE, priyaRow.findViewById(R.id.isonline).getVisibility());

        // a message from Priya: her row gets it live, with the unread count
        priya.emit("sendData", "roomID", PRIYA_ROOM, "text", "See you at 7 :smile:", "uuid", "1");
        waitFor(() -> {
            View live = row(inbox, R.id.message, R.id.lastmessage, "See you at 7 \uD83D\uDE04");
            return live != null && "1".equals(at(live, R.id.count)) && "Priya Verma".equals(at(live, R.id.user_name));
        });

        click(inbox, R.id.user_search);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.searchuserview).getVisibility());
        type(inbox, R.id.searchuser, "ne");
        // Typing filters rows by name; "ne" leaves one row, and the back arrow restores both.
        assertEquals(List.of("Neha Gupta"), names(inbox, R.id.message, R.id.user_name));
        click(inbox, R.id.bacttomessage);
        assertEquals(2, rows(inbox, R.id.message).size());
    }

    @Test
    public void newConversationStartsFromAContactOfATeam() throws Exception {
        Peer ananya = peer(Guests.ANANYA_MOBILE, Guests.ANANYA_PASSWORD);
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // Clearing the cached teams makes the contacts screen request them itself.
        C.TEAM_NAMES_RESPONSE = ""; // as before the hub's team request answers: the contacts screen asks itself
        click(inbox, R.id.addmessage);
        ContactsRoomsActivity contacts = next(inbox, ContactsRoomsActivity.class);
        waitFor(() -> rows(contacts, R.id.message).size() == 4);
        assertEquals("Start new conversation", text(contacts, R.id.title));
        // All four contacts are listed in this order; the team tabs below narrow the list to one
        // side or the other, and the all tab brings it back.
        assertEquals(List.of("Ananya Iyer", "Neha Gupta", "Priya Verma", "Vikram Singh"), names(contacts, R.id.message, R.id.user_name));
        assertEquals(View.VISIBLE, rows(contacts, R.id.message).get(0).findViewById(R.id.isonline).getVisibility());
        assertEquals("Bride's Side", text(contacts, R.id.bride));
        assertEquals("Groom's Side", text(contacts, R.id.groom));
        click(contacts, R.id.brideteamclick);
        assertEquals(List.of("Ananya Iyer", "Neha Gupta", "Priya Verma"), names(contacts, R.id.message, R.id.user_name));
        click(contacts, R.id.groomteamclick);
        assertEquals(List.of("Vikram Singh"), names(contacts, R.id.message, R.id.user_name));
        click(contacts, R.id.alltemclick);
        click(contacts, R.id.search);
        type(contacts, R.id.searchuser, "ana");
        assertEquals(List.of("Ananya Iyer"), names(contacts, R.id.message, R.id.user_name));

        rows(contacts, R.id.message).get(0).performClick();
        ChatActivity chat = next(contacts, ChatActivity.class);
        assertEquals("Ananya Iyer", text(chat, R.id.title));
        waitFor(() -> "Online".equals(text(chat, R.id.typingtext)) && ((RecyclerView) chat.findViewById(R.id.chatlist)).getAdapter() != null);
        // A new room has no messages yet, so the list is empty.
        assertEquals(0, rows(chat, R.id.chatlist).size());
        input(chat).setText("Hello Ananya");
        click(chat, R.id.send);
        // The sent text appears in the list and the input is cleared at once, before the server
        // answers.
        assertEquals(List.of("Hello Ananya"), names(chat, R.id.chatlist, R.id.message));
        assertEquals("", input(chat).getText().toString());
        waitFor(() -> ananya.got("receiveOMessage", "Hello Ananya"));
        String room = chat.getIntent().getStringExtra(ConstantValues.ID);
        assertEquals("Hello Ananya", messages(room).get(0).text);
        // The server stored the message as sent by the guest with id RAHUL, the first guest.
        assertEquals(RAHUL, messages(room).get(0).senderId);
    }

    @Test
    public void theOtherGuestsFirstMessageOfANewRoomShows() throws Exception {
        Peer ananya = peer(Guests.ANANYA_MOBILE, Guests.ANANYA_PASSWORD);
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        click(inbox, R.id.addmessage);
        ContactsRoomsActivity contacts = next(inbox, ContactsRoomsActivity.class);
        waitFor(() -> row(contacts, R.id.message, R.id.user_name, "Ananya Iyer") != null);
        row(contacts, R.id.message, R.id.user_name, "Ananya Iyer").performClick();
        ChatActivity chat = next(contacts, ChatActivity.class);
        waitFor(() -> ((RecyclerView) chat.findViewById(R.id.chatlist)).getAdapter() != null);
        // The peer posts to the room id carried in the chat's intent, which the server created for
        // this new conversation.
        ananya.emit("sendData", "roomID", chat.getIntent().getStringExtra(ConstantValues.ID), "text", "Hi Rahul", "uuid", "1");
        waitFor(() -> names(chat, R.id.chatlist, R.id.message).equals(List.of("Hi Rahul")));
    }

    @Test
    public void chatPagesSendsLiveWithTypingTicksAndPresence() throws Exception {
        Peer priya = peer(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
        for (int i = 1; i <= 55; i++)
            priya.emit("sendData", "roomID", PRIYA_ROOM, "text", "m" + i, "uuid", "" + i);
        // The room holds three earlier messages, so 55 more make 58.
        waitFor(() -> messages(PRIYA_ROOM).size() == 58);
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> row(inbox, R.id.message, R.id.user_name, "Priya Verma") != null);
        row(inbox, R.id.message, R.id.user_name, "Priya Verma").performClick();
        ChatActivity chat = next(inbox, ChatActivity.class);
        assertEquals("Priya Verma", text(chat, R.id.title));
        // The first page holds 50 of the 58 messages, newest first, so position 0 is "m55" and
        // position 49 is "m6". canScrollVertically(-1) shows that older rows lie above.
        waitFor(() -> rows(chat, R.id.chatlist).size() == 50 && chat.findViewById(R.id.chatlist).canScrollVertically(-1));
        assertEquals("m55", at(rows(chat, R.id.chatlist).get(0), R.id.message));
        assertEquals("m6", at(rows(chat, R.id.chatlist).get(49), R.id.message));
        // opening the room read Priya's messages
        waitFor(() -> priya.got("updateMessages", "m55"));
        // Index 57 is the newest message; opening the room marked it read on the server.
        assertEquals(Message.READ, messages(PRIYA_ROOM).get(57).read);

        // scrolling up to the oldest loads the page before; the page reaches the shown list on the main thread only
        List<Runnable> background = new CopyOnWriteArrayList<>();
        // The task is captured instead of run, so the test can run its background part on a thread
        // of its own.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((ViewGroup) chat.findViewById(R.id.chatlist)).getChildAt(0).scrollTo(0, 0);
        waitFor(() -> !background.isEmpty());
        // Resets the executor so that later tasks run as normal.
        ShadowPausedAsyncTask.overrideExecutor(null);
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join();
        // After the worker finishes, the adapter still holds 50 items: the loaded page is only
        // handed to the list on the main thread.
        assertEquals(50, ((RecyclerView) chat.findViewById(R.id.chatlist)).getAdapter().getItemCount());
        // Once the main thread has run, all 58 messages are listed, and the oldest earlier message
        // is at position 57.
        waitFor(() -> rows(chat, R.id.chatlist).size() == 58);
        assertEquals("Hi Rahul! Are you coming for the sangeet?", at(rows(chat, R.id.chatlist).get(57), R.id.message));

        waitFor(() -> "Online".equals(text(chat, R.id.typingtext)));
        priya.emit("isTyping", "roomID", PRIYA_ROOM);
        waitFor(() -> "Typing...".equals(text(chat, R.id.typingtext)));
        input(chat).setText("Hi Priya");
        // Typing in the input sends the typing event for this room to the other guest.
        waitFor(() -> priya.got("isTyping", PRIYA_ROOM));

        click(chat, R.id.send);
        View sent = rows(chat, R.id.chatlist).get(0);
        assertEquals("Hi Priya", at(sent, R.id.message));
        waitFor(() -> priya.got("receiveOMessage", "Hi Priya"));
        waitFor(() -> rows(chat, R.id.chatlist).get(0).findViewById(R.id.tick) != null
                && tick(rows(chat, R.id.chatlist).get(0)) == R.drawable.doubletick);
        ImageView tick = rows(chat, R.id.chatlist).get(0).findViewById(R.id.tick);
        assertNull(tick.getColorFilter());
        // Index 58 is the message just sent; the peer marking it read tints the tick.
        priya.emit("readMessage", "_id", messages(PRIYA_ROOM).get(58).id);
        waitFor(() -> ((ImageView) rows(chat, R.id.chatlist).get(0).findViewById(R.id.tick)).getColorFilter() != null);
        assertEquals(R.drawable.doubletick, tick(rows(chat, R.id.chatlist).get(0)));

        priya.emit("sendData", "roomID", PRIYA_ROOM, "text", "Yes?", "uuid", "99");
        waitFor(() -> "Yes?".equals(at(rows(chat, R.id.chatlist).get(0), R.id.message)));
        // A message that arrives while its room is open is marked read at once, here at index 59.
        waitFor(() -> messages(PRIYA_ROOM).get(59).read == Message.READ);

        priya.socket.close();
        waitFor(() -> "Offline".equals(text(chat, R.id.typingtext)));
        click(chat, R.id.send);
        // With the input empty, send is refused with a toast and nothing reaches the server, which
        // still holds 60 messages.
        assertEquals("please enter message", lastToast());
        assertEquals(60, messages(PRIYA_ROOM).size());
    }

    /** The chat's input (the rows have a "message" view too). */
    private static TextView input(ChatActivity chat) {
        // The lookup is limited to the edit view, since a plain findViewById on R.id.message could
        // return a list row instead.
        return (TextView) chat.findViewById(R.id.editview).findViewById(R.id.message);
    }

    private static int tick(View row) {
        // Compares drawables by the resource id they were created from, since an ImageView does
        // not expose that itself.
        return shadowOf(((ImageView) row.findViewById(R.id.tick)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileCardShowsTheGuestZoomsTheImageAndOpensTheChat() {
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> row(inbox, R.id.message, R.id.user_name, "Priya Verma") != null);
        row(inbox, R.id.message, R.id.user_name, "Priya Verma").findViewById(R.id.userimage).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Priya Verma", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals(Guests.SECOND_MOBILE, ((TextView) card.findViewById(R.id.mobilenumber)).getText().toString());
        assertEquals("Bride's Side", ((TextView) card.findViewById(R.id.teamname)).getText().toString());
        card.findViewById(R.id.userimage).performClick();
        ImageZoomActivity zoom = next(inbox, ImageZoomActivity.class);
        // The zoom screen receives the image path; only its end is checked, because the host part
        // comes from the server's address.
        assertTrue(zoom.getIntent().getStringExtra(ConstantValues.PATH).endsWith("/media/priya.png"));

        card.findViewById(R.id.chat).performClick();
        // The card's chat button closes the card and then opens the guest's room.
        assertFalse(card.isShowing());
        ChatActivity chat = next(inbox, ChatActivity.class);
        assertEquals(PRIYA_ROOM, chat.getIntent().getStringExtra(ConstantValues.ID));
        assertEquals("Priya Verma", text(chat, R.id.title));
        waitFor(() -> rows(chat, R.id.chatlist).size() == 3);
    }

    @Test
    public void teamChoiceMovesTheGuestAndTheHubShowsTheNewTeam() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        assertEquals("Groom's Side", text(home, R.id.select_team));
        waitFor(() -> BService.mServerSocket.connected() && !C.TEAM_NAMES_RESPONSE.isEmpty());
        click(home, R.id.select_team);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Select Team", ((TextView) chooser.findViewById(R.id.more)).getText().toString());
        RecyclerView teams = (RecyclerView) chooser.findViewById(R.id.chooser);
        assertEquals("Bride's Side", at(teams.getLayoutManager().findViewByPosition(0), R.id.item));
        assertEquals("Groom's Side", at(teams.getLayoutManager().findViewByPosition(1), R.id.item));
        teams.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> !chooser.isShowing());
        assertEquals("Bride's Side", text(home, R.id.select_team));
        // The choice is saved on the server: the guest's record now points to BRIDES_TEAM.
        assertEquals(BRIDES_TEAM, WeddingServer.store().guest(RAHUL).teamId);
    }

    @Test
    public void aGuestWithoutTheChatPrivilegeCannotOpenTheInbox() {
        HomeActivity home = login(Guests.NO_CHAT_MOBILE, Guests.NO_CHAT_PASSWORD);
        click(home, R.id.open_messages);
        MessageActivity inbox = next(home, MessageActivity.class);
        // Without the chat privilege the inbox closes itself before it sets up its list.
        assertTrue(inbox.isFinishing());
        assertNull(((RecyclerView) inbox.findViewById(R.id.message)).getAdapter());
    }

    @Test
    public void aGuestComingOnlineAfterTheChatReconnectedRefreshesTheRoomsOnce() throws Exception {
        login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> BService.mChatSocket.connected() && !C.ALL_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty());
        Socket socket = BService.mChatSocket;
        dropConnection(socket);
        waitFor(() -> socket.connected() && !C.ALL_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty());
        AtomicInteger roomLists = new AtomicInteger();
        // This listener counts each room list the server sends after the reconnection.
        socket.on("getAllRooms", args -> roomLists.incrementAndGet());
        peer(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD); // Priya comes online: the app asks for its rooms again
        waitFor(() -> roomLists.get() > 0);
        // The pause gives any duplicate request time to arrive. Exactly one room list shows that
        // the reconnect left a single listener for the peer coming online.
        Thread.sleep(300);
        assertEquals(1, roomLists.get());
    }

    @Test
    public void onlyTheOpenRoomIsReadOthersAreDeliveredUntilOpened() throws Exception {
        Peer neha = peer(Guests.LIMITED_MOBILE, Guests.LIMITED_PASSWORD);
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> row(inbox, R.id.message, R.id.user_name, "Priya Verma") != null);
        row(inbox, R.id.message, R.id.user_name, "Priya Verma").performClick();
        ChatActivity priyaChat = next(inbox, ChatActivity.class);
        waitFor(() -> rows(priyaChat, R.id.chatlist).size() == 3);

        // A message for a room other than the open one is only marked delivered, and the open chat
        // still shows its three rows.
        neha.emit("sendData", "roomID", NEHA_ROOM, "text", "Hello?", "uuid", "7");
        waitFor(() -> neha.got("updateMessage", "Hello?"));
        assertEquals(Message.DELIVERED, messages(NEHA_ROOM).get(1).read);
        assertEquals(3, rows(priyaChat, R.id.chatlist).size());
        Room room = WeddingServer.store().room(NEHA_ROOM);
        // Two unread for this guest: one unread message from before, plus the new one.
        assertEquals(2, room.unreadFor(RAHUL));

        click(priyaChat, R.id.bactto);
        assertTrue(priyaChat.isFinishing());
        waitFor(() -> row(inbox, R.id.message, R.id.lastmessage, "Hello?") != null
                && "2".equals(at(row(inbox, R.id.message, R.id.lastmessage, "Hello?"), R.id.count)));
        View nehaRow = row(inbox, R.id.message, R.id.lastmessage, "Hello?");
        nehaRow.performClick();
        // Clicking the row hides its unread count right away, before the chat screen opens.
        assertEquals(View.GONE, nehaRow.findViewById(R.id.countview).getVisibility());
        ChatActivity nehaChat = next(inbox, ChatActivity.class);
        waitFor(() -> rows(nehaChat, R.id.chatlist).size() == 2 && neha.got("updateMessages", "Hello?"));
        // Opening the room marks both messages read, so the unread count drops to 0.
        assertEquals(0, room.unreadFor(RAHUL));
    }

    /** How many listeners each chat event has on the app's chat socket. */
    private static Map<String, Integer> chatListeners() {
        // A TreeMap keeps the events sorted, so a failed comparison shows the two maps in the same
        // order.
        Map<String, Integer> counts = new TreeMap<>();
        for (String event : new String[]{"getAllRooms", "getRecentRooms", "receiveOMessage", "receiveMMessage", "updateRoom",
                "upsertUser", "getRoomData", "updateMessage", "updateMessages", "isTyping", "isUserOnline"})
            counts.put(event, BService.mChatSocket.listeners(event).size());
        return counts;
    }

    /** The guest leaves the screen by its back arrow: the host brings back the one below and destroys it. */
    private static void back(Activity screen, Activity below) {
        click(screen, R.id.bactto);
        assertTrue(screen.isFinishing());
        controller(screen).pause();
        controller(below).restart().resume();
        controller(screen).stop().destroy();
    }

    /** Opens Priya's chat from her row of the inbox. */
    private static ChatActivity priyasChat(MessageActivity inbox) {
        waitFor(() -> row(inbox, R.id.message, R.id.user_name, "Priya Verma") != null);
        row(inbox, R.id.message, R.id.user_name, "Priya Verma").performClick();
        return next(inbox, ChatActivity.class);
    }

    /** Logs in and waits for the chat socket and the rooms the app keeps. */
    private static HomeActivity loggedIn() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> BService.mChatSocket.connected() && !C.TEAM_NAMES_RESPONSE.isEmpty()
                && !C.ALL_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty() && !C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty());
        return home;
    }

    @Test
    public void closedChatScreensLeaveNoListenersOnTheChatSocket() {
        HomeActivity home = loggedIn();
        Map<String, Integer> before = chatListeners();
        // as after the chat socket reconnected: each screen asks for its rooms
        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        click(home, R.id.open_messages);
        MessageActivity inbox = next(home, MessageActivity.class);
        waitFor(() -> rows(inbox, R.id.message).size() == 2);
        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
        click(inbox, R.id.addmessage);
        ContactsRoomsActivity contacts = next(inbox, ContactsRoomsActivity.class);
        waitFor(() -> row(contacts, R.id.message, R.id.user_name, "Priya Verma") != null);
        row(contacts, R.id.message, R.id.user_name, "Priya Verma").performClick();
        ChatActivity chat = next(contacts, ChatActivity.class);
        waitFor(() -> rows(chat, R.id.chatlist).size() == 3);
        back(chat, contacts);
        back(contacts, inbox);
        back(inbox, home);
        // Every listener added by the three screens has been removed again, event by event.
        assertEquals(before, chatListeners());
    }

    @Test
    public void typingOrSendingBeforeTheChatIsSetUpKeepsTheText() {
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) inbox.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network, the chat screen shows its failed-connection view rather than setting
        // up.
        shadowOf(cm).setActiveNetworkInfo(null);
        ChatActivity chat = priyasChat(inbox);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.failed_connection).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(chat, R.id.retry);
        // Retrying and then cancelling its dialog leaves the chat unset; sending must then keep
        // the text, and the server still holds 3 messages.
        ShadowDialog.getLatestDialog().cancel();
        input(chat).setText("Hi Priya");
        click(chat, R.id.send);
        assertEquals("Hi Priya", input(chat).getText().toString());
        assertEquals(3, messages(PRIYA_ROOM).size());
    }

    @Test
    public void aMessageReachingTheChatInTheBackgroundIsReadWhenTheChatIsBack() throws Exception {
        Peer priya = peer(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
        ChatActivity chat = priyasChat(inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD));
        waitFor(() -> rows(chat, R.id.chatlist).size() == 3);
        // Paused and stopped, as when another app comes to the front, the chat still adds the new
        // message to its list.
        controller(chat).pause().stop(); // the guest switches to another app
        priya.emit("sendData", "roomID", PRIYA_ROOM, "text", "Still there?", "uuid", "8");
        waitFor(() -> rows(chat, R.id.chatlist).size() == 4);
        priya.emit("sendData", "roomID", PRIYA_ROOM, "text", "Hello?", "uuid", "9");
        // delivered: the app has by then told the server all it had to say of the first
        waitFor(() -> priya.got("updateMessage", "Hello?"));
        // Index 3 is the first background message: delivered, not read, while the screen is
        // stopped.
        assertEquals(Message.DELIVERED, messages(PRIYA_ROOM).get(3).read);
        controller(chat).restart().resume();
        // Resuming the chat marks both background messages read.
        waitFor(() -> messages(PRIYA_ROOM).get(3).read == Message.READ && messages(PRIYA_ROOM).get(4).read == Message.READ);
    }

    @Test
    public void aGuestGoingOfflineIsNotListedOnline() throws Exception {
        HomeActivity home = loggedIn();
        // Kept so that the inbox can later be made to open with the room list from before the peer
        // came online.
        String rooms = C.ALL_ROOMS_CHAT_SOCKET_RESPONSE;
        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        Peer priya = peer(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
        waitFor(() -> !C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty()); // the app's rooms after Priya came online
        C.ALL_ROOMS_CHAT_SOCKET_RESPONSE = rooms; // as when the inbox opens before they arrive
        click(home, R.id.open_messages);
        MessageActivity inbox = next(home, MessageActivity.class);
        waitFor(() -> rows(inbox, R.id.message).size() == 2);
        // Even when the inbox opens with the older room list, the online count is not shown.
        assertEquals(View.GONE, inbox.findViewById(R.id.onlinecount).getVisibility());
        C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";
        priya.socket.close();
        waitFor(() -> !C.ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE.isEmpty()); // the app's rooms after Priya left
        // Runs the main thread's pending work so that updates from the newest room list reach the
        // views before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, inbox.findViewById(R.id.onlinecount).getVisibility());
        assertEquals(0, rows(inbox, R.id.online_users).size());
    }

    @Test
    public void chatsDeletedOnTheServerLeaveNoRowsInTheInbox() {
        MessageActivity inbox = inbox(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> rows(inbox, R.id.message).size() == 2);
        Store store = WeddingServer.store();
        // Emptying the rooms' message lists under the store's monitor, so no server thread changes
        // them at the same moment.
        synchronized (store) { // the operators delete the guest's chats
            store.room(PRIYA_ROOM).messages.clear();
            store.room(NEHA_ROOM).messages.clear();
        }
        ChatActivity chat = priyasChat(inbox);
        // Opening the chat made the app request its recent rooms, and rooms without messages no
        // longer appear in the inbox.
        waitFor(() -> rows(inbox, R.id.message).isEmpty()); // the recent rooms the opened chat asked for
        back(chat, inbox);
        // After returning to the inbox, the list shows no row at all.
        assertNull(((RecyclerView) inbox.findViewById(R.id.message)).getLayoutManager().findViewByPosition(0));
    }
}
