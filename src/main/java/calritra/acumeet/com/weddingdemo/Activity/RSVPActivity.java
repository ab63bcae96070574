/*
 * Drives the RSVP screen for one event: the guest answers three yes/no questions (attending,
 * accommodation, pickup) and, when needed, fills in guest counts, an arrival date and time, and
 * transport details before submitting. Each answer updates a flag and an int status and leads to
 * renderView, which enables or greys out the detail fields and stamps each with a tag of 1 or 0.
 * onCreate runs allDisableViews, then initializeCalender, then setInfo, so a saved reply from the
 * intent can pre-fill a form that starts disabled. On submit, validated fields tagged 1 go out as
 * a multipart request, POST for a new reply and PUT for an edit, and success returns the accept
 * and accommodation statuses to the caller.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.socket.client.Socket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.ChooserDialog;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.MultipartRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * Serves as the click listener for every control and as the error listener of both request paths;
 * its JSON response listener is used by makeRSVPRequest, while the multipart path reports success
 * to r_upload.
 */
public class RSVPActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener

{
    /**
     * Created just before a request is queued and dismissed by whichever response or error
     * listener fires.
     */
    private ProgressDialog pd;

    /**
     * The event id comes from the intent's info JSON; the reply id is set only when that JSON
     * holds a saved reply, and both are formatted into the request URL.
     */
    private String eventid, rsvpid;

    /**
     * Set once setInfo finds a saved reply; it switches submission to the edit URL and the PUT
     * method.
     */
    private boolean isEdit;

    /**
     * Radio-style images; each answer handler checks one image of its pair and unchecks the other.
     */
    private ImageView yesAttendTick, noAttendTick,
            yesAccomodationTick, noAccomodationTick,
            yesPickupNeedTick, noPickupNeedTick;

    /**
     * Read by renderView and the click handlers to decide which detail fields are usable; they
     * change together with rsvp_status, accom_status and pickup_status.
     */
    private boolean isAttendingEvent, isNeedAccomodation, isNeedPickup;

    private TextView dateSelectedText, timeSelectedText, transportModeText;

    private EditText adults, children, transportNumber, message;

    /**
     * setEnableOrDisable never touches these rows, so their click handlers check the flags
     * instead; the tags on the date row and the mode row decide whether arrival and mode are sent.
     */
    private RelativeLayout arrivalDateView, arrivalTimeView, modeOfTransportView;

    private boolean isValidateFields;

    private LinearLayout yesAttendEvent, noAttentEvent;

    private LinearLayout yesAccomodationNeed, noAccomodationNeed;

