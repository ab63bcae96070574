/*
 * Robolectric tests for the home feed reached by logging in, driven against an in-process server
 * whose Store the tests read and change under its lock. Each test starts from feed(), which logs
 * in and waits for twelve rows and a connected socket. The test then acts through rows, dialogs
 * and started activities. Server-side changes are made through WeddingServer and call(), and their
 * arrival on screen is checked with waitFor, because they come back over the socket or over HTTP.
 * Two static flags in C and the static video views in VideoConstant carry state between the app's
 * screens, and setUp clears the flags for every test.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import calritra.acumeet.com.weddingdemo.Activity.CommentsActivity;
import calritra.acumeet.com.weddingdemo.Activity.CreatePostActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.LikesActivity;
import calritra.acumeet.com.weddingdemo.Activity.RTMPurlPlayActivity;
import calritra.acumeet.com.weddingdemo.Activity.RatingActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.VideoConstant;
import calritra.acumeet.com.weddingdemo.Dialog.LiveUsersDialog;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Service.BService;
import weddingserver.Store;
import weddingserver.WeddingServer;

/** The home feed, from login: posts, likes, comments, new posts, deleting, video, live stream, rating, ads, exit. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Ids of two seeded posts: one by the logged-in guest, and one with a picture by another
     * guest.
     */
    private static final String OWN_POST = "5b4c6301f62b567832c9f901", IMAGE_POST = "5b4c6301f62b567832c9f902";
    /**
     * The escaped pair in the first text is an emoji, so matching a row by text needs the exact
     * string.
     */
    private static final String OWN_TEXT = "So excited for the big day! \uD83C\uDF89", IMAGE_TEXT = "Mehendi time!";

    /**
     * Runs before each test. The server is reseeded, and the static flags the app keeps between
     * screens are cleared so that each test behaves like a fresh process.
     */
    @Before
    public void setUp() {
        freshServer();
        // a new process: the app has not asked for the ads setting or the rating status yet
        C.isDoingAddRequest = false;
        C.isFeedBackDone = false;
    }

    /**
     * Blocks until the feed adapter holds exactly rows items and the socket is connected. Live
     * updates in later steps depend on that socket.
     */
    private static HomeActivity feed(String mobile, String password, int rows) {
        HomeActivity home = login(mobile, password);
        waitFor(() -> count(home) == rows && BService.mServerSocket != null && BService.mServerSocket.connected());
        // on a cold JVM Volley may resend the slow login, which starts the hub twice
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Returns the feed only after the queue of started activities is drained, so later next()
        // and getNextStartedActivity calls see only what the test itself starts.
        return home;
    }

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /**
     * Counts 0 while the adapter is not yet set, so waits that poll before the first load do not
     * throw.
     */
    private static int count(HomeActivity home) {
        RecyclerView list = list(home, R.id.weddinglist);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Null for a position that is not laid out. Callers only ask for rows on screen or for
     * positions they have just waited for.
     */
    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The feed row whose text is this. */
    private static View post(HomeActivity home, String text) {
        // Compares the whole description text, so an edited title stops matching until the caller
        // uses the new text.
        RecyclerView list = list(home, R.id.weddinglist);
        for (int i = 0; i < count(home); i++) {
            if (text.equals(textOf(row(list, i), R.id.postdescription))) {
                return row(list, i);
            }
        }
        // Fails the test instead of returning null when no row carries the text.
        throw new AssertionError("no post " + text);
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * This click helper works on a view inside a row or dialog rather than on the activity. It
     * passes waitFor a condition that already holds, so nothing is awaited beyond the click.
     */
    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Sends a single downward drag of 390 px (from y=10 to y=400 at x=100) over 20 ms to the swipe
     * layout, the gesture that starts its refresh.
     */
    private static void pullToRefresh(HomeActivity home) {
        View swipe = home.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static JSONObject record(String collection, String id) {
        Store store = WeddingServer.store();
        // Reads under the store's monitor, the same lock the tests hold when they edit records.
        synchronized (store) {
            return store.record(collection, id);
        }
    }

    private static int countOf(String collection, String key, String value) {
        Store store = WeddingServer.store();
        synchronized (store) {
            int n = 0;
            // Walks the collection by index and counts records whose key equals value. optString
            // returns an empty string for a missing key, so such records do not count for a
            // non-empty value.
            for (int i = 0; i < store.collection(collection).length(); i++) {
                n += value.equals(store.collection(collection).optJSONObject(i).optString(key)) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Checks that the newest dialog is the profile card and is open. Names are read from its decor
     * view because the card's fields live in its window.
     */
    private static void assertProfile(String name, String mobile) {
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserProfile && card.isShowing());
        assertEquals(name, textOf(card.getWindow().getDecorView(), R.id.name));
        assertEquals(mobile, textOf(card.getWindow().getDecorView(), R.id.mobilenumber));
    }

    /**
     * Casts the newest dialog, so callers must have just opened an AlertDialog.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Covers the first load and its order, a refresh that picks up a server-side edit, and a
     * reload that fails offline and then recovers through the retry button.
     */
    @Test
    public void feedShowsPostsNewestFirstPagesRefreshesAndRetriesWithoutNetwork() throws Exception {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        assertEquals("News Feed", text(home, R.id.title));
        RecyclerView list = list(home, R.id.weddinglist);
        View first = row(list, 0);
        assertEquals("Neha Gupta", textOf(first, R.id.username));
        assertEquals("Who else is travelling from Delhi?", textOf(first, R.id.postdescription));
        // Only the start of the date text is fixed; the rest of it varies.
        assertTrue(textOf(first, R.id.postdate).startsWith("28 Nov 2025"));
        assertEquals("Dance rehearsal", textOf(row(list, 1), R.id.postdescription));
        // Row 1 is a video post, so it shows the video marker.
        assertTrue(shown(row(list, 1), R.id.video_on));
        View image = post(home, IMAGE_TEXT);
        assertTrue(shown(image, R.id.eventimg) && !shown(image, R.id.video_on));
        // The image post has four likers. Three avatar icons show, and the count text gives the
        // extra one as "+1".
        assertEquals("+1", textOf(image, R.id.likecount));
        assertTrue(shown(image, R.id.flike) && shown(image, R.id.slike) && shown(image, R.id.tlike));
        assertEquals("2 Comments", textOf(image, R.id.commentscount));
        View own = post(home, OWN_TEXT);
        assertTrue(shown(own, R.id.flike) && !shown(own, R.id.slike));
        assertEquals("1 Comment", textOf(own, R.id.commentscount));
        // The text-only post hides the media area entirely.
        assertFalse(shown(own, R.id.image_or_video_view));
        // the second page was asked for once, and ended the paging by coming back short
        assertEquals(2, WeddingServer.requestCount("/api/apps/" + Store.APP_ID + "/posts"));

        // Edits the stored title directly, so only a reload can show the new text.
        Store store = WeddingServer.store();
        synchronized (store) {
            store.record("posts", IMAGE_POST).put("title", "Mehendi night!");
        }
        pullToRefresh(home);
        // Row 2 is the image post; the refresh must bring in its new title without changing the
        // row count.
        waitFor(() -> "Mehendi night!".equals(textOf(row(list(home, R.id.weddinglist), 2), R.id.postdescription)));
        waitFor(() -> count(home) == 12);

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, selecting the home tab shows the failed-connection view instead
        // of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(home, R.id.nav_home);
        waitFor(() -> shown(home.findViewById(R.id.home_container), R.id.failed_connection));
        shadowOf(cm).setActiveNetworkInfo(network);
        // The retry loads again once the network is back, refilling all 12 rows.
        click(home, R.id.retry);
        waitFor(() -> count(home) == 12);
        assertFalse(shown(home.findViewById(R.id.home_container), R.id.failed_connection));
    }

    /**
     * A like colours the like label at once. The socket update then adds the new liker's icon to
     * the row.
     */
    @Test
    public void likeMarksThePostAndTheServersUpdateShowsTheNewLiker() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        View own = post(home, OWN_TEXT);
        tap(own, R.id.likesrc);
        // Checked right after the tap, before any server reply, so the colour is set locally.
        assertEquals(home.getColor(R.color.colorPrimary), ((TextView) own.findViewById(R.id.liketext)).getCurrentTextColor());
        waitFor(() -> shown(post(home, OWN_TEXT), R.id.slike));
        // With two likers both icons are shown, and no "+n" text remains.
        assertEquals("", textOf(post(home, OWN_TEXT), R.id.likecount));
        assertEquals(2, countOf("likes", "postID", OWN_POST));
        // liked before: a second tap asks nothing
        tap(post(home, IMAGE_TEXT), R.id.likesection);
        assertEquals(1, WeddingServer.requestCount("/api/posts/"));
    }

    /**
     * A guest without rights is stopped before any request when liking, when opening new-post and
     * when deleting. Each attempt shows the permission toast.
     */
    @Test
    public void guestWithoutPrivilegesGetsThePermissionMessage() {
        HomeActivity home = feed(Guests.LIMITED_MOBILE, Guests.LIMITED_PASSWORD, 12);
        tap(post(home, IMAGE_TEXT), R.id.likesrc);
        assertEquals(ConstantValues.PERMISSION_TITLE, lastToast());
        ShadowToast.reset();
        click(home, R.id.fab);
        assertEquals(ConstantValues.PERMISSION_TITLE, lastToast());
        // The new-post button starts no activity for this guest.
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowToast.reset();
        View own = post(home, "Who else is travelling from Delhi?");
        tap(own, R.id.deletepost);
        RecyclerView chooser = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.chooser);
        // The first chooser row is the delete action.
        row(chooser, 0).performClick();
        assertEquals(ConstantValues.PERMISSION_TITLE, lastToast());
        // No request reached the posts path, so the like and delete attempts were refused in the
        // app.
        assertEquals(0, WeddingServer.requestCount("/api/posts/"));
    }

    /**
     * The like count opens the list of likers. Tapping a liker opens that liker's profile card.
     */
    @Test
    public void likeCountOpensWhoLikedAndARowOpensTheProfileCard() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, IMAGE_TEXT), R.id.likeclick);
        LikesActivity likes = next(home, LikesActivity.class);
        RecyclerView list = list(likes, R.id.likeslist);
        // The image post has four likers, matching the "+1" beyond three icons.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("Vikram Singh", textOf(row(list, 0), R.id.user_name));
        assertEquals("Rahul Sharma", textOf(row(list, 3), R.id.user_name));
        // Waits until the viewer's own team entry is loaded, so the card's team can be checked
        // against a filled map.
        waitFor(() -> C.USER_WITH_TEAM.containsKey(C.USER_ID));
        row(list, 1).performClick();
        assertProfile("Ananya Iyer", "9876543215");
        // another guest's card shows that guest's team, not the viewer's
        assertEquals("Bride's Side", textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.teamname));
    }

    /**
     * Opens the comments screen and sends a comment. The comment must appear at the top of the
     * list, be stored, and update the count in the feed behind.
     */
    @Test
    public void commentsOpenWithThePostsCommentsAndASentCommentArrivesLive() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, IMAGE_TEXT), R.id.comments);
        CommentsActivity comments = next(home, CommentsActivity.class);
        RecyclerView list = list(comments, R.id.commentlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Lovely colours \u2764", textOf(row(list, 0), R.id.message));
        assertEquals("Beautiful!", textOf(row(list, 1), R.id.message));
        click(comments, R.id.send);
        // An empty comment is refused with a toast and sends nothing.
        assertEquals("Please enter something...", lastToast());
        // The text uses a shortcode; the row must show it as the escaped emoji.
        type(comments, R.id.comment, "So pretty :heart_eyes:");
        click(comments, R.id.send);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("So pretty \uD83D\uDE0D", textOf(row(list, 0), R.id.message));
        assertEquals("Rahul Sharma", textOf(row(list, 0), R.id.user_name));
        // The input is cleared once the send completes.
        waitFor(() -> text(comments, R.id.comment).isEmpty());
        // The post had two comments; the sent one makes three.
        assertEquals(3, countOf("comments", "postID", IMAGE_POST));
        // the feed behind got the new count from post:update
        waitFor(() -> "3 Comments".equals(textOf(post(home, IMAGE_TEXT), R.id.commentscount)));
    }

    /**
     * Paging of comments recovers after one failed page. New comments arrive live again after the
     * screen is stopped and restarted.
     */
    @Test
    public void commentsPageAgainAfterAFailedPageAndComeLiveAgainAfterTheGuestReturns() throws Exception {
        Store store = WeddingServer.store();
        synchronized (store) {
            // Adds ten more comments (c10 to c19) to the image post, for twelve in all. The first
            // page of ten then leaves two for a second page.
            for (int i = 10; i < 20; i++)
                store.collection("comments").put(new JSONObject().put("_id", "c" + i).put("postID", IMAGE_POST)
                        .put("userID", "5b4c5c01f62b567832c9fd04").put("message", "Comment " + i)
                        .put("createdOn", "2025-11-20T09:" + i + ":00.000Z"));
        }
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, IMAGE_TEXT), R.id.comments);
        CommentsActivity comments = next(home, CommentsActivity.class);
        RecyclerView list = list(comments, R.id.commentlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        String path = "/api/posts/" + IMAGE_POST + "/apps/" + Store.APP_ID + "/comments";
        // Only the next request to this path fails, so the scroll after the toast succeeds.
        WeddingServer.failNext(path);
        // Scrolling the list's first child starts a load of the next page, which fails here.
        list.getChildAt(0).scrollTo(0, 0);
        waitForToast("Service unavailable");
        // A second scroll retries the page and brings the list to 10 + 2 = 12.
        list.getChildAt(0).scrollTo(0, 10);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        controller(comments).pause().stop().restart().resume(); // the guest switches to another app and back
        // Another guest comments through the API directly. The comment must reach the restarted
        // screen live and land at the top.
        call("POST", path, token(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD), "{\"message\":\"Back again\"}");
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Back again", textOf(row(list, 0), R.id.message));
    }

    /**
     * Creates a post with text and a picked picture. The upload must carry the image's size, and
     * the new post must land first in the feed.
     */
    @Test
    public void newPostWithAPictureIsSentMultipartAndAppearsOnTopOfTheFeed() throws Exception {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        click(home, R.id.fab);
        CreatePostActivity create = next(home, CreatePostActivity.class);
        click(create, R.id.post);
        // Posting with no text is refused with a toast.
        assertEquals("Please enter something...", lastToast());
        File picture = new File(create.getCacheDir(), "picked.png");
        // Writes a real 40 by 30 PNG, so the stored width and height can be checked as 40 and 30.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(create, R.id.addimage);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the content picker with the file's URI, as a gallery app would.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(create, R.id.posttext, "Haldi vibes \uD83D\uDE00");
        click(create, R.id.post);
        waitFor(create::isFinishing);
        // The feed grows from 12 to 13 without a manual refresh.
        waitFor(() -> count(home) == 13);
        View top = row(list(home, R.id.weddinglist), 0);
        assertEquals("Haldi vibes \uD83D\uDE00", textOf(top, R.id.postdescription));
        assertEquals("Rahul Sharma", textOf(top, R.id.username));
        assertTrue(shown(top, R.id.eventimg));
        Store store = WeddingServer.store();
        synchronized (store) {
            // Index 12 is the 13th stored post, the one just appended; the feed still shows it at
            // the top.
            JSONObject post = store.collection("posts").optJSONObject(12);
            // The escaped emoji typed in the text is stored as its shortcode.
            assertEquals("Haldi vibes :grinning:", post.getString("title"));
            assertEquals("image", post.getString("type"));
            assertEquals(40, post.getInt("width"));
            assertEquals(30, post.getInt("height"));
        }
    }

    /**
     * Only the author's own post offers delete. Deleting needs a confirmation and removes the row,
     * while the record stays stored.
     */
    @Test
    public void ownPostIsDeletedAfterConfirmingAndLeavesTheFeed() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        assertFalse(shown(post(home, IMAGE_TEXT), R.id.deletepost));
        tap(post(home, OWN_TEXT), R.id.deletepost);
        // The first chooser row is the delete action; it opens the confirmation alert.
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.chooser), 0).performClick();
        assertEquals("Are you sure you want to delete?", shadowOf(alert()).getMessage());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Post deleted");
        waitFor(() -> count(home) == 11);
        // The record remains, marked INACTIVE; the feed drops it, going from 12 to 11 rows.
        assertEquals("INACTIVE", record("posts", OWN_POST).optString("status"));
    }

    /**
     * Tapping an avatar opens that author's profile card. Tapping a picture opens the zoom screen
     * with the stored thumbnail path and size.
     */
    @Test
    public void authorsAvatarOpensTheProfileCardAndAPictureOpensTheZoom() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, IMAGE_TEXT), R.id.userprofile);
        assertProfile("Priya Verma", Guests.SECOND_MOBILE);
        tap(post(home, IMAGE_TEXT), R.id.eventimg);
        ImageZoomActivity zoom = next(home, ImageZoomActivity.class);
        assertEquals(record("posts", IMAGE_POST).optString("thumbnail"), zoom.getIntent().getStringExtra(ConstantValues.PATH));
        // The picture's height and width pass as int extras; 0 in these lines is only the default
        // for a missing extra.
        assertEquals(810, zoom.getIntent().getIntExtra(ConstantValues.HEIGHT, 0));
        assertEquals(1080, zoom.getIntent().getIntExtra(ConstantValues.WIDTH, 0));
    }

    /**
     * Playing a video opens the floating player. The test checks pause toggling, seeking, full
     * screen and its exit, back leaving full screen, and playback stopping when the row scrolls
     * off.
     */
    @Test
    public void videoPlaysInTheFloatingPlayerWithItsControlsAndStopsWhenScrolledAway() {
        // Gives every media source a 10000 ms duration, so seek positions can be checked in
        // milliseconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, "Dance rehearsal"), R.id.layout_play_area);
        ViewGroup floating = (ViewGroup) home.findViewById(R.id.layout_float_video_container);
        assertEquals(View.VISIBLE, floating.getVisibility());
        waitFor(() -> VideoConstant.mVideoPlayerView.getMediaPlayer().isPlaying());
        // Clicking the floating player shows its controls.
        floating.performClick();
        assertTrue(VideoConstant.mCurrentVideoControllerView.isShowing());
        // The same pause button toggles: the first tap pauses, the second resumes.
        tap(floating, R.id.pause);
        assertFalse(VideoConstant.mVideoPlayerView.getMediaPlayer().isPlaying());
        tap(floating, R.id.pause);
        assertTrue(VideoConstant.mVideoPlayerView.getMediaPlayer().isPlaying());
        SeekBar seek = (SeekBar) floating.findViewById(R.id.seekbar);
        // Calls the listener as if the user moved the bar to 500. With a 10000 ms duration, the
        // wait below expects at least 5000 ms, so the bar is read as parts per thousand.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        waitFor(() -> VideoConstant.mVideoPlayerView.getMediaPlayer().getCurrentPosition() >= 5000);
        tap(floating, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
        // Full screen hides the header and the add-post button.
        assertFalse(shown(home, R.id.home_header) || shown(home.findViewById(R.id.home_container), R.id.fab));
        tap(floating, R.id.exit);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        // back leaves full screen instead of asking to exit
        home.onBackPressed();
        assertTrue(shown(home, R.id.home_header) && shown(home.findViewById(R.id.home_container), R.id.fab));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Back left full screen without opening the exit alert; either no dialog exists or the
        // latest one is closed.
        assertTrue(latest == null || !latest.isShowing());

        ((ViewGroup) home.findViewById(R.id.weddinglist)).getChildAt(0).scrollTo(0, 100000);
        waitFor(() -> floating.getVisibility() != View.VISIBLE);
        assertFalse(VideoConstant.mVideoPlayerView.getMediaPlayer().isPlaying());
    }

    /**
     * The floating player follows list scrolling through its vertical translation. A landscape
     * turn sets that translation to 0, and turning back restores the scrolled value.
     */
    @Test
    public void floatingPlayerKeepsItsPlaceOverTheScrolledListThroughALandscapeTurn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        tap(post(home, "Dance rehearsal"), R.id.layout_play_area);
        View floating = home.findViewById(R.id.layout_float_video_container);
        float before = floating.getTranslationY();
        ((ViewGroup) home.findViewById(R.id.weddinglist)).getChildAt(0).scrollBy(0, 40);
        float scrolled = floating.getTranslationY();
        assertEquals(before - 40, scrolled, 0.5f);
        Configuration turned = new Configuration(home.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly with a copied configuration, so the activity is not recreated.
        home.onConfigurationChanged(turned);
        assertEquals(0, floating.getTranslationY(), 0.5f);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        home.onConfigurationChanged(turned);
        assertEquals(scrolled, floating.getTranslationY(), 0.5f);
    }

    /**
     * Overload for an activity root, used where the checked view is not inside a row.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A stream started by another guest shows a banner with that guest's name. Watch now plays the
     * stream. The viewer list updates live, with a count after repeated viewers, and the stream's
     * end hides the banner and empties the list.
     */
    @Test
    public void liveStreamBannerWatchNowPlaysTheStreamWithItsViewersAndHidesWhenItEnds() throws Exception {
        // Started before login, so the feed must learn of the stream while it loads.
        WeddingServer.startStream(Guests.SECOND_MOBILE);
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        View banner = home.findViewById(R.id.liveuser);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Priya Verma", textOf(banner, R.id.username));
        tap(banner, R.id.watchnow);
        RTMPurlPlayActivity live = next(home, RTMPurlPlayActivity.class);
        VideoView video = (VideoView) live.findViewById(R.id.video);
        assertEquals("rtmp://live.wowza.com:1935/wedding/arjun-meera-live", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        click(live, R.id.viewers);
        // Picks the viewers dialog from all shown dialogs, since it may not be the newest one.
        Dialog viewers = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LiveUsersDialog).findFirst().get();
        RecyclerView users = (RecyclerView) viewers.findViewById(R.id.users);
        // The logged-in guest watching is the only viewer so far.
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1);
        assertEquals("Rahul Sharma", textOf(row(users, 0), R.id.user_name));
        // Priya joins above Rahul; then Rahul, second in the list, watches on another phone as well
        String watch = "/api/apps/" + Store.APP_ID + "/stream/watch";
        call("POST", watch, token(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD), "");
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        call("POST", watch, token(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD), "");
        // A second watch by the same guest does not add a row; the name gets a count suffix
        // instead.
        waitFor(() -> "Rahul Sharma (2)".equals(textOf(row(users, 1), R.id.user_name)));
        assertEquals("Priya Verma", textOf(row(users, 0), R.id.user_name));
        WeddingServer.endStream();
        // Ending the stream hides the banner and clears the open viewers list.
        waitFor(() -> banner.getVisibility() == View.GONE && users.getAdapter().getItemCount() == 0);
    }

    /**
     * Turning the screen off with no video playing must not throw. After leaving the feed, a
     * stream start must still reach other listeners on the shared socket.
     */
    @Test
    public void screenOffWithoutAVideoAndAStreamAfterLeavingTheFeedCrashNothing() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Gives the broadcast a pass through waitFor with a condition that already holds.
        waitFor(() -> true);
        // the feed, left for another page, no longer listens to the stream: the socket's later listeners hear it
        click(home, R.id.nav_about);
        AtomicBoolean heard = new AtomicBoolean();
        // Registered after the feed was left, so hearing the event shows the socket still delivers
        // it.
        BService.mServerSocket.on("streaming:available", args -> heard.set(true));
        WeddingServer.startStream(Guests.SECOND_MOBILE);
        waitFor(heard::get);
    }

    /**
     * The rating prompt opens once the visit count is reached. After a rating, the next status
     * check sets the done flag and the prompt stops.
     */
    @Test
    public void ratingPromptOpensFromTheFortiethVisitUntilTheGuestHasRated() {
        // Starting the count at 38 puts the first pull-to-refresh after login at the visit where
        // the prompt is due.
        WeddingServer.setFeedVisits(Guests.VERIFIED_MOBILE, 38);
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        String status = "/api/apps/" + Store.APP_ID + "/feedback-status";
        // Login's feed load asks for the rating status once.
        waitFor(() -> WeddingServer.requestCount(status) == 1);
        pullToRefresh(home);
        RatingActivity rating = next(home, RatingActivity.class);
        ((android.widget.RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        click(rating, R.id.submit);
        waitForToast("Thank you for your feedback");
        assertTrue(rating.isFinishing());
        // The flag stays false until the next status check; submitting the rating alone does not
        // set it.
        assertFalse(C.isFeedBackDone);
        pullToRefresh(home);
        waitFor(() -> C.isFeedBackDone);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Three status requests in all: one at login and one at each of the two refreshes.
        assertEquals(3, WeddingServer.requestCount(status));
    }

    /**
     * The ad view follows the server's ads setting. It starts hidden and is toggled by the
     * server's live event, with no reload.
     */
    @Test
    public void adBannerFollowsTheAppSettingAndItsSocketEvent() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        View ad = home.findViewById(R.id.ad_view);
        // Ads are off in the seeded settings, so the ad view ends up GONE.
        waitFor(() -> ad.getVisibility() == View.GONE);
        WeddingServer.setAdsEnabled(true);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        WeddingServer.setAdsEnabled(false);
        waitFor(() -> ad.getVisibility() == View.GONE);
    }

    /**
     * Back on the feed asks before exiting: the negative button keeps the feed open, and the
     * positive one finishes it.
     */
    @Test
    public void backOnTheFeedAsksBeforeExiting() {
        HomeActivity home = feed(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, 12);
        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", shadowOf(alert()).getMessage());
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The alert must be closed before the second back press, so alert() next returns the new
        // dialog.
        waitFor(() -> !alert().isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }
}
