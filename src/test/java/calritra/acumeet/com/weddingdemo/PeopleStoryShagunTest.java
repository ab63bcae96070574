/*
 * Robolectric tests drive a logged-in HomeActivity through its key-people, story and shagun pages,
 * then check what the views show and how many requests WeddingServer counted. Each test starts
 * from setUp's freshServer and login. Several tests add records to a server collection before
 * opening a page, so the starting data plus the additions fix the expected counts and order. The
 * helpers at the end read views: all walks a view tree, names reads the key-people list through
 * it, page lays out a ViewPager to find the page it shows, loaded checks the latest progress
 * dialog, and pull feeds a drag gesture.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.KeyPeopleNewActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Service.BService;
import de.hdodenhof.circleimageview.CircleImageView;
import weddingserver.Store;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class PeopleStoryShagunTest {
    /**
     * Key-people group id. The paging test uses it as the p2ID of the people it adds and inside
     * the per-group page path whose requests it counts.
     */
    static final String GROOM_SIDE = "5b4c5e01f62b567832c9f102";

    HomeActivity home;

    @Before
    public void setUp() {
        // Every test begins with freshServer and a login as the verified guest, so counts below
        // such as three people and three stories come from the server's starting data.
        freshServer();
        home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
    }

    @Test
    public void keyPeopleShowsTheTwoGroupsAsTabsWithTheirPeopleLeftAndRight() {
        click(home, R.id.nav_key_people);
        // Polls until the list has filled; names() stays empty until the keyitems view exists.
        waitFor(() -> names().size() == 3);
        assertEquals("Key People", text(home, R.id.title));
        // the newest group first, as the app asks
        assertEquals("Groom's Family", text(home, R.id.groupone));
        assertEquals("Bride's Family", text(home, R.id.grouptwo));
        assertEquals(List.of("Suresh Mehta", "Kavita Mehta", "Arjun Mehta"), names());
        List<View> relations = all(home.findViewById(R.id.keyitems), R.id.relation);
        assertEquals("Father of the Groom", ((TextView) relations.get(0)).getText().toString());
        List<View> photos = all(home.findViewById(R.id.keyitems), R.id.galleryimage);
        assertEquals(3, photos.size());
        // rows alternate: photo on the left, then on the right
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) photos.get(i).getParent();
            // Child 0 of row i is the round photo only when i is even: rows 0 and 2 start with it,
            // row 1 does not.
            assertEquals(i % 2 == 0, row.getChildAt(0) instanceof CircleImageView);
        }
        click(home, R.id.grouptwoclick);
        waitFor(() -> names().equals(List.of("Rajesh Kapoor", "Sunita Kapoor", "Meera Kapoor")));
        // The chosen tab is marked by the primary colour on its label and by which shadow view
        // shows: gt_shone visible, gone_shadowone invisible.
        assertEquals(home.getColor(R.color.colorPrimary), ((TextView) home.findViewById(R.id.grouptwo)).getCurrentTextColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.gt_shone).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.gone_shadowone).getVisibility());
    }

    @Test
    public void keyPeopleLoadsTheNextPageAndRefreshesFromTheFirst() throws Exception {
        JSONArray people = WeddingServer.store().collection("keyPeople");
        // Eleven people, Cousin 10 to Cousin 20, join the group's three for 14 in all; their
        // creation minute rises with i, so Cousin 20 is the newest.
        for (int i = 10; i < 21; i++)
            people.put(new JSONObject().put("_id", "p" + i).put("p2ID", GROOM_SIDE).put("name", "Cousin " + i)
                    .put("relation", "Cousin").put("createdOn", "2025-10-03T09:" + i + ":00.000Z"));
        click(home, R.id.nav_key_people);
        waitFor(() -> names().size() == 14);
        // Newest first: Cousin 20 heads the list, and the oldest of the starting people ends it at
        // index 13.
        assertEquals("Cousin 20", names().get(0));
        assertEquals("Arjun Mehta", names().get(13));
        String path = "/api/key-people/" + GROOM_SIDE + "/apps/";
        // Fourteen people came over two requests to the group's path, so a second page was loaded
        // to fill the list.
        assertEquals(2, WeddingServer.requestCount(path));

        // Renames the newest record on the server so the refresh below shows up in the list.
        WeddingServer.store().record("keyPeople", "p20").put("name", "Cousin Twenty");
        // The drag starts near the top of the swipe layout, which starts its refresh.
        pull(home.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> names().contains("Cousin Twenty") && names().size() == 14);
        assertEquals("Arjun Mehta", names().get(13));
        // Two more requests, four in all: the refresh starts again from the first page and then
        // loads the second, ending with the same 14 names, one of them renamed.
        assertEquals(4, WeddingServer.requestCount(path));
        // after paging, the other tab starts from its first page again
        click(home, R.id.grouptwoclick);
        waitFor(() -> names().equals(List.of("Rajesh Kapoor", "Sunita Kapoor", "Meera Kapoor")));
    }

    @Test
    public void withoutNetworkTheFailedConnectionViewShowsUntilRetry() {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app must not contact the server; the original NetworkInfo is
        // kept so it can be put back before retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(home, R.id.nav_key_people);
        assertEquals(View.VISIBLE, home.findViewById(R.id.failed_connection).getVisibility());
        // Zero requests shows the no-network check runs before any call is made.
        assertEquals(0, WeddingServer.requestCount("/api/apps/" + Store.APP_ID + "/key-people"));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Retry after restoring the network loads the list and sets the failed-connection view to
        // GONE.
        click(home, R.id.retry);
        waitFor(() -> names().size() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.failed_connection).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        // The story page makes the same check: the failed view shows and its stories path is never
        // requested.
        click(home, R.id.nav_story);
        assertEquals(View.VISIBLE, home.findViewById(R.id.failed_connection).getVisibility());
        assertEquals(0, WeddingServer.requestCount("/api/apps/" + Store.APP_ID + "/stories"));
    }

    @Test
    public void aPersonOpensAtTheirPageNamesTheNextAndZoomsTheirPhoto() {
        click(home, R.id.nav_key_people);
        waitFor(() -> names().size() == 3);
        ((View) all(home.findViewById(R.id.keyitems), R.id.name).get(1).getParent().getParent()).performClick();
        KeyPeopleNewActivity person = next(home, KeyPeopleNewActivity.class);
        ViewPager pager = person.findViewById(R.id.vertical_viewpager);
        // The person screen opens on the tapped person's index, 1, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager);
        assertEquals("Kavita Mehta", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Mother of the Groom", ((TextView) page.findViewById(R.id.relation)).getText().toString());
        assertEquals("Classical dancer and teacher.", ((TextView) page.findViewById(R.id.storytext)).getText().toString());
        // next_name names the person on the following page, index 2.
        assertEquals("Arjun Mehta", text(person, R.id.next_name));
        assertEquals(View.VISIBLE, person.findViewById(R.id.slideup).getVisibility());

        click(person, R.id.slideup);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Arjun Mehta", ((TextView) page(pager).findViewById(R.id.name)).getText().toString());
        // On the last of the three people there is no next page, so the slide-up control is gone.
        assertEquals(View.GONE, person.findViewById(R.id.slideup).getVisibility());
        page(pager).findViewById(R.id.userimage).performClick();
        ImageZoomActivity zoom = next(person, ImageZoomActivity.class);
        // The zoom screen gets the photo's full URL, the server base plus the media path, in the
        // PATH extra.
        assertEquals(Store.BASE + "/media/arjun.jpg", zoom.getIntent().getStringExtra(ConstantValues.PATH));
    }

    @Test
    public void ourStoryShowsOneStoryAPageWithTheNextNamedAndZooms() {
        click(home, R.id.nav_story);
        ViewPager pager = home.findViewById(R.id.vertical_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("Our Story", text(home, R.id.title));
        // Three pages, one per starting story; the first one shown is the newest.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Wedding bells", ((TextView) page(pager).findViewById(R.id.titlestory)).getText().toString());
        assertEquals("Two families, three days of celebration, and all of you.",
                ((TextView) page(pager).findViewById(R.id.storytext)).getText().toString());
        // next_name shows the title of the page after the current one and moves on with each
        // slideup.
        assertEquals("The proposal", text(home, R.id.next_name));
        click(home, R.id.slideup);
        assertEquals("The proposal", ((TextView) page(pager).findViewById(R.id.titlestory)).getText().toString());
        assertEquals("How we met", text(home, R.id.next_name));
        click(home, R.id.slideup);
        // On the last story slideup hides; not_item, the empty text, stays gone because stories
        // exist.
        assertEquals(View.GONE, home.findViewById(R.id.slideup).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.not_item).getVisibility());
        page(pager).findViewById(R.id.storyimg).performClick();
        ImageZoomActivity zoom = next(home, ImageZoomActivity.class);
        assertEquals(Store.BASE + "/media/story-met.jpg", zoom.getIntent().getStringExtra(ConstantValues.PATH));
        // All three stories came in one request, so no second page was fetched.
        assertEquals(1, WeddingServer.requestCount("/api/apps/" + Store.APP_ID + "/stories"));
    }

    @Test
    public void theNextPageOfStoriesLoadsAtTheLastOneAndNoStoriesShowTheEmptyText() throws Exception {
        JSONArray stories = WeddingServer.store().collection("stories");
        // Nine stories, Day 10 to Day 18, join the three starting ones for 12; Day 18 has the
        // latest time and sorts first.
        for (int i = 10; i < 19; i++)
            stories.put(new JSONObject().put("_id", "s" + i).put("title", "Day " + i).put("createdOn", "2025-10-04T08:" + i + ":00.000Z"));
        click(home, R.id.nav_story);
        ViewPager pager = home.findViewById(R.id.vertical_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // The first request returns 10 of the 12 stories.
        assertEquals(10, pager.getAdapter().getCount());
        for (int i = 0; i < 9; i++)
            click(home, R.id.slideup);
        // Nine slideups reach index 9, the last loaded page, and reaching it fetches the next
        // page: 10 plus the remaining 2 gives 12.
        waitFor(() -> pager.getAdapter().getCount() == 12);
        // Loading the next page keeps the current item at 9, and next_name now shows the 11th
        // story, the first one from the new page.
        assertEquals(9, pager.getCurrentItem());
        assertEquals("The proposal", text(home, R.id.next_name));
        assertEquals(2, WeddingServer.requestCount("/api/apps/" + Store.APP_ID + "/stories"));

        // Empties the server's stories collection before the page is opened again.
        while (stories.length() > 0)
            stories.remove(0);
        click(home, R.id.nav_story);
        // With no stories the empty text shows and slideup stays hidden.
        waitFor(() -> home.findViewById(R.id.not_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.slideup).getVisibility());
    }

    @Test
    public void shagunShowsThreePacksPaysOneAndOpensTheWishlists() throws Exception {
        click(home, R.id.nav_shagun);
        assertEquals("Shagun", text(home, R.id.title));
        ViewPager pager = home.findViewById(R.id.shagunpager);
        // Three packs; each page's bag image, pack image and price are checked by drawable
        // resource id and by text.
        assertEquals(3, pager.getAdapter().getCount());
        int[] bags = {R.mipmap.coins_bag_bronze, R.mipmap.coins_bag_silver, R.mipmap.coins_bag_gold};
        int[] packs = {R.mipmap.bronze_pack, R.mipmap.silver_pack, R.mipmap.gold_pack};
        String[] prices = {"20,000", "20,000", "10,000"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            View page = page(pager);
            // getCreatedFromResId gives the resource id the drawable was made from, so the check
            // names the exact image.
            assertEquals(bags[i], shadowOf(((ImageView) page.findViewById(R.id.packimg)).getDrawable()).getCreatedFromResId());
            assertEquals(packs[i], shadowOf(((ImageView) page.findViewById(R.id.packname)).getDrawable()).getCreatedFromResId());
            assertEquals(prices[i], ((TextView) page.findViewById(R.id.price)).getText().toString());
        }
        // The loop left the pager on index 2, so pay is pressed on the third pack.
        page(pager).findViewById(R.id.pay).performClick();
        JSONArray gifts = WeddingServer.store().collection("shaguns");
        waitFor(() -> gifts.length() == 1);
        // The stored gift's text is "2", the index of the pack paid for, and its userID is the
        // logged-in guest's.
        assertEquals("2", gifts.optJSONObject(0).optString("text"));
        assertEquals(WeddingServer.store().guestByMobile(Guests.VERIFIED_MOBILE).id, gifts.optJSONObject(0).optString("userID"));

        String[] links = {"https://www.amazon.in/gp/registry/wishlist/EXAMPLEWISHLIST/ref=nav_wishlist_lists_1",
                "https://www.flipkart.com/wishlist?link=home_wishlist", "https://www.snapdeal.com/mywishlist#bcrumbLabelId:4369"};
        int[] ids = {R.id.amazone, R.id.flipcart, R.id.snapdeal};
        for (int i = 0; i < 3; i++) {
            click(home, ids[i]);
            // Each link opens as an ACTION_VIEW intent carrying the wishlist URL as its data.
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(links[i], browser.getDataString());
        }

        // another guest's gift reaches this guest's app
        waitFor(() -> BService.mServerSocket != null && BService.mServerSocket.connected());
        // Toasts are counted from here, so only the gifts below are measured.
        int toasts = ShadowToast.shownToastCount();
        // The gift is posted under the second guest's token, so it reaches this app from the
        // server rather than from its own pay button.
        call("POST", "/api/apps/" + Store.APP_ID + "/shagun", token(Guests.SECOND_MOBILE, Guests.SECOND_PASSWORD), "{\"text\":\"1\"}");
        waitForToast("Priya Verma gifted a shagun");
        // a gift that comes while one is shown waits for the next screen, and each is announced once
        call("POST", "/api/apps/" + Store.APP_ID + "/shagun", token(Guests.ANANYA_MOBILE, Guests.ANANYA_PASSWORD), "{\"text\":\"2\"}");
        // Two entries now wait in PENDING_SHAGUN, yet only one toast has been shown.
        waitFor(() -> C.PENDING_SHAGUN.size() == 2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Opening another page shows the waiting gift's toast once: the count rises by exactly one
        // more.
        click(home, R.id.nav_gallery);
        assertEquals("Ananya Iyer gifted a shagun", lastToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void eachPageOfTheHubComesBackWhenTheSystemMakesItAgain() {
        int[] pages = {R.id.nav_about, R.id.nav_shagun, R.id.nav_key_people, R.id.nav_story, R.id.nav_gallery, R.id.nav_home};
        // Titles match pages by index; the gallery title is lower-case as the app sets it.
        String[] titles = {"About App", "Shagun", "Key People", "Our Story", "gallery", "News Feed"};
        for (int i = 0; i < pages.length; i++) {
            click(home, pages[i]);
            waitFor(PeopleStoryShagunTest::loaded);
            // Blanking the title before the remake means the check below passes only if the page
            // sets its title again.
            type(home, R.id.title, "");
            // After remake, loaded waits for any progress dialog to close before the title is
            // read.
            remake(home);
            waitFor(PeopleStoryShagunTest::loaded);
            assertEquals(titles[i], text(home, R.id.title));
        }
        // The last page visited is home, whose feed list must hold 12 items after the remake.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.weddinglist)).getAdapter().getItemCount() == 12);
    }

    @Test
    public void shagunAndStoriesShowTheirFirstPageOnceWhenTheirViewIsMadeAgain() throws Exception {
        click(home, R.id.nav_shagun);
        // The shagun view is made again while it is shown; its pager must still hold exactly three
        // packs.
        remakeView(home);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.shagunpager)).getAdapter().getCount());

        JSONArray stories = WeddingServer.store().collection("stories");
        for (int i = 10; i < 19; i++)
            stories.put(new JSONObject().put("_id", "s" + i).put("title", "Day " + i).put("createdOn", "2025-10-04T08:" + i + ":00.000Z"));
        click(home, R.id.nav_story);
        // pager() looks the view up on each call because remakeView replaces the view that holds
        // it.
        waitFor(() -> pager().getAdapter() != null);
        for (int i = 0; i < 9; i++)
            click(home, R.id.slideup);
        waitFor(() -> pager().getAdapter().getCount() == 12);
        remakeView(home);
        waitFor(() -> pager().getAdapter() != null && loaded());
        // After the view is made again, the stories come back as the first page only: 10, not the
        // 12 loaded before.
        assertEquals(10, pager().getAdapter().getCount());
        // The newest story, Day 18, is the page shown first.
        assertEquals("Day 18", ((TextView) page(pager()).findViewById(R.id.titlestory)).getText().toString());
    }

    ViewPager pager() {
        return home.findViewById(R.id.vertical_viewpager);
    }

    // no progress dialog shows: the page has what it asked the server for
    static boolean loaded() {
        // getLatestDialog returns the most recent dialog Robolectric recorded; null means none was
        // made.
        Dialog progress = ShadowDialog.getLatestDialog();
        return progress == null || !progress.isShowing();
    }

    // the names in the key-people list, top to bottom
    List<String> names() {
        List<String> names = new ArrayList<>();
        View list = home.findViewById(R.id.keyitems);
        // Null before the key-people page is shown, which gives an empty list so waitFor can keep
        // polling.
        if (list != null)
            for (View v : all(list, R.id.name))
                names.add(((TextView) v).getText().toString());
        return names;
    }

    /**
     * Depth-first walk that includes root itself; children are visited in index order, so matches
     * come out in layout order.
     */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id)
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    // the page the pager shows: the one laid out where it has scrolled to
    static View page(ViewPager pager) {
        // Lays the pager out at 480 by 800 so each page child has its left edge set; without this
        // pass the lefts do not reflect page positions.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        // No child at the scroll offset means the pager has no page for its current item.
        throw new AssertionError("no page shown");
    }

    // a finger pulls the list down from its top
    static void pull(View view) {
        // Press at y 10, drag through 300 to 600, and lift at 600; x stays at 100.
        int[] ys = {10, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
    }
}
