/*
 * Robolectric tests that drive the app's gallery screens against an in-process wedding server and
 * check the album list, album grid, image viewer, slideshow and video player. Each test starts in
 * setUp, which resets the server and clears the static C.songMediaPlayer and C.isMediaPrepared
 * fields that the album and slideshow screens share. The private helpers build on one another:
 * gallery logs in and opens the list, openEngagement taps its third row, and viewer taps a grid
 * cell and builds the GalleryShowNewActivity from the intent that was recorded. Assertions read
 * the store's request counts, the shadow media player's state and the views that are laid out.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import calritra.acumeet.com.weddingdemo.Activity.GalleryItemActivity;
import calritra.acumeet.com.weddingdemo.Activity.GalleryShowNewActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.PlayVideoActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import weddingserver.Store;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Album list endpoint. Tests compare WeddingServer.requestCount on this path to count the
     * pages fetched.
     */
    private static final String ALBUMS = "/api/apps/" + Store.APP_ID + "/albums";

    /**
     * Audio URL from the server settings. setUp registers it with the shadow player, and later
     * tests compare the player's data source to it.
     */
    private String audio;

    @Before
    public void setUp() {
        freshServer();
        // Both fields are static, so they are cleared here so that each test starts with no player
        // and with the music not yet prepared.
        C.songMediaPlayer = null;
        C.isMediaPrepared = false;
        // the device can play the app's music
        audio = WeddingServer.store().settings().optString("audio");
        // Registers the audio source as a 60000 ms track with no preparation delay, so the shadow
        // player accepts it and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void albumsShowCountsAndCoversPageOnAndRefresh() throws Exception {
        // nine older albums: the first page (10) is full, so binding its last row loads the next one
        for (int i = 1; i <= 9; i++)
            album("Album " + i, "2025-09-0" + i);
        RecyclerView list = gallery(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // There are 3 seeded albums plus 9 added ones, so 12 rows. With a page size of 10, filling
        // the list takes two requests.
        waitFor(() -> count(list) == 12);
        assertEquals(2, WeddingServer.requestCount(ALBUMS));
        assertEquals("Sangeet", cell(list, 0, R.id.name));
        assertEquals("2 photos | 1 Videos", cell(list, 0, R.id.content));
        assertEquals("3 photos | 1 Videos", cell(list, 2, R.id.content));
        // The rows are ordered newest first, so "Album 1" (created 2025-09-01) is the oldest and
        // comes last at row 11.
        assertEquals("Album 1", cell(list, 11, R.id.name));
        assertEquals("0 photos | 0 Videos", cell(list, 11, R.id.content));
        waitFor(() -> loaded(row(list, 0).findViewById(R.id.collectionpic)));

        album("Wedding", "2025-10-20");
        pull(list.getRootView().findViewById(R.id.swipeRefreshLayout));
        // "Wedding" is dated 2025-10-20, later than every other album, so after the refresh it
        // becomes row 0 and the count rises to 13.
        waitFor(() -> count(list) == 13 && "Wedding".equals(cell(list, 0, R.id.name)));
        // The refresh reloads from the first page, and 13 rows need two pages again, so the total
        // is 2 + 2 = 4 requests.
        assertEquals(4, WeddingServer.requestCount(ALBUMS));
    }

    @Test
    public void albumsRulesOfflineRetryEmptyAlbumAndNoAlbums() throws Exception {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept here so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(home, R.id.nav_gallery);
        assertEquals(View.VISIBLE, home.findViewById(R.id.failed_connection).getVisibility());
        // With no active network the gallery shows the failure panel and never calls the server.
        assertEquals(0, WeddingServer.requestCount(ALBUMS));

        album("Empty", "2025-10-20");
        shadowOf(cm).setActiveNetworkInfo(network);
        click(home, R.id.retry);
        RecyclerView list = home.findViewById(R.id.galleryview);
        // "Empty" is the newest album, so it comes first and the count is 3 + 1.
        waitFor(() -> count(list) == 4);
        assertEquals(View.GONE, home.findViewById(R.id.failed_connection).getVisibility());
        assertEquals("0 photos | 0 Videos", cell(list, 0, R.id.content));
        row(list, 0).performClick();
        // An album with no items opens nothing. started drains every recorded start, including the
        // hub that login started.
        assertFalse(started(GalleryItemActivity.class));

        JSONArray albums = WeddingServer.store().collection("albums");
        // Removing index 0 until the array is empty clears every album without the shifting
        // indices that a forward loop would meet.
        while (albums.length() > 0)
            albums.remove(0);
        pull(home.findViewById(R.id.swipeRefreshLayout));
        // count gives -1 while there is no adapter, so this waits for a real empty adapter, not a
        // list that is still loading.
        waitFor(() -> count(list) == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.not_item).getVisibility());
    }

    @Test
    public void guestWithoutAlbumPrivilegeNeedsPermission() {
        RecyclerView list = gallery(Guests.LIMITED_MOBILE, Guests.LIMITED_PASSWORD);
        waitFor(() -> count(list) == 3);
        row(list, 0).performClick();
        // The limited guest sees the same three albums, but tapping one is refused with a toast
        // instead of opening it.
        assertEquals("Need permission for this feature", lastToast());
        assertFalse(started(GalleryItemActivity.class));
    }

    @Test
    public void albumShowsItsItemsInThreeColumnsAndPreparesTheMusic() {
        GalleryItemActivity album = openEngagement();
        assertEquals("Engagement", text(album, R.id.title));
        assertEquals("Gallery", text(album, R.id.backText));
        RecyclerView grid = album.findViewById(R.id.gallerylist);
        // the first three items side by side, one a column
        int[][] at = new int[3][2];
        for (int i = 0; i < 3; i++)
            row(grid, i).getLocationOnScreen(at[i]);
        // Rising x values and equal y for items 0 and 2 mean the three items sit in one row of a
        // three-column grid.
        assertTrue(at[0][0] < at[1][0] && at[1][0] < at[2][0] && at[0][1] == at[2][1]);
        // newest first: the highlights video (1920x1080), then Families (1080x1080)
        int width = C.getScreenWidth(album) / 3;
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.video).getVisibility());
        // The tile height keeps the video's aspect ratio with integer arithmetic. For example, a
        // 1080 px screen gives width 360, so 360*1080/1920 = 202.
        assertEquals(width * 1080 / 1920, row(grid, 0).findViewById(R.id.singlepic).getLayoutParams().height);
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.video).getVisibility());
        assertEquals(width, row(grid, 1).findViewById(R.id.singlepic).getLayoutParams().height);
        waitFor(() -> C.isMediaPrepared);
        // Opening an album prepares the shared music player with the settings audio.
        assertEquals(DataSource.toDataSource(audio), shadowOf(C.songMediaPlayer).getDataSource());
    }

    @Test
    public void albumShowsItsItemsWhenTheMusicCannotBeRead() {
        RecyclerView list = gallery(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> count(list) == 3);
        // Makes the next settings request fail, so the music cannot be read. The album grid must
        // still fill with its 4 items.
        WeddingServer.failNext("/api/apps/" + Store.APP_ID + "/settings/");
        row(list, 2).performClick();
        GalleryItemActivity album = next((Activity) list.getContext(), GalleryItemActivity.class);
        waitFor(() -> count(album.findViewById(R.id.gallerylist)) == 4);
    }

    @Test
    public void imageOpensTheViewerAtItAndSwipesBetweenTheImages() {
        GalleryShowNewActivity viewer = viewer(2).get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Grid cell 0 is the video, so image cells 1 to 3 map to pager positions 0 to 2. Cell 2
        // therefore arrives as position 1.
        assertEquals(1, viewer.getIntent().getIntExtra(ConstantValues.POSITION, -1));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.clickto).getVisibility());
        assertEquals(R.drawable.dot_menu, icon(viewer, R.id.music_sound));
        // A negative dx drags to the left and moves one page forward, from 1 to 2. The two drags
        // to the right step back 2 to 1 to 0.
        swipe(pager, -200);
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, 200);
        swipe(pager, 200);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void slideshowMovesOnWithTheMusicPausesMutesAndCloses() throws Exception {
        ActivityController<GalleryShowNewActivity> controller = viewer(3);
        click(controller.get(), R.id.change_mode);
        // change_mode only requests landscape. rotate then simulates the host recreating the
        // activity in that orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        GalleryShowNewActivity show = rotate(controller, "+land");
        ViewPager pager = show.findViewById(R.id.pager);
        assertEquals("false", pager.getTag());
        // viewer(3) opened the last image, so after the recreation the pager is still at position
        // 2.
        assertEquals(2, pager.getCurrentItem());
        ShadowMediaPlayer music = shadowOf(C.songMediaPlayer);
        waitFor(() -> music.getState() == ShadowMediaPlayer.State.STARTED);
        // 4 s on, the last image gives way to the first
        waitFor(() -> pager.getCurrentItem() == 0);

        click(show, R.id.media_play_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
        assertEquals(R.drawable.ic_play_button, icon(show, R.id.media_play_pause));
        // Sleeping past the 4 s interval and then idling the main looper runs any page turn that
        // is due. The page staying at 0 shows that pause stopped the timer.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        click(show, R.id.media_play_pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertEquals(R.drawable.ic_pause_button, icon(show, R.id.media_play_pause));

        // In landscape, savephoto toggles mute: the first tap sets the volume to 0 and the second
        // sets it back to 1.
        click(show, R.id.savephoto);
        assertEquals(0f, music.getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_music_mute, icon(show, R.id.music_sound));
        click(show, R.id.savephoto);
        assertEquals(1f, music.getLeftVolume(), 0f);

        click(show, R.id.close);
        // Close in landscape pauses the music and asks for portrait without finishing. Only close
        // in portrait finishes the activity.
        assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, show.getRequestedOrientation());
        GalleryShowNewActivity portrait = rotate(controller, "+port");
        click(portrait, R.id.close);
        assertTrue(portrait.isFinishing());
    }

    @Test
    public void slideshowLeftStopsTurningPagesAndReleasesItsOwnPlayer() throws Exception {
        ActivityController<GalleryShowNewActivity> controller = viewer(3);
        // A one-slot array lets the create listener lambda hand back the shadow of the player that
        // the slideshow makes.
        ShadowMediaPlayer[] own = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> own[0] = shadow);
        // the app's music is not prepared yet: the slideshow plays it on a player of its own
        C.isMediaPrepared = false;
        click(controller.get(), R.id.change_mode);
        ViewPager pager = rotate(controller, "+land").findViewById(R.id.pager);
        waitFor(() -> own[0] != null && own[0].getState() == ShadowMediaPlayer.State.STARTED);
        rotate(controller, "+port");
        // Returning to portrait releases that player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, own[0].getState());
        int page = pager.getCurrentItem();
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is unchanged after more than one 4 s interval, so the page turns stopped along
        // with the slideshow.
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void savePhotoSavesThePictureOrSharesItThroughTheFileProvider() throws Exception {
        GalleryShowNewActivity viewer = viewer(2).get();
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.pager);
        // Waits until every pager child holds a BitmapDrawable, meaning the images have loaded,
        // because saving and sharing need the bitmap.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (!(((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable))
                    return false;
            }
            return true;
        });

        choose(viewer, "Download");
        assertEquals("saved", lastToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "wedding").listFiles();
        // Exactly one non-empty .jpg appears in the "wedding" folder under external storage.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        choose(viewer, "Share");
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT. Its stream is a file provider
        // content URI for a file in the external cache.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.app.d_5b4c5a99f62b567832c9fc78.provider/external_cache/logicchip.png", uri.toString());
        // The shared file was written to the external cache directory and is not empty.
        assertTrue(new File(viewer.getExternalCacheDir(), "logicchip.png").length() > 0);
    }

    @Test
    public void videoItemPlaysInPlayVideoActivity() {
        GalleryItemActivity album = openEngagement();
        // Cell 0 of the Engagement grid is the highlights video.
        row(album.findViewById(R.id.gallerylist), 0).performClick();
        PlayVideoActivity player = next(album, PlayVideoActivity.class);
        VideoView video = player.findViewById(R.id.video);
        assertEquals(Store.BASE + "/media/engagement-highlights.mp4", shadowOf(video).getVideoURIString());
        // The thumbnail covers the video until the player reports that it is prepared.
        assertEquals(View.VISIBLE, player.findViewById(R.id.thumbnail).getVisibility());
        waitFor(() -> loaded(player.findViewById(R.id.thumbnail)));
        // the media stack has the video ready
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void albumGoneFromTheServerShowsItsMessage() throws Exception {
        RecyclerView list = gallery(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> count(list) == 3);
        JSONArray albums = WeddingServer.store().collection("albums");
        for (int i = 0; i < albums.length(); i++)
            if ("Sangeet".equals(albums.getJSONObject(i).getString("name")))
                albums.remove(i);
        row(list, 0).performClick();
        next((Activity) list.getContext(), GalleryItemActivity.class);
        // The album screen opens, then reports the missing album with a toast.
        waitForToast("Album not found");
    }

    @Test
    public void albumsShowAgainFromTheFirstPageWhenTheirViewIsMadeAgainAfterPaging() throws Exception {
        for (int i = 1; i <= 9; i++)
            album("Album " + i, "2025-09-0" + i);
        RecyclerView list = gallery(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> count(list) == 12);
        Activity home = (Activity) list.getContext();
        // remakeView (from Harness) rebuilds the home screen's view after two pages have loaded.
        remakeView(home);
        RecyclerView again = home.findViewById(R.id.galleryview);
        waitFor(() -> count(again) == 12);
        assertEquals("Sangeet", cell(again, 0, R.id.name));
        // The new view starts paging again from the first page: 2 requests before the rebuild plus
        // 2 after it make 4.
        assertEquals(4, WeddingServer.requestCount(ALBUMS));
    }

    // ---- helpers

    private static void album(String name, String day) throws Exception {
        // The _id comes from the name, so names must be unique. createdOn is 10:00 UTC on the
        // given day, which sets the newest-first order.
        WeddingServer.store().collection("albums").put(new JSONObject().put("_id", "album-" + name).put("appID", Store.APP_ID)
                .put("name", name).put("createdOn", day + "T10:00:00.000Z"));
    }

    private static RecyclerView gallery(String mobile, String password) {
        HomeActivity home = login(mobile, password);
        click(home, R.id.nav_gallery);
        // The list may still be empty when it is returned, so callers wait on count before reading
        // rows.
        return home.findViewById(R.id.galleryview);
    }

    /** The Engagement album (the third row), once its four items show. */
    private static GalleryItemActivity openEngagement() {
        RecyclerView list = gallery(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> count(list) == 3);
        // Row 2 is Engagement in the newest-first order of the three seeded albums.
        row(list, 2).performClick();
        GalleryItemActivity album = next((Activity) list.getContext(), GalleryItemActivity.class);
        waitFor(() -> count(album.findViewById(R.id.gallerylist)) == 4);
        return album;
    }

    private static int count(RecyclerView list) {
        // Returns -1 when no adapter is set yet, so a wait for 0 cannot pass before loading
        // finishes.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for rows that are not laid out, so this only works for
        // rows on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String cell(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The viewer, opened from the Engagement album's grid cell at that position (1 to 3 are images). */
    private ActivityController<GalleryShowNewActivity> viewer(int cell) {
        GalleryItemActivity album = openEngagement();
        RecyclerView grid = album.findViewById(R.id.gallerylist);
        // Waits for the shared music to be prepared before tapping, so the viewer starts with it
        // ready.
        waitFor(() -> C.isMediaPrepared);
        row(grid, cell).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that was started. Robolectric
        // records starts but does not launch them, so the activity is built from it below.
        waitFor(() -> (started[0] = shadowOf(album).getNextStartedActivity()) != null);
        assertEquals(GalleryShowNewActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(GalleryShowNewActivity.class, started[0]).setup();
    }

    /** The host turns the screen as the activity asked: it makes the activity again in the new orientation. */
    private static GalleryShowNewActivity rotate(ActivityController<GalleryShowNewActivity> controller, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Applies the new qualifiers as a configuration change, which recreates the activity.
        // Idling runs the work that the new instance posts.
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps savephoto and picks that entry of the chooser. */
    private static void choose(Activity activity, String entry) {
        click(activity, R.id.savephoto);
        // The chooser is the most recent dialog. An entry that matches no row clicks nothing.
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.chooser);
        for (int i = 0; i < count(items); i++)
            if (entry.equals(cell(items, i, R.id.item)))
                row(items, i).performClick();
        // Runs the work that the click posted, so toasts and started intents are visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether Glide has put the image in (not the placeholder). */
    private static boolean loaded(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // A null drawable or the frame_placeholder resource means the image is not loaded yet.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() != R.drawable.frame_placeholder;
    }

    /** Whether the app has started that activity (the login's start of the hub is recorded too). */
    private static boolean started(Class<? extends Activity> activity) {
        Intent intent;
        // Consumes the application's recorded starts in order. A match returns at once and leaves
        // later ones queued, and a miss empties the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(activity.getName()))
                return true;
        return false;
    }

    private static int icon(Activity activity, int id) {
        // Reads the drawable resource id behind the ImageView, so icon assertions can compare
        // R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger drags across the pager by dx. */
    private static void swipe(View pager, float dx) {
        long t = SystemClock.uptimeMillis();
        // The x positions start at 300 and move a quarter of dx, then all of it, then lift. For
        // example, dx = -200 gives 300, 250, 100, 100.
        float[] xs = {300, 300 + dx / 4, 300 + dx, 300 + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], 300, 0));
    }

    /** A finger drags down the layout's content. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to 400 at x 100, over 390 px, is enough for the refresh layout
        // to start a refresh.
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
    }
}
