// Part of the stand-in of the app's backend: the state in memory, seeded from seed.json.
package weddingserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the server knows. Callers synchronize on the store for each request or socket event.
 * Guests, teams and chat are typed; the other seeded collections (keyPeopleGroups, keyPeople, albums,
 * albumItems, stories, events, rsvps, posts, likes, comments, announcements) stay JSON records with
 * plain id references (userID, postID, albumID…) to be populated when served.
 */
public final class Store {
    public static final String APP_ID = "5b4c5a99f62b567832c9fc78";
    public static final String BASE = "http://localhost:" + WeddingServer.REST_PORT;

    private JSONObject app;
    private JSONObject settings;
    private JSONObject signupDefaults;
    private final List<Team> teams = new ArrayList<>();
    private final List<Guest> guests = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final Map<String, JSONArray> collections = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> guest id
    private final Map<String, String> resetTokens = new HashMap<>(); // reset token -> guest id
    private final Map<String, String> pendingCodes = new HashMap<>(); // mobile -> code still valid
    private final Map<String, String> lastCodes = new HashMap<>();    // mobile -> last code sent
    final List<String> requests = new ArrayList<>();                  // "METHOD path" of each REST request
    String failNext;                                                  // the next request under this path fails

    Store() {
        reseed();
    }

    /** Drops all state and tokens and loads seed.json again. */
    synchronized void reseed() {
        JSONObject seed = Json.parseObject(readSeed().replace("http://localhost:18080", BASE)); // media on this server's port
        teams.clear();
        guests.clear();
        rooms.clear();
        collections.clear();
        tokens.clear();
        resetTokens.clear();
        pendingCodes.clear();
        lastCodes.clear();
        requests.clear();
        failNext = null;
        app = seed.optJSONObject("app");
        settings = seed.optJSONObject("settings");
        signupDefaults = seed.optJSONObject("signupDefaults");
        for (JSONObject t : Json.objects(seed.optJSONArray("teams"))) {
            teams.add(new Team(t.optString("_id"), t.optString("title")));
        }
        for (JSONObject g : Json.objects(seed.optJSONArray("guests"))) {
            guests.add(guestFrom(g));
        }
        for (JSONObject r : Json.objects(seed.optJSONArray("chatRooms"))) {
            JSONArray pair = r.optJSONArray("users");
            Room room = new Room(r.optString("_id"), pair.optString(0), pair.optString(1), r.optString("createdOn"));
            for (JSONObject m : Json.objects(r.optJSONArray("messages"))) {
                room.messages.add(new Message(m.optString("_id"), m.optString("uuid", m.optString("_id")), room.id,
                        m.optString("userID"), m.optString("text"), m.optString("sentTime"),
                        m.optInt("read", Message.SENT)));
            }
            rooms.add(room);
        }
        for (String name : new String[]{"keyPeopleGroups", "keyPeople", "albums", "albumItems", "stories",
                "events", "rsvps", "posts", "likes", "comments", "announcements"}) {
            JSONArray records = seed.optJSONArray(name);
            collections.put(name, records == null ? new JSONArray() : records);
        }
        NotificationApi.seed(this);
    }