    private LinearLayout yesPickupNeed, noPickupNeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsvp);

        yesAttendEvent = (LinearLayout) findViewById(R.id.yes_attend_event);
        noAttentEvent = (LinearLayout) findViewById(R.id.no_attend_event);

        yesAttendTick = (ImageView) findViewById(R.id.yesattendtick);
        noAttendTick = (ImageView) findViewById(R.id.noattendtick);

        yesAccomodationNeed = (LinearLayout) findViewById(R.id.yes_accomodation_need);
        noAccomodationNeed = (LinearLayout) findViewById(R.id.no_accomodation_need);

        yesAccomodationTick = (ImageView) findViewById(R.id.yes_accomodation_tick);
        noAccomodationTick = (ImageView) findViewById(R.id.no_accomodation_tick);

        yesPickupNeed = (LinearLayout) findViewById(R.id.yes_need_pickup);
        noPickupNeed = (LinearLayout) findViewById(R.id.no_need_pickup);

        yesPickupNeedTick = (ImageView) findViewById(R.id.yes_need_pickup_tick);
        noPickupNeedTick = (ImageView) findViewById(R.id.no_need_pickup_tick);

        dateSelectedText = (TextView) findViewById(R.id.date);
        timeSelectedText = (TextView) findViewById(R.id.time);
        transportModeText = (TextView) findViewById(R.id.mode);

        adults = (EditText) findViewById(R.id.adults);
        children = (EditText) findViewById(R.id.children);
        message = (EditText) findViewById(R.id.message);
        transportNumber = (EditText) findViewById(R.id.transportnumber);

        arrivalDateView = (RelativeLayout) findViewById(R.id.arrivaldate);
        arrivalTimeView = (RelativeLayout) findViewById(R.id.arrivaltime);
        modeOfTransportView = (RelativeLayout) findViewById(R.id.modeoftransport);

        yesAttendEvent.setOnClickListener(this);
        noAttentEvent.setOnClickListener(this);

        yesAccomodationNeed.setOnClickListener(this);
        noAccomodationNeed.setOnClickListener(this);

        yesPickupNeed.setOnClickListener(this);
        noPickupNeed.setOnClickListener(this);

        modeOfTransportView.setOnClickListener(this);

        findViewById(R.id.arrivaldate).setOnClickListener(this);
        findViewById(R.id.arrivaltime).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.bactto).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText("RSVP");

        ((TextView) findViewById(R.id.title)).setTypeface(C.getBlackToBlackFont(this));
        ((TextView) findViewById(R.id.subtext)).setTypeface(C.getRobotoMediumFont(this));

        // Stops the parent from intercepting drags that start in the message box so a long message
        // can scroll inside it; the block is lifted on ACTION_UP, and returning false leaves
        // normal text handling to the EditText.
        message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.message) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking removes the pointer-index bits so the action code compares correctly
                    // during multi-touch.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Starts with every detail field greyed and tagged 0, so nothing optional is sent until an
        // answer enables it.
        allDisableViews();

        // Runs before setInfo, which replaces this event-date seed when a saved arrival exists.
        initializeCalender();
        setInfo(getIntent().getStringExtra(ConstantValues.INFO));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes_attend_event:
                yesAttendingEvent();
                break;
            case R.id.no_attend_event:
                notAttendingEvent();
                break;
            case R.id.yes_accomodation_need:
                yesAccomodationNeed();
                break;
            case R.id.no_accomodation_need:
                // noNeedAccomodation does not re-render by itself, so the click path calls
                // renderView afterwards; the pickup "no" branch below does the same.
                noNeedAccomodation();
                renderView();
                break;
            case R.id.yes_need_pickup:
                yesNeedPickup();
                break;
            case R.id.no_need_pickup:
                noNeedPickup();
                isNeedPickup = false;
                renderView();
                break;
            case R.id.modeoftransport:
                // The chooser opens only while pickup is wanted; the chosen value reaches
                // transportModeText through the transportMode callback.
                if (isNeedPickup)
                    new ChooserDialog(this, "rsvp_transport_mode", transportMode, "").show();
                break;
            case R.id.arrivaldate:
                // A date or time can be picked only when the guest is attending and wants
                // accommodation or pickup; otherwise the tap is ignored.
                if (isAttendingEvent) {
                    if (isNeedAccomodation || isNeedPickup) {
                        // The picker opens on myCalendar's date, which is the event date until a
                        // saved arrival or an earlier pick changes it.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                        // The arrival date is bounded from the current moment up to the event date
                        // from setMaxCalenderDate, so past days and days after the event cannot be
                        // chosen.
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                        datePickerDialog.getDatePicker().setMaxDate(setMaxCalenderDate().getTime());
                        datePickerDialog.show();
                    }
                }
                break;
            case R.id.arrivaltime:
                if (isAttendingEvent) {
                    if (isNeedAccomodation || isNeedPickup) {
                        setTime();
                    }
                }
                break;
            case R.id.submit:
                if (validateFields()) {
                    // Sends the three current statuses and an empty image string; the task
                    // reassigns the statuses to the same fields.
                    rsvpSendRequest(accom_status, rsvp_status, pickup_status, "");
                }
                break;
            case R.id.bactto:
                finish();
                break;
        }

    }

    // set event max date
    private Date setMaxCalenderDate() {
        // Reads the "event_date" extra as an ISO-8601 UTC timestamp with milliseconds and a
        // literal Z; a parse error is only printed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = simpleDateFormat.parse(getIntent().getStringExtra("event_date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // initialize the calendar with the event date
    private void initializeCalender() {
        // Each field is read by passing the extra to C.parseDate with a single-field pattern and
        // parsing the returned digits, so a month of 07 becomes 7 and then index 6. Hour and
        // minute keep the values from when the calendar was created until the request code
        // overwrites them.
        int year = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("yyyy")));
        int month = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("MM")));
        int day = Integer.parseInt(C.parseDate(getIntent().getStringExtra("event_date"), new SimpleDateFormat("dd")));

        myCalendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based
        myCalendar.set(Calendar.MONTH, month - 1);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);

    }

    //set details
    private void setInfo(String infos) {
        // Wraps the info string in a Model; pickup and accommodation availability decide which
        // sections are hidden.
        Model model = new Model(infos);

        eventid = model.getId();
        // Counts the hidden sections; when both are unavailable the count reaches 2 and the whole
        // detail form is hidden.
        int count = 0;

        if (!model.isPickUpAvailable()) {
            findViewById(R.id.pickup_available).setVisibility(View.GONE);
            findViewById(R.id.mode_of_transportview).setVisibility(View.GONE);
            findViewById(R.id.transport_number_view).setVisibility(View.GONE);
            count++;
        }
        if (!model.isAccomodationAvailable()) {
            findViewById(R.id.accom_available).setVisibility(View.GONE);
            count++;
        }
        if (count == 2)
            findViewById(R.id.formview).setVisibility(View.GONE);

        // A non-null "rsvp" key means the guest replied before, so the screen switches to edit
        // mode and replays the saved answers.
        if (!model.isKeyNull("rsvp")) {

            isEdit = true;

            Model rsvp = new Model(model.getRSVP());
            rsvpid = rsvp.getId();

            // Attending is replayed first because renderView, run by the attending handlers, the
            // yes handlers and the pickup "no" branch, reads all three flags. For example, accept
            // 1, accommodation 1 and pickup 0 ends with everything enabled except the transport
            // fields.
            if (rsvp.getAcceptStatus() == 1)
                yesAttendingEvent();
            else
                notAttendingEvent();


            if (rsvp.getAccomodationStatus() == 1)
                yesAccomodationNeed();
            else
                noNeedAccomodation();

            if (rsvp.getPickUpStatus() == 1)
                yesNeedPickup();
            else {
                noNeedPickup();
                isNeedPickup = false;
                renderView();
            }


            // The field is enabled to show the stored count, but its tag from renderView still
            // decides whether the count is sent again.
            if (!rsvp.isKeyNull("adults")) {
                adults.setEnabled(true);
                adults.setText(rsvp.getAdultsCount() + "");
            }
            if (!rsvp.isKeyNull("children")) {
                children.setEnabled(true);
                children.setText(rsvp.getChildrensCount() + "");
            }

            if (!rsvp.isKeyNull("arrival")) {
                arrivalTimeView.setBackgroundResource(R.drawable.grey_round);
                arrivalDateView.setBackgroundResource(R.drawable.grey_round);
                dateSelectedText.setText(C.parseDate(rsvp.getArrivalDate(), new SimpleDateFormat("dd - MM - yyyy")));
                timeSelectedText.setText(C.parseDate(rsvp.getArrivalDate(), new SimpleDateFormat("hh:mm aaa")));
                // the saved arrival is what is sent unless another date or time is picked
                myCalendar.setTimeInMillis(C.getDateInMillis(rsvp.getArrivalDate()));
                // mHour also seeds the time picker, so it reopens on the saved time; a saved time
                // of exactly 00:00 is treated by setTime as unset.
                mHour = HOUR_OF_DAY_TO_SEND = myCalendar.get(Calendar.HOUR_OF_DAY);
                mMinute = myCalendar.get(Calendar.MINUTE);
            }

            // These tags override the ones renderView set, so mode and number are sent only if the
            // saved reply had them, until the next renderView restamps them.
            if (!rsvp.isKeyNull("modeOfTransport")) {
                modeOfTransportView.setBackgroundResource(R.drawable.grey_round);
                transportModeText.setText(rsvp.getModeOfTransport());
                modeOfTransportView.setTag(1);

            } else modeOfTransportView.setTag(0);

            if (!rsvp.isKeyNull("transportNo")) {
                transportNumber.setText(rsvp.getTransportNumber());
                transportNumber.setEnabled(true);
                transportNumber.setTag(1);
            } else {
                transportNumber.setTag(0);
            }

            if (!rsvp.isKeyNull("message")) {
                message.setEnabled(true);
                message.setText(rsvp.getMessage());
            }


        }

    }

    /**
     * Sent as "1" or "0" strings; accept and accommodation are also returned in the result intent.
     */
    private int accom_status, rsvp_status, pickup_status;

    /**
     * Attending alone enables nothing; renderView enables the fields only when accommodation or
     * pickup is also yes.
     */
    private void yesAttendingEvent() {
        noAttendTick.setImageResource(R.drawable.unchecked_radio);
        yesAttendTick.setImageResource(R.drawable.checked_radio);

        isAttendingEvent = true;
        rsvp_status = 1;

        renderView();

    }

    private void notAttendingEvent() {
        yesAttendTick.setImageResource(R.drawable.unchecked_radio);
        noAttendTick.setImageResource(R.drawable.checked_radio);

        isAttendingEvent = false;
        rsvp_status = 0;

        renderView();
    }

    private void yesAccomodationNeed() {
        yesAccomodationTick.setImageResource(R.drawable.checked_radio);
        noAccomodationTick.setImageResource(R.drawable.unchecked_radio);

        isNeedAccomodation = true;
        accom_status = 1;

        renderView();
    }

    /**
     * Calling renderView here would recurse, because renderView calls this method when the guest
     * is not attending; callers re-render afterwards. noNeedPickup follows the same rule.
     */
    private void noNeedAccomodation() {
        accom_status = 0;
        noAccomodationTick.setImageResource(R.drawable.checked_radio);
        yesAccomodationTick.setImageResource(R.drawable.unchecked_radio);

        isNeedAccomodation = false;
    }

    private void yesNeedPickup() {
        yesPickupNeedTick.setImageResource(R.drawable.checked_radio);
        noPickupNeedTick.setImageResource(R.drawable.unchecked_radio);

        isNeedPickup = true;
        pickup_status = 1;

        renderView();
    }

    private void noNeedPickup() {
        pickup_status = 0;
        noPickupNeedTick.setImageResource(R.drawable.checked_radio);
        yesPickupNeedTick.setImageResource(R.drawable.unchecked_radio);

        isNeedPickup = false;
    }

    // set view accroding to selection
    private void renderView() {
        // Not attending clears both needs and disables everything; attending with neither need
        // also disables everything; wanting pickup, with or without accommodation, enables
        // everything; accommodation without pickup enables everything except the transport fields.
        if (!isAttendingEvent) {
            noNeedAccomodation();
            noNeedPickup();
            disAbleViews(true, false);
        } else {

            if (isNeedAccomodation) {

                if (isNeedPickup) {
                    disAbleViews(false, false);
                } else {
                    disAbleViews(false, true);
                }

            } else {
                if (isNeedPickup) {
                    disAbleViews(false, false);
                } else {
                    disAbleViews(true, false);
                }
            }
        }
    }

    //set disable enable views
    private void disAbleViews(boolean disable, boolean isPickupDisable) {
        // disable takes priority over isPickupDisable; the last !disable test is always true when
        // reached, so enabling everything is the fallback.
        if (disable) {
            allDisableViews();
        } else if (isPickupDisable) {
            // Arrival stays usable for accommodation, but the transport number and mode row are
            // greyed and tagged 0, which leaves them out of the request.
            allEnableViews();
            transportNumber.setEnabled(false);
            transportNumber.setBackgroundResource(R.drawable.disable_field);
            modeOfTransportView.setBackgroundResource(R.drawable.disable_field);
            transportNumber.setTag(0);
            modeOfTransportView.setTag(0);

        } else if (!disable) {
            allEnableViews();
        }
    }

    // disable views
    private void allDisableViews() {
        // Tag 0 leaves a field out of the request; the message box is not touched and stays
        // editable.
        setEnableOrDisable(false);
        adults.setBackgroundResource(R.drawable.disable_field);
        adults.setTag(0);
        children.setBackgroundResource(R.drawable.disable_field);
        children.setTag(0);
        transportNumber.setBackgroundResource(R.drawable.disable_field);
        transportNumber.setTag(0);
        arrivalDateView.setBackgroundResource(R.drawable.disable_field);
        arrivalDateView.setTag(0);
        arrivalTimeView.setBackgroundResource(R.drawable.disable_field);
        arrivalTimeView.setTag(0);
        modeOfTransportView.setBackgroundResource(R.drawable.disable_field);
        modeOfTransportView.setTag(0);

    }

    // enable views
    private void allEnableViews() {
        // Tag 1 puts a field in the request, subject to the empty checks made when the parameters
        // are built.
        setEnableOrDisable(true);
        adults.setBackgroundResource(R.drawable.grey_round);
        adults.setTag(1);
        children.setBackgroundResource(R.drawable.grey_round);
        children.setTag(1);
        transportNumber.setBackgroundResource(R.drawable.grey_round);
        transportNumber.setTag(1);
        arrivalDateView.setBackgroundResource(R.drawable.grey_round);
        arrivalDateView.setTag(1);
        arrivalTimeView.setBackgroundResource(R.drawable.grey_round);
        arrivalTimeView.setTag(1);
        modeOfTransportView.setBackgroundResource(R.drawable.grey_round);
        modeOfTransportView.setTag(1);

    }

    // set disable enable controles
    private void setEnableOrDisable(boolean b) {
        // Only the three text inputs get setEnabled; the date, time and mode rows stay clickable
        // and rely on the flag checks in onClick.
        adults.setEnabled(b);
        children.setEnabled(b);
        transportNumber.setEnabled(b);
    }

    // validate the fields
    private boolean validateFields() {

        // The details are checked only when accommodation or pickup is wanted; a plain yes or no
        // passes straight through.
        if (isNeedAccomodation || isNeedPickup) {

            // One of the two counts is enough, and only both being empty fails. The date and time
            // checks only test that a label was set, either by a picker or by a saved arrival.
            if (TextUtils.isEmpty(children.getText().toString()) && TextUtils.isEmpty(adults.getText().toString())) {
                Toast.makeText(this, "Please add children or adults", Toast.LENGTH_LONG).show();
                return false;
            }
            if (TextUtils.isEmpty(dateSelectedText.getText().toString())) {
                Toast.makeText(this, "please select date", Toast.LENGTH_LONG).show();
                return false;
            }
            if (TextUtils.isEmpty(timeSelectedText.getText().toString())) {
                Toast.makeText(this, "please select time", Toast.LENGTH_LONG).show();
                return false;
            }

            // Transport mode and number are required only for pickup.
            if (isNeedPickup) {
                if (TextUtils.isEmpty(transportModeText.getText().toString())) {
                    Toast.makeText(this, "please select transport mode", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (TextUtils.isEmpty(transportNumber.getText().toString())) {
                    Toast.makeText(this, "please add transport number", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

        }
        return true;
    }

    // set valus of transport
    CallBackDialog transportMode = new CallBackDialog() {
        @Override
        public void callBack(String msg) {
            // Receives the chooser's selection; the tag on modeOfTransportView, not this text,
            // decides whether the mode is sent.
            transportModeText.setText(msg);
        }
    };

    //calender object
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Copies the picked day into myCalendar while keeping its hour and minute, then refreshes the
     * label; monthOfYear is zero-based, like Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateLabel();
        }

    };

    /**
     * The label is for display only; the value sent is built from myCalendar and is not parsed
     * back from this text.
     */
    private void updateLabel() {
        String myFormat = "dd - MM - yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateSelectedText.setText(sdf.format(myCalendar.getTime()));
    }

    // time picker values
    private int mYear, mMonth, mDay, mHour, mMinute;

    private void setTime() {


        final Calendar c = Calendar.getInstance();

        // A zero hour and minute mean no time has been picked yet, so the dialog opens on the
        // current time.
        if (mHour == 0 && mMinute == 0) {
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        }

        // A one-element holder that the anonymous listener can write into, because a captured
        // local must be effectively final.
        String timeString[] = new String[1];


        // The false argument opens a 12-hour clock dialog, matching the AM/PM label built in the
        // listener.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int min) {

                // The 24-hour value is kept for sending before h is reduced for display: 15 and 5
                // minutes are stored as 15 and shown as "3 : 05 PM", 0 shows as "12 : 05 AM", and
                // 12 shows as "12 : 05 PM".
                HOUR_OF_DAY_TO_SEND = h;

                if ((h >= 0) && (h < 12)) {

                    timeString[0] = (h == 0 ? 12 : h) + " : " + String.format(Locale.US, "%02d", min) + " AM";

                } else if (h == 12) {
                    timeString[0] = h + " : " + String.format(Locale.US, "%02d", min) + " PM";
                } else {
                    h -= 12;
                    timeString[0] = h + " : " + String.format(Locale.US, "%02d", min) + " PM";
                }

                // mHour takes the 24-hour value, so the next dialog reopens on the chosen time.
                mHour = HOUR_OF_DAY_TO_SEND;
                mMinute = min;

                timeSelectedText.setText(timeString[0]);

            }
        }, mHour, mMinute, false).show();


    }

    // final hour to send
    private int HOUR_OF_DAY_TO_SEND = 0;

    private Socket mSocket;

    //server call function to rsvp
    private void makeRSVPRequest(int accomodation, int rvp_status, int p_status) {

        rsvp_status = rvp_status;
        accom_status = accomodation;

        pd = C.getProgressDialog(this);

        JSONObject jsonObject = new JSONObject();

        myCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        myCalendar.set(Calendar.MINUTE, mMinute);
        myCalendar.set(Calendar.SECOND, 0);
        myCalendar.set(Calendar.MILLISECOND, 0);

        Date utc = myCalendar.getTime();

        try {


            jsonObject.put(RequestParams.ACCOMODATION, accomodation + "");
            jsonObject.put(RequestParams.ACCEPT, rvp_status + "");
            jsonObject.put(RequestParams.PICKUP, pickup_status + "");

            if (adults.getTag().equals(1)) {
                if (!TextUtils.isEmpty(adults.getText().toString()))
                    jsonObject.put(RequestParams.ADULTS, adults.getText().toString());
            }
            if (children.getTag().equals(1)) {
                if (!TextUtils.isEmpty(children.getText().toString()))
                    jsonObject.put(RequestParams.CHILDRENS, children.getText().toString());
            }
            if (arrivalDateView.getTag().equals(1)) {
                jsonObject.put(RequestParams.ARRIVAL, utc.toString());
            }
            if (modeOfTransportView.getTag().equals(1)) {
                jsonObject.put(RequestParams.MODE_OF_TRANSPORT, transportModeText.getText().toString());
            }
            if (transportNumber.getTag().equals(1)) {
                jsonObject.put(RequestParams.TRANSPORT_NUMBER, transportNumber.getText().toString());
            }
            if (!TextUtils.isEmpty(message.getText().toString())) {
                jsonObject.put(RequestParams.MESSAGE, message.getText().toString());
            }


            if (!isEdit) {
                Net.makeRequest(C.BASE_URL + String.format(ApiName.RSVP_API, eventid, C.APP_ID), jsonObject.toString(), this, this);
            } else {

                Net.makeRequest(Request.Method.PUT, C.BASE_URL + String.format(ApiName.Edit_RSVP_API, rsvpid, eventid, C.APP_ID), jsonObject.toString(), this, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Dismisses the progress dialog and passes the error to C.getResponseError; the screen stays
     * open so the guest can try again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, this);

    }

    /**
     * On success of the JSON request from makeRSVPRequest, closes the screen without setting a
     * result.
     */
    @Override
    public void onResponse(JSONObject response) {

        pd.dismiss();

        finish();


    }

    //server call function to rsvp
    private void rsvpSendRequest(int accomodation, int rvp_status, int p_status, String images) {

        // onPreExecute and onPostExecute run on the main thread, so the form is read and the
        // request queued there; doInBackground returns the image string unchanged.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog stored in pd is the one that r_upload and onErrorResponse dismiss.
                pd = C.getProgressDialog(RSVPActivity.this);
            }

            @Override
            protected String doInBackground(Void... params) {
                return images;
            }

            @Override
            protected void onPostExecute(String imagess) {
                super.onPostExecute(imagess);

                rsvp_status = rvp_status;
                accom_status = accomodation;

                String url;

                HashMap<String, String> params = new HashMap<String, String>();

                // The sent time combines HOUR_OF_DAY_TO_SEND and mMinute with the picked date,
                // with seconds and milliseconds set to zero.
                myCalendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY_TO_SEND);
                myCalendar.set(Calendar.MINUTE, mMinute);
                myCalendar.set(Calendar.SECOND, 0);
                myCalendar.set(Calendar.MILLISECOND, 0);

                Date utc = myCalendar.getTime();

                try {


                    // The statuses are always sent; counts only when tagged 1 and non-empty; mode
                    // and number whenever tagged 1, even if empty; the message whenever something
                    // is typed.
                    params.put(RequestParams.ACCOMODATION, accomodation + "");
                    params.put(RequestParams.ACCEPT, rvp_status + "");
                    params.put(RequestParams.PICKUP, pickup_status + "");

                    if (adults.getTag().equals(1)) {
                        if (!TextUtils.isEmpty(adults.getText().toString()))
                            params.put(RequestParams.ADULTS, adults.getText().toString());
                    }
                    if (children.getTag().equals(1)) {
                        if (!TextUtils.isEmpty(children.getText().toString()))
                            params.put(RequestParams.CHILDREN, children.getText().toString());
                    }
                    // Arrival is sent as Date.toString text in the device's default time zone, not
                    // as an ISO timestamp.
                    if (arrivalDateView.getTag().equals(1)) {
                        params.put(RequestParams.ARRIVAL, utc.toString());
                    }
                    if (modeOfTransportView.getTag().equals(1)) {
                        params.put(RequestParams.MODE_OF_TRANSPORT, transportModeText.getText().toString());
                    }
                    if (transportNumber.getTag().equals(1)) {
                        params.put(RequestParams.TRANSPORT_NUMBER, transportNumber.getText().toString());
                    }
                    if (!TextUtils.isEmpty(message.getText().toString())) {
                        params.put(RequestParams.MESSAGE, message.getText().toString());
                    }

                } catch (Exception e) {
                }

                // The edit URL takes rsvpid, eventid and the app id; the new-reply URL takes
                // eventid and the app id.
                if (isEdit) {
                    url = C.BASE_URL + String.format(ApiName.Edit_RSVP_API, rsvpid, eventid, C.APP_ID);
                } else {
                    url = C.BASE_URL + String.format(ApiName.RSVP_API, eventid, C.APP_ID);
                }

                MultipartRequest multipartRequest;

                // The method follows the same choice: PUT for an edit and POST for a new reply;
                // r_upload handles success and this activity handles errors.
                if (isEdit)
                    multipartRequest = new MultipartRequest(RSVPActivity.this, Request.Method.PUT, url, imagess, params, r_upload, RSVPActivity.this);
                else
                    multipartRequest = new MultipartRequest(RSVPActivity.this, Request.Method.POST, url, imagess, params, r_upload, RSVPActivity.this);


                RequestQueue queue = Net.getRequestQueue();

                // With caching off, the response is not stored in Volley's cache.
                multipartRequest.setShouldCache(false);
                queue.add(multipartRequest);

                Log.e("image===", multipartRequest.toString());

            }
        }.execute();
    }

    /**
     * On success of the multipart request, dismisses the dialog, returns SUCCESS_CODE with
     * "accept" and "accomodation" as "0" or "1" strings, then closes the screen.
     */
    Response.Listener<JSONObject> r_upload = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject s) {

            pd.dismiss();

            setResult(ConstantValues.SUCCESS_CODE, new Intent().putExtra("accept", rsvp_status + "").putExtra("accomodation",accom_status+""));

            finish();

        }
    };


}
