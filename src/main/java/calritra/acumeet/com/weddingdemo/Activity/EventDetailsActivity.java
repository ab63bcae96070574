/*
 * Shows one event's time, venue, optional accommodation, image and the user's RSVP, read from the
 * JSON string passed in the launching intent under ConstantValues.INFO, and redraws it when the
 * shared socket sends an "event:update" message. onCreate loads the token, registers updateSocket
 * through socketOn and renders through setEventInfo, which hands the JSON to updateInfo. Socket
 * messages re-enter setEventInfo with the SOCKET_UPDATE status, and they are drawn only when their
 * id equals the eventId stored by the last render. Tapping the RSVP row opens RSVPActivity for a
 * result, and a SUCCESS_CODE answer sets isRSVPEdit. On leaving, isRSVPEdit is passed back to the
 * caller when the intent has no TYPE extra; with a TYPE extra, HomeActivity is started instead.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.RsvpResponseDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;

public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * eventInfo holds the JSON last drawn and is forwarded to RSVPActivity; eventId is the id of
     * that JSON and is compared with each socket payload.
     */
    private String eventInfo = "", eventId = "";
    private Socket mSocket;
    /**
     * Set only when the RSVP row is tapped, so that onDestroy leaves the socket listener attached
     * while RSVPActivity is in front; every exit path clears it again.
     */
    private boolean isNeedUpdate;
    private boolean isRSVPEdit;
    private TextView rsvp, attendingEvent, veneuePhoneNumber, veneueWebsite;
    /**
     * Raised by updateSocket just before a socket payload is drawn and lowered again at the end of
     * both branches of setEventInfo.
     */
    private boolean isUpdatedComplete;
    /**
     * Filled by updateInfo only for an accepted RSVP that carries a response; the details_user tap
     * shows a dialog only when it is non-empty.
     */
    private String rsvpResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_event_details);

        /**
         * set app id for collect and verify the events related to app
         */
        C.getAppID();
        // Copies the stored login token into the static C.GET_TOKEN field, where other code in the
        // app reads it.
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);

        // The listener posts its work to the UI thread, so no socket update is drawn before this
        // method has finished its own first render.
        socketOn();

        ((TextView) findViewById(R.id.title)).setText(C.getFixedText("Details"));
        ((TextView) findViewById(R.id.title)).setTypeface(C.getBlackToBlackFont(this));

        /**
         * set font to the views
         */
        ((TextView) findViewById(R.id.rsvp)).setTypeface(C.getRobotoMediumFont(this));
        ((TextView) findViewById(R.id.detail)).setTypeface(C.getRobotoMediumFont(this));


        /**
         * Initialize the views
         */
        rsvp = (TextView) findViewById(R.id.rsvp);
        attendingEvent = (TextView) findViewById(R.id.attending_event);
        veneuePhoneNumber = (TextView) findViewById(R.id.venue_phonenumber);
        veneueWebsite = (TextView) findViewById(R.id.venue_website);

        /**
         * set on click listener to view
         */
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.rsvpviews).setOnClickListener(this);
        findViewById(R.id.details_user).setOnClickListener(this);

        /**
         * open dialer, website or map for the venue
         */
        findViewById(R.id.venue_phonenumber).setOnClickListener(this);
        findViewById(R.id.venue_website).setOnClickListener(this);
        findViewById(R.id.venueaddress).setOnClickListener(this);

        /**
         * open dialer, website or map for the accommodation
         */
        findViewById(R.id.accoma_phonenumber).setOnClickListener(this);
        findViewById(R.id.accoma_website).setOnClickListener(this);
        findViewById(R.id.accomaddress).setOnClickListener(this);


        // The first render uses the intent's JSON directly; the status argument is not the socket
        // one, so there is no id check.
        setEventInfo(getIntent().getStringExtra(ConstantValues.INFO), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bactto:
                isNeedUpdate = false;
                // A null TYPE extra means the screen was opened for a result and must report an
                // RSVP change; any TYPE value means it was opened directly, so HomeActivity is
                // started to give the user a screen to return to.
                if (getIntent().getStringExtra(ConstantValues.TYPE) == null) {
                    if (isRSVPEdit) {
                        setResult(ConstantValues.SUCCESS_CODE);
                    }
                } else {
                    startActivity(new Intent(EventDetailsActivity.this, HomeActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
                break;
            case R.id.rsvpviews:
                // Keeps the socket listener registered if this activity is destroyed while
                // RSVPActivity is open.
                isNeedUpdate = true;
                if (rsvp.getText().toString().equals("RSVP HERE")) {
                    // Both branches start the same RSVPActivity request, forwarding the drawn
                    // event JSON and this intent's event_date so RSVPActivity works on the same
                    // event.
                    startActivityForResult(new Intent(EventDetailsActivity.this, RSVPActivity.class).putExtra(ConstantValues.INFO, eventInfo).putExtra("event_date", getIntent().getStringExtra("event_date")), ConstantValues.SUCCESS_CODE);
                } else {
                    startActivityForResult(new Intent(EventDetailsActivity.this, RSVPActivity.class).putExtra(ConstantValues.INFO, eventInfo).putExtra("event_date", getIntent().getStringExtra("event_date")), ConstantValues.SUCCESS_CODE);
                }

                break;

            case R.id.details_user:
                // The dialog opens only after updateInfo has stored a response; before that, the
                // tap does nothing.
                if (!TextUtils.isEmpty(rsvpResponse)) {
                    new RsvpResponseDialog(this, rsvpResponse).show();
                }
                break;

            case R.id.venue_phonenumber:
                // An empty number opens nothing; any other text is put after "tel:" and handed to
                // the dialer, which still needs the user to place the call.
                if (!TextUtils.isEmpty(((TextView) findViewById(R.id.venue_phonenumber)).getText().toString())) {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + ((TextView) findViewById(R.id.venue_phonenumber)).getText().toString()));
                    startActivity(call);
                }
                break;

            case R.id.venue_website:
                String url = ((TextView) findViewById(R.id.venue_website)).getText().toString();
                if (url.startsWith("www.")) {
                    url = "https://" + url;
                }

                if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
                    Intent appWebsite = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(appWebsite);
                }
                break;

            case R.id.venueaddress:
                // The tag holds the venue's location URL, which updateInfo set from the event's
                // location object; the URL is opened with ACTION_VIEW.
                Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(findViewById(R.id.venueaddress).getTag().toString()));
                startActivity(map);
                break;

            case R.id.accoma_phonenumber:
                // Same rule as the venue number: only non-empty text is passed to the dialer.
                if (!TextUtils.isEmpty(((TextView) findViewById(R.id.accoma_phonenumber)).getText().toString())) {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + ((TextView) findViewById(R.id.accoma_phonenumber)).getText().toString()));
                    startActivity(call);
                }
                break;

            case R.id.accoma_website:
                String url1 = ((TextView) findViewById(R.id.accoma_website)).getText().toString();
                if (url1.startsWith("www.")) {
                    url1 = "https://" + url1;
                }

                if (!TextUtils.isEmpty(url1) && URLUtil.isValidUrl(url1)) {
                    Intent appWebsite = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url1));
                    startActivity(appWebsite);
                }
                break;

            case R.id.accomaddress:
                // The tag is set only when accommodation is available; otherwise accomView, which
                // holds this view, is hidden.
                Intent accomaddress = new Intent(Intent.ACTION_VIEW, Uri.parse(findViewById(R.id.accomaddress).getTag().toString()));
                startActivity(accomaddress);
                break;
        }
    }

    /**
     * show the event info; for socket updates only if the id matches the shown event
     */
    private void setEventInfo(String eventInfo, String status) {
        /**
         * show the RSVP section only while the event is still upcoming
         */
        if (AppPrivilege.isRSVPCreatePermission()) {
            // The RSVP block appears only if the user holds the RSVP-create privilege and the
            // event is still in the future; without the privilege, its visibility stays as the
            // layout declares.
            findViewById(R.id.rsvp_attending_event).setVisibility(isNeedRSVP() ? View.VISIBLE : View.GONE);
        }

        final Model model = new Model(eventInfo);
        final Model event = new Model(model.getEvent());
        if (status.equals(ConstantValues.SOCKET_UPDATE)) {
            // A payload for another event is ignored and only the flag is lowered, so the next
            // message is handled again.
            if (eventId.equals(model.getId())) {
                updateInfo(eventInfo);
            } else {
                isUpdatedComplete = false;
            }
        } else {
            updateInfo(eventInfo);
        }
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.event_scroll));
    }

    private void updateInfo(String eventInfo) {
        final Model model = new Model(eventInfo);
        // Stored for the RSVP button; every render, first or from the socket, replaces it.
        this.eventInfo = eventInfo;
        /**
         * get event id for update from socket
         * we'll only update if id matched with eventId
         */
        eventId = model.getId();
        // The venue fields come from the nested event object and the accommodation fields from a
        // separate nested object; only the accommodation block depends on isAccomodationAvailable.
        final Model event = new Model(model.getEvent());
        final Model accoma = new Model(model.getAccomodation());
        ((TextView) findViewById(R.id.time)).setText(C.parseDate(model.getDateTime(), new SimpleDateFormat("hh : mm aaa")));
        ((TextView) findViewById(R.id.date)).setText(C.parseDate(model.getDateTime(), new SimpleDateFormat("dd - MMM - yyyy")));
        ((TextView) findViewById(R.id.veneuename)).setText(event.getVenuee());

        final Model locationUrl = new Model(event.getLocation());
        // The location URL is kept on the view's tag, not in its text, so the venueaddress tap can
        // open the map link while the view shows a readable address.
        findViewById(R.id.venueaddress).setTag(locationUrl.getUrl());
        ((TextView) findViewById(R.id.venueaddress)).setText(event.getAddress1() + ", " + event.getAddress2() + ", " + event.getCity() + ", " + event.getState() + ", " + event.getCountry() + ", " + event.getPincode());
        ((TextView) findViewById(R.id.venue_phonenumber)).setText(event.getPhoneNumber());
        ((TextView) findViewById(R.id.venue_website)).setText(event.getWebsite());


        ((TextView) findViewById(R.id.accomname)).setText(accoma.getVenuee());

        // The accommodation name is written before this check; the address, phone and website are
        // written only when accommodation is available.
        if (model.isAccomodationAvailable()) {
            findViewById(R.id.accomView).setVisibility(View.VISIBLE);
            final Model accomLocationUrl = new Model(accoma.getLocation());
            findViewById(R.id.accomaddress).setTag(accomLocationUrl.getUrl());
            ((TextView) findViewById(R.id.accomaddress)).setText(accoma.getAddress1() + ", " + accoma.getAddress2() + ", " + accoma.getCity() + ", " + accoma.getState() + ", " + accoma.getCountry() + ", " + accoma.getPincode());
            ((TextView) findViewById(R.id.accoma_phonenumber)).setText(accoma.getPhoneNumber());
            ((TextView) findViewById(R.id.accoma_website)).setText(accoma.getWebsite());
        } else {
            findViewById(R.id.accomView).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.eventtitle)).setText(model.getName());

        /**
         * set font roboto regular for all dynamic views
         */
        ((TextView) findViewById(R.id.time)).setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.date)).setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.veneuename)).setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.venueaddress)).setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.accomname)).setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.accomaddress)).setTypeface(C.getRobotoRegularFont(this));

        /**
         * check RSVP info not null and set the value
         */
        if (!model.isKeyNull("rsvp")) {
            // Any stored RSVP relabels the button "Edit"; an RSVP without an "accept" key changes
            // only this label.
            rsvp.setText("Edit");
            Model rsvpModel = new Model(model.getRSVP());
            if (rsvpModel != null && !rsvpModel.isKeyNull("accept")) {
                // The accept status picks the attending text; setRSVP ignores the accommodation
                // status.
                setRSVP(rsvpModel.getAccomodationStatus(), rsvpModel.getAcceptStatus());
                if (!rsvpModel.isKeyNull("response") &&
                        rsvpModel.getAcceptStatus() == 1) {
                    if (isNeedRSVP()) {
                        // Pickup help is shown only for upcoming events; for a past event the view
                        // keeps its previous visibility.
                        findViewById(R.id.pickup_status).setVisibility(View.VISIBLE);
                    }
                    // Only TRAIN, FLIGHT and BUS change the hint; any other transport value leaves
                    // the text it already had.
                    if (rsvpModel.getModeOfTransport().equals("TRAIN")) {
                        ((TextView) findViewById(R.id.pickup_from)).setText("See who's coming to pick you up from station.");
                    } else if (rsvpModel.getModeOfTransport().equals("FLIGHT")) {
                        ((TextView) findViewById(R.id.pickup_from)).setText("See who's coming to pick you up from flight.");
                    } else if (rsvpModel.getModeOfTransport().equals("BUS")) {
                        ((TextView) findViewById(R.id.pickup_from)).setText("See who's coming to pick you up from bus stand");
                    }
                    rsvpResponse = rsvpModel.getResponse();
                } else {
                    findViewById(R.id.pickup_status).setVisibility(View.GONE);
                }
            }
        }
        // The thumbnail is loaded only when an image path exists, with the same placeholder for
        // loading and for errors; the tap opens the full path, not the thumbnail, in
        // ImageZoomActivity.
        if (!TextUtils.isEmpty(model.getImagePath())) {
            Glide.with(this).load(model.getThumbnail()).placeholder(R.drawable.frame_placeholder).error(R.drawable.frame_placeholder).into(((ImageView) findViewById(R.id.eventimg)));

            findViewById(R.id.eventimg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EventDetailsActivity.this, ImageZoomActivity.class).putExtra(ConstantValues.PATH, model.getPath()));
                }
            });
        }
        // Lowering the flag at the end lets the next socket message be drawn.
        isUpdatedComplete = false;
    }

    /**
     * set RSVP status to views
     */
    private void setRSVP(int accomodationStatus, int acceptStatus) {
        // Only 1 and 0 change the text; any other accept value leaves the attending text as it
        // was.
        if (acceptStatus == 1) {
            ((TextView) findViewById(R.id.attending_event)).setText("You are attending this event.");
        } else if (acceptStatus == 0) {
            ((TextView) findViewById(R.id.attending_event)).setText("You are not attending this event.");
        }
    }

    /**
     * Rebuilds the event's minute-level time from the intent's event_date, not from the drawn
     * JSON, and reports whether that time is still ahead.
     */
    private boolean isNeedRSVP() {
        Calendar eventDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        // Each field is formatted separately and parsed as an int; text that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        int year = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("yyyy")));
        int month = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("MM")));
        int day = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("dd")));

        int hr = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("HH")));
        int min = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("mm")));

        eventDate.set(Calendar.YEAR, year);
        // Calendar months start at zero, so a formatted month of "07" is stored as 6.
        eventDate.set(Calendar.MONTH, month - 1);
        eventDate.set(Calendar.DAY_OF_MONTH, day);
        eventDate.set(Calendar.HOUR_OF_DAY, hr);
        // Seconds and milliseconds are not set, so they keep the current time's values and the
        // comparison works to the minute.
        eventDate.set(Calendar.MINUTE, min);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Log.e("current date", sdf.format(currentDate.getTime()));
        Log.e("event date", sdf.format(eventDate.getTime()));

        // Returns true only when the current moment is strictly earlier; at or after the event
        // minute, RSVP editing is treated as closed.
        if (currentDate.getTime().before(eventDate.getTime())) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RSVPActivity answers SUCCESS_CODE once the RSVP is stored
        if (resultCode == ConstantValues.SUCCESS_CODE)
            isRSVPEdit = true;
    }

    private void socketOff() {
        if (mSocket != null) {
            // Removes only this activity's listener and leaves the shared socket connected for
            // other screens.
            mSocket.off("event:update", updateSocket);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the RSVP screen was the last thing opened, the listener stays attached after
        // destroy.
        if (!isNeedUpdate) {
            socketOff();
        }
    }


    /**
     * Socket callbacks do not run on the main thread, so the handler posts to the UI thread before
     * it touches any view; args[0] is the payload, turned into a JSON string.
     */
    private Emitter.Listener updateSocket = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            EventDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is raised before rendering, and setEventInfo lowers it in both
                    // branches.
                    if (!isUpdatedComplete) {
                        Log.e("Event Update", args[0].toString());
                        isUpdatedComplete = true;
                        setEventInfo(args[0].toString(), ConstantValues.SOCKET_UPDATE);
                    }
                }
            });
        }
    };

    private void socketOn() {
        // Reuses the socket kept in BService; if it is absent or disconnected, C.startSocket is
        // called and the field is read again, so the listener goes on the current instance.
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            if (!mSocket.connected()) {
                C.startSocket();
                mSocket = BService.mServerSocket; // the socket that replaced the one that was down
            }
            mSocket.on("event:update", updateSocket);
        } else {
            // With no socket at all, the listener is registered on whatever instance C.startSocket
            // left in BService.
            C.startSocket();
            mSocket = BService.mServerSocket;
            mSocket.on("event:update", updateSocket);
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key runs the same exit rules as the toolbar back view, and it also
        // detaches the listener directly.
        super.onBackPressed();
        socketOff();
        isNeedUpdate = false;
        if (getIntent().getStringExtra(ConstantValues.TYPE) == null) {
            if (isRSVPEdit) {
                setResult(ConstantValues.SUCCESS_CODE);
            }
        } else {
            startActivity(new Intent(EventDetailsActivity.this, HomeActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
    }
}