    private static String readSeed() {
        try (InputStream in = WeddingServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("weddingserver/seed.json is not on the classpath");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Guest guestFrom(JSONObject g) {
        Guest guest = new Guest(g.optString("_id"), g.optString("teamMemberID", Json.newId()),
                copy(g.optJSONObject("appIDPrevillage")));
        guest.firstName = g.optString("firstName");
        guest.lastName = g.optString("lastName");
        guest.mobile = g.optString("mobile");
        guest.email = g.optString("email");
        guest.password = g.optString("password");
        guest.verified = g.optBoolean("isVarified");
        guest.imagePath = g.optString("imagePath");
        guest.teamId = g.optString("teamID");
        return guest;
    }

    private static JSONObject copy(JSONObject o) {
        return o == null ? new JSONObject() : Json.parseObject(o.toString());
    }

    // ---- app, teams, settings, collections

    public synchronized JSONObject app() {
        return app;
    }

    public synchronized JSONObject settings() {
        return settings;
    }

    public synchronized List<Team> teams() {
        return teams;
    }

    public synchronized Team team(String id) {
        for (Team t : teams) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** A seeded collection by name (live, mutable): keyPeopleGroups, keyPeople, albums, albumItems,
     *  stories, events, rsvps, posts, likes, comments, announcements. */
    public synchronized JSONArray collection(String name) {
        return collections.computeIfAbsent(name, k -> new JSONArray());
    }

    /** A record of a collection by its _id, or null. */
    public synchronized JSONObject record(String collection, String id) {
        for (JSONObject o : Json.objects(collection(collection))) {
            if (o.optString("_id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    // ---- guests

    public synchronized List<Guest> guests() {
        return guests;
    }

    public synchronized Guest guest(String id) {
        for (Guest g : guests) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    public synchronized Guest guestByMobile(String mobile) {
        for (Guest g : guests) {
            if (g.mobile.equals(mobile)) {
                return g;
            }
        }
        return null;
    }

    public synchronized Guest guestByTeamMember(String teamMemberId) {
        for (Guest g : guests) {
            if (g.teamMemberId.equals(teamMemberId)) {
                return g;
            }
        }
        return null;
    }

    /** A new, not yet verified guest with the sign-up defaults of the seed (team, privileges). */
    synchronized Guest addGuest(String firstName, String lastName, String mobile, String password, String email) {
        Guest g = new Guest(Json.newId(), Json.newId(), copy(signupDefaults.optJSONObject("appIDPrevillage")));
        g.firstName = firstName;
        g.lastName = lastName;
        g.mobile = mobile;
        g.password = password;
        g.email = email;
        g.imagePath = "";
        g.teamId = signupDefaults.optString("teamID");
        guests.add(g);
        return g;
    }

    // ---- tokens and one-time codes

    synchronized String newToken(Guest guest) {
        String token = Json.randomHex(40);
        tokens.put(token, guest.id);
        return token;
    }

    /** The guest a login token belongs to, or null. */
    public synchronized Guest guestForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : guest(id);
    }

    synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    /** Makes a code for the mobile number and "sends" it: logs it and keeps it. */
    synchronized void sendCode(String mobile) {
        String code = Json.newCode();
        pendingCodes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[weddingserver] SMS to " + mobile + ": your verification code is " + code);
    }

    /** True (and the code is used up) when it is the valid code of that mobile number. */
    synchronized boolean useCode(String mobile, String code) {
        String expected = pendingCodes.get(mobile);
        if (expected == null || !expected.equals(code == null ? "" : code.trim())) {
            return false;
        }
        pendingCodes.remove(mobile);
        return true;
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized String newResetToken(Guest guest) {
        String token = Json.randomHex(32);
        resetTokens.put(token, guest.id);
        return token;
    }

    /** The guest of a reset token (the token is used up), or null. */
    synchronized Guest useResetToken(String token) {
        String id = resetTokens.remove(token);
        return id == null ? null : guest(id);
    }

    // ---- chat

    public synchronized List<Room> rooms() {
        return rooms;
    }

    public synchronized Room room(String id) {
        for (Room r : rooms) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The room of two guests, made when first asked for. */
    public synchronized Room roomBetween(String guestA, String guestB) {
        for (Room r : rooms) {
            if (r.has(guestA) && r.has(guestB)) {
                return r;
            }
        }
        Room r = new Room(Json.newId(), guestA, guestB, Json.now());
        rooms.add(r);
        return r;
    }

    public synchronized Message message(String id) {
        for (Room r : rooms) {
            for (Message m : r.messages) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    synchronized Message addMessage(Room room, String senderId, String text, String uuid) {
        Message m = new Message(Json.newId(), uuid, room.id, senderId, text, Json.now(), Message.SENT);
        room.messages.add(m);
        return m;
    }
}
