// Part of the stand-in of the app's backend: the app's events and each guest's RSVP (RSVP_API, Edit_RSVP_API: multipart forms).
package weddingserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

/**
 * An event as the app reads it is the events record (venue under "event", "accomodation", the offers
 * isAccomodationAvailable / isPickUpAvailable) with the guest's RSVP under "rsvp". A changed RSVP goes to
 * the guest's app clients as event:update with that event.
 */
public final class EventApi {
    private static final String[] ANSWERS = {"accept", "accomodation", "pickup", "adults", "children", "arrival",
            "modeOfTransport", "transportNo", "message"};

    private final Store store;
    private final AppSocket appSocket;

    EventApi(Store store, AppSocket appSocket) {
        this.store = store;
        this.appSocket = appSocket;
    }

    void register(Router router) {
        router.add("POST", "/api/events/{eventId}/apps/{appId}/rsvp", true, this::create);
        router.add("PUT", "/api/rsvp/{rsvpId}/events/{eventId}/apps/{appId}", true, this::edit);
    }

    /** The event with that guest's RSVP, as an event push or event:update carries it. */
    public static JSONObject eventFor(String eventId, String guestId) {
        Store s = WeddingServer.store();
        synchronized (s) {
            JSONObject event = s.record("events", eventId);
            return event == null ? null : eventJson(s, event, guestId);
        }
    }

    /** RSVP_API: the guest's first answer for the event. */
    private Reply create(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject event = event(r.var("eventId"));
        if (rsvpOf(store, event.optString("_id"), r.guest.id) != null) {
            throw new Failure(409, "You have already answered this event");
        }
        JSONObject rsvp = Json.obj("_id", Json.newId(), "eventID", event.optString("_id"), "userID", r.guest.id,
                "createdOn", Json.now());
        answer(rsvp, form(r));
        store.collection("rsvps").put(rsvp);
        appSocket.sendTo(r.guest.id, "event:update", eventJson(store, event, r.guest.id));
        return Reply.json(201, rsvp);
    }

    /** Edit_RSVP_API: the guest's new answer replaces the old one (the host's response stays). */
    private Reply edit(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject event = event(r.var("eventId"));
        JSONObject rsvp = store.record("rsvps", r.var("rsvpId"));
        if (rsvp == null || !rsvp.optString("userID").equals(r.guest.id)
                || !rsvp.optString("eventID").equals(event.optString("_id"))) {
            throw new Failure(404, "RSVP not found");
        }
        Map<String, String> form = form(r);
        for (String key : ANSWERS) {
            rsvp.remove(key);
        }
        answer(rsvp, form);
        Json.put(rsvp, "modifiedOn", Json.now());
        appSocket.sendTo(r.guest.id, "event:update", eventJson(store, event, r.guest.id));
        return Reply.json(200, rsvp);
    }

    private JSONObject event(String id) {
        JSONObject event = store.record("events", id);
        if (event == null || !Store.APP_ID.equals(event.optString("appID"))) {
            throw new Failure(404, "Event not found");
        }
        return event;
    }

    private static JSONObject rsvpOf(Store s, String eventId, String guestId) {
        for (JSONObject o : Json.objects(s.collection("rsvps"))) {
            if (o.optString("eventID").equals(eventId) && o.optString("userID").equals(guestId)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject eventJson(Store s, JSONObject event, String guestId) {
        JSONObject json = Json.parseObject(event.toString());
        JSONObject rsvp = rsvpOf(s, event.optString("_id"), guestId);
        if (rsvp != null) {
            Json.put(json, "rsvp", Json.parseObject(rsvp.toString()));
        }
        return json;
    }

    /** The form's answers into the RSVP: 0/1 statuses, counts, arrival (sent as Java's Date.toString()) as ISO. */
    private static void answer(JSONObject rsvp, Map<String, String> form) {
        Json.put(rsvp, "accept", number(form, "accept"));
        Json.put(rsvp, "accomodation", number(form, "accomodation"));
        Json.put(rsvp, "pickup", number(form, "pickup"));
        if (form.containsKey("adults")) {
            Json.put(rsvp, "adults", number(form, "adults"));
        }
        if (form.containsKey("children")) {
            Json.put(rsvp, "children", number(form, "children"));
        }
        if (form.containsKey("arrival")) {
            SimpleDateFormat sent = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Json.put(rsvp, "arrival", iso.format(sent.parse(form.get("arrival"))));
            } catch (ParseException e) {
                throw new Failure(400, "Invalid arrival");
            }
        }
        if (form.containsKey("modeOfTransport")) {
            Json.put(rsvp, "modeOfTransport", form.get("modeOfTransport"));
        }
        if (form.containsKey("transportNumber")) {
            Json.put(rsvp, "transportNo", form.get("transportNumber"));
        }
        if (form.containsKey("message")) {
            Json.put(rsvp, "message", form.get("message"));
        }
    }

    private static int number(Map<String, String> form, String key) {
        try {
            return Integer.parseInt(form.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "Invalid " + key);
        }
    }

    /** The text parts of a multipart/form-data body by name (file parts are left out). */
    private static Map<String, String> form(Request r) {
        return Multipart.parse(r).fields;
    }
}
