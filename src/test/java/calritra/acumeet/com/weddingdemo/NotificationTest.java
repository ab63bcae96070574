package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calritra.acumeet.com.weddingdemo.Activity.CommentsActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.NotificationActivity;
import calritra.acumeet.com.weddingdemo.Activity.SinglePostActivity;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.AnnounceMentDialog;
import calritra.acumeet.com.weddingdemo.like.LikeButton;
import weddingserver.Store;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The user id of the logged-in SECOND guest, as the readBy check in the announcement test
     * shows.
     */
    static final String PRIYA = "5b4c5c01f62b567832c9fd02";
    static final String RAHUL = "5b4c5c01f62b567832c9fd01";
    static final String MEHENDI_POST = "5b4c6301f62b567832c9f902";
    static final String TEXT_POST = "5b4c6301f62b567832c9f907";
    static final String WELCOME = "5b4c6401f62b567832c9fc11";
    /**
     * Request count key for the list call; the test that seeds 11 rows sees two such calls per
     * load.
     */
    static final String LIST_PATH = "/api/apps/" + Store.APP_ID + "/notifications";
    static final String READ_PATH = "/api/notifications/";

    HomeActivity home;

    @Before
    public void setUp() {
        freshServer();
        // Every test starts from the hub of this guest.
        home = login(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
    }

    @Test
    public void listShowsAnnouncementsAndPostNotificationsNewestFirstPagesAndRefreshes() throws Exception {
        // three older likes of Priya's post: 11 notifications, more than a page
        for (int i = 1; i <= 3; i++)
            WeddingServer.store().collection("notifications").put(new JSONObject().put("_id", "n" + i)
                    .put("userID", PRIYA).put("postID", MEHENDI_POST).put("byUser", RAHUL).put("action", "like")
                    .put("isRead", true).put("createdOn", "2025-10-0" + i + "T09:00:00.000Z"));
        NotificationActivity screen = open();
        // 8 seeded rows plus the 3 added ones.
        waitFor(() -> rows(screen) == 11);
        // Two list calls for 11 rows: the first page doesn't hold them all, so the list fetched
        // the next one itself.
        assertEquals(2, WeddingServer.requestCount(LIST_PATH));
        assertEquals("Notifications", text(screen, R.id.title));
        // not_item is the empty-list text, hidden while there are rows.
        assertEquals(View.GONE, screen.findViewById(R.id.not_item).getVisibility());
        // the newest first: the read announcement, then the likes and comments of the others, then the old ones
        assertEquals("Sangeet starts at 7 PM", message(screen, 0));
        assertEquals("Please be seated by 6:45 PM at The Leela Palace ballroom.", textIn(row(screen, 0), R.id.description));
        assertEquals("Vikram Singh liked your Post", message(screen, 1));
        assertEquals("Neha Gupta commented on your Post", message(screen, 3));
        assertEquals("Rahul Sharma liked your Post", message(screen, 6));
        assertEquals("Welcome to Arjun & Meera's wedding app", message(screen, 7));
        assertEquals("Rahul Sharma liked your Post", message(screen, 10));
        // A post notification shows the post's picture, while an announcement row hides it.
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.postimg).getVisibility());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.postimg).getVisibility());
        // Row 0 is a read announcement and row 10 was added with isRead true, so neither is
        // tinted; rows 1 and 7 are unread.
        assertFalse(tinted(screen, 0));
        assertTrue(tinted(screen, 1));
        assertTrue(tinted(screen, 7));
        assertFalse(tinted(screen, 10));

        // read elsewhere: pulling down shows it from the first page again
        for (JSONObject n : records("notifications"))
            n.put("isRead", true);
        PeopleStoryShagunTest.pull(screen.findViewById(R.id.swipeRefreshLayout));
        // The count goes from 2 to 4: the refresh reloads the first page and then the second
        // again.
        waitFor(() -> rows(screen) == 11 && !tinted(screen, 1) && WeddingServer.requestCount(LIST_PATH) == 4);
        // Row 7 is an announcement, kept in a separate collection the loop above didn't touch, so
        // it stays unread.
        assertTrue(tinted(screen, 7));
    }

    @Test
    public void aPostNotificationIsMarkedReadAndOpensItsPost() throws Exception {
        NotificationActivity screen = open();
        // The eight rows the seed data holds for this guest.
        waitFor(() -> rows(screen) == 8);
        row(screen, 1).performClick();
        SinglePostActivity post = next(screen, SinglePostActivity.class);
        // The row's intent carries both the post id and the action that made the notification.
        assertEquals(MEHENDI_POST, post.getIntent().getStringExtra(ConstantValues.POST_ID));
        assertEquals("like", post.getIntent().getStringExtra(ConstantValues.ACTION_NAME));
        // shown as its feed row: author, text, picture, likes and comments
        waitFor(() -> post.findViewById(R.id.post).getVisibility() == View.VISIBLE);
        assertEquals("Priya Verma", text(post, R.id.username));
        assertEquals("Mehendi time!", text(post, R.id.postdescription));
        assertEquals(View.VISIBLE, post.findViewById(R.id.eventimg).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.video_on).getVisibility());
        assertEquals("+1", text(post, R.id.likecount));
        assertEquals(View.VISIBLE, post.findViewById(R.id.tlike).getVisibility());
        assertEquals("2 Comments", text(post, R.id.commentscount));
        // Row 1's notification is the like by this guest id; the click must have set isRead on it
        // in the store.
        String id = notificationBy("5b4c5c01f62b567832c9fd05").getString("_id");
        assertTrue(WeddingServer.store().record("notifications", id).getBoolean("isRead"));
        // notification:update takes the tint off; a read one opens without asking the server again
        waitFor(() -> !tinted(screen, 1));
        row(screen, 1).performClick();
        // The second click starts SinglePostActivity at once, and the read path is still counted
        // only once.
        assertEquals(SinglePostActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, WeddingServer.requestCount(READ_PATH));
    }

    @Test
    public void anAnnouncementIsMarkedReadAndShownInADialogThatOkCloses() throws Exception {
        NotificationActivity screen = open();
        waitFor(() -> rows(screen) == 8);
        row(screen, 7).performClick();
        // null accepts any showing announcement dialog.
        Dialog dialog = waitForDialog(null);
        assertEquals("Welcome to Arjun & Meera's wedding app", textIn(dialog.getWindow().getDecorView(), R.id.announcement));
        assertEquals("Find the schedule, the gallery and chat with the other guests here.", textIn(dialog.getWindow().getDecorView(), R.id.detail));
        // Reading an announcement adds the reader's id to its readBy array instead of setting
        // isRead.
        JSONArray readBy = WeddingServer.store().record("announcements", WELCOME).getJSONArray("readBy");
        assertEquals(PRIYA, readBy.getString(0));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> !tinted(screen, 7));
        // a read announcement opens at once
        row(screen, 0).performClick();
        // Passing the first dialog makes the wait ignore it, so only a newly shown dialog counts.
        Dialog second = waitForDialog(dialog);
        assertEquals("Sangeet starts at 7 PM", textIn(second.getWindow().getDecorView(), R.id.announcement));
        // Still one read call: row 0 was already read, so it opened without asking the server.
        assertEquals(1, WeddingServer.requestCount(READ_PATH));
    }

    @Test
    public void anotherGuestsLikeOrCommentOnTheGuestsPostAppearsAtTheTopAtOnce() throws Exception {
        NotificationActivity screen = open();
        waitFor(() -> rows(screen) == 8);
        // Token of the VERIFIED guest, whose user id is RAHUL, used for REST calls as that guest's
        // phone.
        String rahul = token(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        call("POST", "/api/posts/" + MEHENDI_POST + "/apps/" + Store.APP_ID + "/comments", rahul, "{\"message\":\"Gorgeous\"}");
        // The server sends the new notification over the socket, so the list grows from 8 to 9
        // with no refresh.
        waitFor(() -> rows(screen) == 9);
        assertEquals("Rahul Sharma commented on your Post", message(screen, 0));
        assertTrue(tinted(screen, 0));
        // a like given before, and the guest's own comment, notify no one
        call("POST", "/api/posts/" + MEHENDI_POST + "/users/" + RAHUL + "/like", rahul, "");
        String priya = token(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD);
        call("POST", "/api/posts/" + MEHENDI_POST + "/apps/" + Store.APP_ID + "/comments", priya, "{\"message\":\"Thanks!\"}");
        call("POST", "/api/posts/" + TEXT_POST + "/users/" + RAHUL + "/like", rahul, "");
        // Only the like on TEXT_POST adds a row, taking the list to 10.
        waitFor(() -> rows(screen) == 10);
        assertEquals("Rahul Sharma liked your Post", message(screen, 0));
        // TEXT_POST has no picture, so its row hides postimg.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.postimg).getVisibility());
        // The 6 seeded notifications for PRIYA plus the comment and the TEXT_POST like make 8.
        assertEquals(8, priyasNotifications());
    }

    @Test
    public void theSinglePostLikesAsAFeedRowDoesAndOpensItsComments() throws Exception {
        NotificationActivity screen = open();
        waitFor(() -> rows(screen) == 8);
        // Row 6 is a like notification on MEHENDI_POST.
        row(screen, 6).performClick();
        SinglePostActivity post = next(screen, SinglePostActivity.class);
        waitFor(() -> post.findViewById(R.id.post).getVisibility() == View.VISIBLE);
        // Priya likes her own post: the server holds it, the row counts again, no notification is made
        click(post, R.id.likesrc);
        // The count goes from the +1 shown on opening to +2.
        waitFor(() -> text(post, R.id.likecount).equals("+2"));
        assertTrue(((LikeButton) post.findViewById(R.id.likesrc)).isLiked());
        assertEquals(1, records("likes").stream().filter(l -> l.optString("userID").equals(PRIYA)
                && l.optString("postID").equals(MEHENDI_POST)).count());
        // Still the 6 seeded ones, since a like of one's own post adds none.
        assertEquals(6, priyasNotifications());
        click(post, R.id.comments);
        Intent comments = shadowOf(post).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(MEHENDI_POST, comments.getStringExtra(ConstantValues.POST_ID));
        // The post has comments (2 Comments was shown when it opened), so IS_EMPTY is false.
        assertFalse(comments.getBooleanExtra(ConstantValues.IS_EMPTY, true));
    }

    @Test
    public void withNothingToShowTheEmptyTextShowsAndWithoutNetworkRetryLoads() throws Exception {
        clearServersLists();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before retrying.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen shows failed_connection and makes no list call.
        shadowOf(cm).setActiveNetworkInfo(null);
        NotificationActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.failed_connection).getVisibility());
        assertEquals(0, WeddingServer.requestCount(LIST_PATH));
        shadowOf(cm).setActiveNetworkInfo(network);
        click(screen, R.id.retry);
        waitFor(() -> screen.findViewById(R.id.not_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.failed_connection).getVisibility());
        // rows returns 0 for an empty adapter as well as for none at all.
        assertEquals(0, rows(screen));
    }

    @Test
    public void aNotificationOrAPostGoneFromTheServerToastsItsMessage() throws Exception {
        NotificationActivity screen = open();
        waitFor(() -> rows(screen) == 8);
        // Without userID, the read request for row 1 ends in the toast below; nothing opens and
        // the row stays tinted.
        notificationBy("5b4c5c01f62b567832c9fd05").remove("userID");
        row(screen, 1).performClick();
        waitForToast("Notification not found");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(tinted(screen, 1));

        // An inactive post still lets row 2 open SinglePostActivity, but the post fetch then fails
        // and the post view stays hidden.
        WeddingServer.store().record("posts", MEHENDI_POST).put("status", "INACTIVE");
        row(screen, 2).performClick();
        SinglePostActivity gone = next(screen, SinglePostActivity.class);
        waitForToast("Post not found");
        assertEquals(View.GONE, gone.findViewById(R.id.post).getVisibility());
    }

    @Test
    public void anAnnouncementsPushShowsItsDialogOnceAndARefreshFindingNothingEmptiesTheList() throws Exception {
        String me = "/api/apps/" + Store.APP_ID + "/users/me";
        // Baseline count for users/me, compared at the end of the test.
        int users = WeddingServer.requestCount(me);
        push(new JSONObject().put("actionID", new JSONObject().put("code", "10")).put("postID", "a1")
                .put("message", "Mehndi moves to 5 pm").put("text", "Please be on time").toString());
        // The tap opens NotificationActivity with the push's intent, which shows the push's text
        // in a dialog.
        NotificationActivity screen = tap(latest(), NotificationActivity.class);
        Dialog dialog = waitForDialog(null);
        assertEquals("Please be on time", textIn(dialog.getWindow().getDecorView(), R.id.detail));
        dialog.findViewById(R.id.ok).performClick();
        // The check on row 7 waits until the last row is laid out, not only counted.
        waitFor(() -> rows(screen) == 8 && row(screen, 7) != null);
        // everything was taken off the server: pulling down empties the list, and asks for no dialog again
        clearServersLists();
        PeopleStoryShagunTest.pull(screen.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> screen.findViewById(R.id.not_item).getVisibility() == View.VISIBLE);
        // Waits another 500 ms so that a late dialog or request would surface before the checks
        // below.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(row(screen, 0));
        // The same dialog object means the refresh showed no new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Exactly one users/me request was made during this test.
        assertEquals(users + 1, WeddingServer.requestCount(me));
    }

    // the server holds no announcement and no notification
    static void clearServersLists() {
        // Removes index 0 until the array is empty, editing the store's own arrays in place.
        for (String collection : new String[]{"announcements", "notifications"})
            while (WeddingServer.store().collection(collection).length() > 0)
                WeddingServer.store().collection(collection).remove(0);
    }

    NotificationActivity open() {
        click(home, R.id.notification);
        return next(home, NotificationActivity.class);
    }

    static RecyclerView list(NotificationActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.anounccelist);
    }

    static int rows(NotificationActivity screen) {
        // The adapter is null until the first load sets it, which counts as 0 rows.
        return list(screen).getAdapter() == null ? 0 : list(screen).getAdapter().getItemCount();
    }

    static View row(NotificationActivity screen, int position) {
        // Null for a position not laid out on screen, which the waits and the assertNull in the
        // push test depend on.
        return list(screen).getLayoutManager().findViewByPosition(position);
    }

    static String message(NotificationActivity screen, int position) {
        return textIn(row(screen, position), R.id.message);
    }

    static String textIn(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean tinted(NotificationActivity screen, int position) {
        // Requires a ColorDrawable background; colour 0 means read and any other colour means
        // unread.
        return ((ColorDrawable) row(screen, position).findViewById(R.id.announce_view).getBackground()).getColor() != 0;
    }

    /**
     * Returns the store's own objects, so changes to them change the server's data.
     */
    static java.util.List<JSONObject> records(String collection) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray all = WeddingServer.store().collection(collection);
        for (int i = 0; i < all.length(); i++)
            list.add(all.optJSONObject(i));
        return list;
    }

    static long priyasNotifications() {
        return records("notifications").stream().filter(n -> n.optString("userID").equals(PRIYA)).count();
    }

    /**
     * Returns the first like by that guest, and fails the test if there is none.
     */
    static JSONObject notificationBy(String guestId) {
        for (JSONObject n : records("notifications"))
            if (n.optString("byUser").equals(guestId) && n.optString("action").equals("like"))
                return n;
        throw new AssertionError("no like by " + guestId);
    }

    // the announcement dialog shown after the one given
    static Dialog waitForDialog(Dialog previous) {
        // The dialog must be an AnnounceMentDialog, differ from the previous one and be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnnounceMentDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
