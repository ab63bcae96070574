/*
 * Robolectric tests for the event details screen and its RSVP form, run against an in-process
 * wedding server whose store the tests read and edit directly. Each test logs a guest in, waits
 * for the socket to connect, then pushes an event notification and taps it to open the details
 * screen. From there the RSVP form is filled through its pickers and chooser dialogs. Results are
 * checked in both places: on screen, where the socket's live update must reach the details screen,
 * and in the stored rsvp record. The default time zone is forced to UTC around every test, so
 * shown times and stored arrival instants line up.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import calritra.acumeet.com.weddingdemo.Activity.EventDetailsActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.RSVPActivity;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.RsvpResponseDialog;
import calritra.acumeet.com.weddingdemo.Service.BService;
import weddingserver.EventApi;
import weddingserver.WeddingServer;

/**
 * The Robolectric runner supplies the Android framework and the Shadow classes that the helpers
 * use to reach dialogs, started intents and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRsvpTest {
    private static final String SANGEET = "5b4c6101f62b567832c9f601";   // Rahul's RSVP, answered by the host
    private static final String WEDDING = "5b4c6101f62b567832c9f602";   // accommodation and pickup, no RSVP
    private static final String RECEPTION = "5b4c6101f62b567832c9f603"; // no accommodation, no pickup
    /**
     * Guest id used by rsvpOf. Every stored-RSVP check in this class reads this guest's answer,
     * whoever is logged in.
     */
    private static final String RAHUL_ID = "5b4c5c01f62b567832c9fd01";

    /**
     * Holds the JVM's default zone from before the test, so tearDown can put it back for other
     * test classes.
     */
    private TimeZone zone;

    /**
     * Runs before each test. It sets UTC so that a time picked as 18:45 is stored as 18:45 with a
     * Z suffix, and so that the shown event time and date do not move with the machine's zone.
     */
    @Before
    public void setUp() {
        // Saved before the override below. Without the save, tearDown could not restore the zone.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Gives each test a newly seeded server, so RSVPs written by one test are not seen by the
        // next.
        freshServer();
    }

    /**
     * Runs after each test, even a failing one, so the UTC override never leaks into later
     * classes.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Logs in and opens the event from its push, as the guest taps it. */
    private EventDetailsActivity openEvent(String mobile, String password, String eventId) {
        // The guest must be logged in before the push, because the payload is built for that
        // guest's id.
        login(mobile, password);
        // Live RSVP updates reach the screen over this socket. The test goes on only when the
        // socket exists and reports connected; otherwise an update could be missed.
        waitFor(() -> BService.mServerSocket != null && BService.mServerSocket.connected());
        // Clears earlier notifications, so latest() returns the one pushed on the next line.
        notifications().cancelAll();
        // Builds the event as the API would return it for this guest, and sends it as a push whose
        // eventTypeID field holds that JSON object.
        push("{\"eventTypeID\":" + EventApi.eventFor(eventId, WeddingServer.store().guestByMobile(mobile).id) + "}");
        return tap(latest(), EventDetailsActivity.class);
    }

    /**
     * Returns null when the event has no rsvp yet, because optJSONObject is used. The
     * missing-answers test relies on that null.
     */
    private static JSONObject rsvpOf(String eventId) {
        return EventApi.eventFor(eventId, RAHUL_ID).optJSONObject("rsvp");
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the intent the click started, or null if it started none. Each call takes the next
     * intent from the shadow's queue, so calls must come in the same order as the clicks.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The month is zero-based, as DatePickerDialog expects: passing 1 selects February, which the
     * form shows as "02".
     */
    private static void pickDate(RSVPActivity form, int year, int month, int day) {
        click(form, R.id.arrivaldate);
        // Casts the newest dialog, so any earlier date picker must be dismissed before this click.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Presses OK so the form's date listener fires. updateDate alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only after the dialog closes, so the next getLatestDialog call does not pick up
        // this picker.
        waitFor(() -> !picker.isShowing());
    }

    /**
     * The hour is on a 24-hour scale: 18 becomes "6 : 45 PM" on the form.
     */
    private static void pickTime(RSVPActivity form, int hour, int minute) {
        click(form, R.id.arrivaltime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /**
     * Finds the chooser row whose item text equals mode and clicks it. If no row matches, nothing
     * is clicked and the wait below does not end by a choice.
     */
    private static void chooseTransport(RSVPActivity form, String mode) {
        click(form, R.id.modeoftransport);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Only rows the layout manager has laid out are reachable through findViewByPosition; the
        // loop assumes every choice is on screen.
        RecyclerView.LayoutManager list = ((RecyclerView) chooser.findViewById(R.id.chooser)).getLayoutManager();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (((TextView) list.findViewByPosition(i).findViewById(R.id.item)).getText().toString().equals(mode))
                list.findViewByPosition(i).performClick();
        }
        waitFor(() -> !chooser.isShowing());
    }

    /**
     * Checks the shown fields of an event this guest has already accepted, then checks the intent
     * behind each tappable field.
     */
    @Test
    public void detailsShowTheEventAndOpenDiallerPagesAndPicture() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        assertEquals("Sangeet Night", text(details, R.id.eventtitle));
        // A start time of 13:30 UTC is shown on a 12-hour clock as "01 : 30 PM", with spaces
        // around the colon.
        assertEquals("01 : 30 PM", text(details, R.id.time));
        assertEquals("13 - Feb - 2031", text(details, R.id.date));
        assertEquals("The Leela Palace", text(details, R.id.veneuename));
        assertEquals("23 Old Airport Road, Kodihalli, Bengaluru, Karnataka, India, 560008", text(details, R.id.venueaddress));
        assertEquals("www.theleela.com", text(details, R.id.venue_website));
        assertTrue(shown(details, R.id.accomView));
        assertEquals("The Leela Palace Rooms", text(details, R.id.accomname));
        // The RSVP block shows, and its button reads Edit instead of RSVP HERE, because this guest
        // already has an answer stored.
        assertTrue(shown(details, R.id.rsvp_attending_event));
        assertEquals("Edit", text(details, R.id.rsvp));
        assertEquals("You are attending this event.", text(details, R.id.attending_event));

        // The venue phone opens the dialler with a tel: URI rather than placing a call.
        Intent dial = clickAndGetStarted(details, R.id.venue_phonenumber);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08025211234", dial.getDataString());
        assertEquals("tel:08025215678", clickAndGetStarted(details, R.id.accoma_phonenumber).getDataString());
        Intent site = clickAndGetStarted(details, R.id.venue_website);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.theleela.com", site.getDataString());
        // The address opens a map query built from the venue's coordinates, not from the address
        // text.
        assertEquals("https://maps.google.com/?q=12.9606,77.6484", clickAndGetStarted(details, R.id.venueaddress).getDataString());
        Intent zoom = clickAndGetStarted(details, R.id.eventimg);
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen receives the event's stored image path as an extra.
        assertEquals(WeddingServer.store().record("events", SANGEET).getString("path"), zoom.getStringExtra(ConstantValues.PATH));
    }

    /**
     * Covers a first RSVP with attendance, accommodation and pickup all answered yes. The update
     * must reach the open details screen and the server store.
     */
    @Test
    public void newRsvpIsSentAndShownLive() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, WEDDING);
        assertEquals("RSVP HERE", text(details, R.id.rsvp));
        // An event with no answer yet shows empty attendance text.
        assertEquals("", text(details, R.id.attending_event));
        click(details, R.id.rsvpviews);
        RSVPActivity form = next(details, RSVPActivity.class);
        click(form, R.id.yes_attend_event);
        click(form, R.id.yes_accomodation_need);
        click(form, R.id.yes_need_pickup);
        type(form, R.id.adults, "2");
        type(form, R.id.children, "1");

        // Opens the date picker once only to check its limits. The picker is dismissed unused
        // before pickDate.
        click(form, R.id.arrivaldate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The earliest date is now, within a 60000 ms tolerance for test run time.
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMinDate(), 60000);
        // The latest date is a fixed instant taken from the event, compared to the millisecond.
        assertEquals(java.time.Instant.parse("2031-02-14T05:00:00Z").toEpochMilli(), picker.getDatePicker().getMaxDate());
        // Dismissing here stops pickDate's getLatestDialog from seeing a picker that is still
        // open.
        picker.dismiss();
        // Month index 1 is shown as "02" on the next line.
        pickDate(form, 2031, 1, 13);
        assertEquals("13 - 02 - 2031", text(form, R.id.date));
        pickTime(form, 18, 45);
        assertEquals("6 : 45 PM", text(form, R.id.time));
        // The form shows the chosen mode in R.id.mode, not in the modeoftransport field that was
        // clicked.
        chooseTransport(form, "TRAIN");
        assertEquals("TRAIN", text(form, R.id.mode));
        type(form, R.id.transportnumber, "12628");
        type(form, R.id.message, "See you there");
        click(form, R.id.submit);

        // Two conditions must both hold: the form has closed, and the details screen, kept in the
        // background, has switched to Edit from the live update.
        waitFor(() -> form.isFinishing() && "Edit".equals(text(details, R.id.rsvp)));
        assertEquals("You are attending this event.", text(details, R.id.attending_event));
        JSONObject rsvp = rsvpOf(WEDDING);
        assertEquals(1, rsvp.getInt("accept"));
        assertEquals(1, rsvp.getInt("accomodation"));
        assertEquals(1, rsvp.getInt("pickup"));
        assertEquals(2, rsvp.getInt("adults"));
        assertEquals(1, rsvp.getInt("children"));
        // Picked at 18:45 with the default zone set to UTC, the arrival is stored with the same
        // clock time and a Z suffix.
        assertEquals("2031-02-13T18:45:00.000Z", rsvp.getString("arrival"));
        assertEquals("TRAIN", rsvp.getString("modeOfTransport"));
        assertEquals("12628", rsvp.getString("transportNo"));
        assertEquals("See you there", rsvp.getString("message"));
    }

    /**
     * Editing an answer opens the form with the saved values already filled in. Switching to
     * decline stores a reduced answer.
     */
    @Test
    public void editOpensTheFormFilledAndStoresTheChange() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        click(details, R.id.rsvpviews);
        RSVPActivity form = next(details, RSVPActivity.class);
        assertEquals("2", text(form, R.id.adults));
        assertEquals("1", text(form, R.id.children));
        assertEquals("13 - 02 - 2031", text(form, R.id.date));
        // The prefilled time uses a zero-padded form with no spaces, unlike the text the time
        // picker writes.
        assertEquals("04:30 AM", text(form, R.id.time));
        assertEquals("FLIGHT", text(form, R.id.mode));
        assertEquals("AI 865", text(form, R.id.transportnumber));
        assertEquals("Looking forward to it!", text(form, R.id.message));

        click(form, R.id.no_attend_event);
        click(form, R.id.submit);
        // Waits for the live update to change the attendance line, not just for the form to close.
        waitFor(() -> form.isFinishing() && "You are not attending this event.".equals(text(details, R.id.attending_event)));
        assertFalse(shown(details, R.id.pickup_status));
        // Exactly one request goes to the RSVP path, so an edit is sent once and as an update.
        assertEquals(1, WeddingServer.requestCount("/api/rsvp/"));
        JSONObject rsvp = rsvpOf(SANGEET);
        assertEquals(0, rsvp.getInt("accept"));
        // Declining clears the guest counts and travel fields in the stored answer but keeps the
        // message, as the next lines show.
        assertFalse(rsvp.has("adults"));
        assertFalse(rsvp.has("modeOfTransport"));
        assertEquals("Looking forward to it!", rsvp.getString("message"));
    }

    /**
     * If only the message changes, the arrival must not be reset or rebuilt from the shown text.
     */
    @Test
    public void editWithoutPickingAgainKeepsTheSavedArrival() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        click(details, R.id.rsvpviews);
        RSVPActivity form = next(details, RSVPActivity.class);
        type(form, R.id.message, "Landing as planned");
        click(form, R.id.submit);
        waitFor(() -> form.isFinishing() && "Landing as planned".equals(rsvpOf(SANGEET).optString("message")));
        // The stored arrival is still the original instant, even though the form showed it in a
        // different text format.
        assertEquals("2031-02-13T04:30:00.000Z", rsvpOf(SANGEET).getString("arrival"));
    }

    /**
     * Two details screens are open at once. An update for one event must not break live updates
     * for the other screen.
     */
    @Test
    public void anUpdateOfAnotherEventLeavesTheShownEventLive() throws Exception {
        EventDetailsActivity sangeet = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        // A second push opens a new details screen for another event on top of the first.
        push("{\"eventTypeID\":" + EventApi.eventFor(RECEPTION, RAHUL_ID) + "}");
        EventDetailsActivity reception = tap(latest(), EventDetailsActivity.class);
        click(reception, R.id.rsvpviews);
        // This answer goes to the second event; its update also reaches the first screen.
        RSVPActivity first = next(reception, RSVPActivity.class);
        click(first, R.id.yes_attend_event);
        click(first, R.id.submit);
        waitFor(() -> first.isFinishing() && "You are attending this event.".equals(text(reception, R.id.attending_event)));
        // the sangeet screen got the reception's event:update too, and passed it by
        click(sangeet, R.id.rsvpviews);
        // The first screen must still accept an edit and show its own event's live update.
        RSVPActivity form = next(sangeet, RSVPActivity.class);
        click(form, R.id.no_attend_event);
        click(form, R.id.submit);
        waitFor(() -> form.isFinishing() && "You are not attending this event.".equals(text(sangeet, R.id.attending_event)));
    }

    /**
     * Checks the form's validation order with attendance and pickup set to yes: guest count, date,
     * time, transport mode, transport number. Each failure only shows a toast.
     */
    @Test
    public void missingAnswersGiveTheFormsMessagesAndSendNothing() {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, WEDDING);
        click(details, R.id.rsvpviews);
        RSVPActivity form = next(details, RSVPActivity.class);
        click(form, R.id.yes_attend_event);
        click(form, R.id.yes_need_pickup);
        click(form, R.id.submit);
        // With neither adults nor children typed, the count check comes first.
        assertEquals("Please add children or adults", lastToast());
        // One child is enough to pass the count check, without any adults.
        type(form, R.id.children, "1");
        click(form, R.id.submit);
        assertEquals("please select date", lastToast());
        pickDate(form, 2031, 1, 13);
        click(form, R.id.submit);
        assertEquals("please select time", lastToast());
        pickTime(form, 9, 0);
        click(form, R.id.submit);
        assertEquals("please select transport mode", lastToast());
        chooseTransport(form, "BUS");
        click(form, R.id.submit);
        assertEquals("please add transport number", lastToast());
        // Runs any service the form may have started, so the checks below would see a request sent
        // that way.
        runStartedServices();
        assertFalse(form.isFinishing());
        // No request reached the events path, where a first answer for this event would go.
        assertEquals(0, WeddingServer.requestCount("/api/events/"));
        // Null because rsvpOf uses optJSONObject and the event still has no rsvp.
        assertNull(rsvpOf(WEDDING));
    }

    /**
     * The pickup status block appears for an event with a host's reply to a pickup request.
     * Tapping it opens a dialog with the host's contact and message.
     */
    @Test
    public void pickupDetailsShowTheHostsAnswer() {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        assertTrue(shown(details, R.id.pickup_status));
        assertEquals("See who's coming to pick you up from flight.", text(details, R.id.pickup_from));
        click(details, R.id.details_user);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be the RSVP response dialog type, not a generic one.
        assertTrue(dialog instanceof RsvpResponseDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Ramesh Kumar", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("9000000001", ((TextView) dialog.findViewById(R.id.mobile)).getText().toString());
        assertEquals("I will pick you up at the airport arrival gate.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    /**
     * The RSVP block is hidden in two cases: for a guest without RSVP rights, and for any guest
     * once the event date has passed.
     */
    @Test
    public void rsvpAndPickupOnlyForAPrivilegedGuestBeforeTheEvent() throws Exception {
        EventDetailsActivity vikram = openEvent(Guests.NO_RSVP_MOBILE, Guests.NO_RSVP_PASSWORD, WEDDING);
        assertEquals("Wedding Ceremony", text(vikram, R.id.eventtitle));
        assertFalse(shown(vikram, R.id.rsvp_attending_event));

        // Resets the server so the second half starts with the original store and a new login.
        freshServer();
        // Moves the stored event into the past before the push, so eventFor builds the push from
        // the changed date.
        WeddingServer.store().record("events", SANGEET).put("dateTime", "2020-02-13T13:30:00.000Z");
        EventDetailsActivity past = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, SANGEET);
        assertEquals("13 - Feb - 2020", text(past, R.id.date));
        assertFalse(shown(past, R.id.rsvp_attending_event));
        // Pickup status is hidden for the past event too, although the stored pickup answer is
        // unchanged.
        assertFalse(shown(past, R.id.pickup_status));
    }

    /**
     * When an event offers neither accommodation nor pickup, the details screen hides both
     * sections and the form hides its extra questions.
     */
    @Test
    public void eventWithoutOffersHidesAccommodationAndTheFormsQuestions() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, RECEPTION);
        assertFalse(shown(details, R.id.accomView));
        assertFalse(shown(details, R.id.pickup_status));
        click(details, R.id.rsvpviews);
        RSVPActivity form = next(details, RSVPActivity.class);
        // The whole block of extra questions is hidden, so only the attendance choice is left.
        assertFalse(shown(form, R.id.formview));
        click(form, R.id.yes_attend_event);
        click(form, R.id.submit);
        waitFor(() -> form.isFinishing() && "You are attending this event.".equals(text(details, R.id.attending_event)));
        JSONObject rsvp = rsvpOf(RECEPTION);
        assertEquals(1, rsvp.getInt("accept"));
        // Questions that are not offered are stored as 0 rather than left out.
        assertEquals(0, rsvp.getInt("accomodation"));
        assertEquals(0, rsvp.getInt("pickup"));
        // No arrival is stored, since the arrival question never appeared.
        assertFalse(rsvp.has("arrival"));
    }

    /**
     * Two forms are opened for one unanswered event before either is sent. The second, still a new
     * answer, must be refused.
     */
    @Test
    public void aSecondNewRsvpForTheSameEventIsRefusedWithTheServersMessage() throws Exception {
        EventDetailsActivity details = openEvent(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD, RECEPTION);
        click(details, R.id.rsvpviews);
        RSVPActivity first = next(details, RSVPActivity.class);
        // Both forms are opened as new answers, because the details screen has not yet seen any
        // answer.
        click(details, R.id.rsvpviews);
        RSVPActivity second = next(details, RSVPActivity.class);
        click(first, R.id.yes_attend_event);
        click(first, R.id.submit);
        waitFor(first::isFinishing);
        click(second, R.id.no_attend_event);
        click(second, R.id.submit);
        // The refusal text comes from the server's reply and is shown as a toast.
        waitForToast("You have already answered this event");
        // The refused form stays open.
        assertFalse(second.isFinishing());
        // The first answer still stands; the refused decline changed nothing.
        assertEquals(1, rsvpOf(RECEPTION).getInt("accept"));
    }
}
