// Part of the stand-in of the app's backend: the chat socket.io endpoint (C.CHAT_SERVER_URL, port 18082).
package weddingserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.corundumstudio.socketio.SocketIOClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rooms between two guests, their messages and read states, typing and presence, as ChatActivity,
 * MessageActivity, ContactsRoomsActivity and BService use them. A guest is online while a chat client is connected.
 */
final class ChatSocket extends SocketEndpoint {
    static final int PORT = WeddingServer.REST_PORT + 2;

    ChatSocket(Store store) {
        super(store, PORT, "chat-socket");
        on("getAllRooms", (me, client, data) -> reply(client, "getAllRooms", allRooms(me)));
        on("getRecentRooms", (me, client, data) -> reply(client, "getRecentRooms", recentRooms(me)));
        on("getRoomData", this::getRoomData);
        on("sendData", this::sendData);
        on("receiveMessage", (me, client, data) -> markMessage(me, data, Message.DELIVERED));
        on("readMessage", (me, client, data) -> markMessage(me, data, Message.READ));
        on("resetRoom", this::resetRoom);
        on("isTyping", this::isTyping);
        on("isUserOnline", this::isUserOnline);
    }

    // ---- answers to the asker

    /** One entry per other verified guest (the contacts), by name. */
    private JSONArray allRooms(String me) {
        List<Guest> others = new ArrayList<>();
        for (Guest g : store.guests()) {
            if (g.verified && !g.id.equals(me)) {
                others.add(g);
            }
        }
        others.sort(Comparator.comparing((Guest g) -> g.firstName.toLowerCase()).thenComparing(g -> g.lastName.toLowerCase()));
        JSONArray rooms = new JSONArray();
        for (Guest other : others) {
            rooms.put(roomEntry(store.roomBetween(me, other.id), me));
        }
        return rooms;
    }

    /** The rooms with at least one message, newest last message first. */
    private JSONArray recentRooms(String me) {
        List<Room> recent = new ArrayList<>();
        for (Room r : store.rooms()) {
            if (r.has(me) && r.last() != null && store.guest(r.peerOf(me)) != null) {
                recent.add(r);
            }
        }
        recent.sort(Comparator.comparing((Room r) -> r.last().sentTime).reversed());
        JSONArray rooms = new JSONArray();
        for (Room r : recent) {
            rooms.put(roomEntry(r, me));
        }
        return rooms;
    }

    /** {roomID, pageNumber, pageSize, fromApp, fromUser} → a page of messages, newest first. */
    private void getRoomData(String me, SocketIOClient client, JSONObject data) {
        Room room = store.room(data.optString("roomID"));
        int page = Math.max(0, data.optInt("pageNumber", 0));
        int size = Math.max(1, data.optInt("pageSize", 50));
        JSONArray messages = new JSONArray();
        if (room != null && room.has(me)) {
            for (int i = room.messages.size() - 1 - page * size, n = 0; i >= 0 && n < size; i--, n++) {
                messages.put(messageJson(room.messages.get(i)));
            }
        }
        reply(client, "getRoomData", Json.obj("roomID", data.optString("roomID"), "pageNumber", page,
                "pageSize", size, "roomMessages", messages));
    }

    /** {appID, userID} of the peer → {appID, userID, isOnline}. */
    private void isUserOnline(String me, SocketIOClient client, JSONObject data) {
        String userId = data.optString("userID");
        reply(client, "isUserOnline", Json.obj("appID", Store.APP_ID, "userID", userId, "isOnline", isOnline(userId)));
    }

    // ---- changes

    /** {roomID, text, uuid, fromApp, fromUser}: receiveMMessage to the sender, receiveOMessage to the other guest. */
    private void sendData(String me, SocketIOClient client, JSONObject data) {
        Room room = store.room(data.optString("roomID"));
        String text = data.optString("text");
        if (room == null || !room.has(me) || text.trim().isEmpty()) {
            return;
        }
        Message m = store.addMessage(room, me, text, data.optString("uuid", Json.newId()));
        JSONObject json = messageJson(m);
        sendTo(me, "receiveMMessage", json);
        String peer = room.peerOf(me);
        sendTo(peer, "receiveOMessage", json);
        updateRoom(room, me);
        updateRoom(room, peer);
    }

    /** receiveMessage (delivered, 2) and readMessage (read, 3) from the receiver: updateMessage to the sender. */
    private void markMessage(String me, JSONObject data, int state) {
        Message m = store.message(data.optString("_id"));
        if (m == null || m.senderId.equals(me) || m.read >= state) {
            return;
        }
        Room room = store.room(m.roomId);
        if (room == null || !room.has(me)) {
            return;
        }
        m.read = state;
        sendTo(m.senderId, "updateMessage", messageJson(m));
        if (state == Message.READ) {
            updateRoom(room, me);
        }
    }

    /** {roomID, fromApp, fromUser}: the asker has read the room; updateMessages to the other guest. */
    private void resetRoom(String me, SocketIOClient client, JSONObject data) {
        Room room = store.room(data.optString("roomID"));
        if (room == null || !room.has(me)) {
            return;
        }
        JSONArray read = new JSONArray();
        for (Message m : room.messages) {
            if (!m.senderId.equals(me) && m.read < Message.READ) {
                m.read = Message.READ;
                read.put(messageJson(m));
            }
        }
        if (read.length() > 0) {
            sendTo(room.peerOf(me), "updateMessages", Json.obj("roomID", room.id, "readArray", read));
            updateRoom(room, me);
        }
    }

    /** {appID, userID, roomID, fromApp, fromUser}: relayed to the other guest of the room. */
    private void isTyping(String me, SocketIOClient client, JSONObject data) {
        Room room = store.room(data.optString("roomID"));
        if (room != null && room.has(me)) {
            sendTo(room.peerOf(me), "isTyping", Json.obj("roomID", room.id, "userID", me, "appID", Store.APP_ID));
        }
    }

    private void updateRoom(Room room, String guestId) {
        sendTo(guestId, "updateRoom", Json.obj("roomID", room.id, "unreadCount", room.unreadFor(guestId)));
    }

    // ---- presence

    @Override
    protected void onOnline(String guestId) {
        presenceChanged(guestId);
    }

    @Override
    protected void onOffline(String guestId) {
        presenceChanged(guestId);
    }

    /** upsertUser [room entry] to every other connected guest. */
    private void presenceChanged(String guestId) {
        if (store.guest(guestId) == null) {
            return;
        }
        for (String other : new ArrayList<>(onlineGuests())) {
            if (!other.equals(guestId) && store.guest(other) != null) {
                JSONArray entries = new JSONArray();
                entries.put(roomEntry(store.roomBetween(other, guestId), other));
                sendTo(other, "upsertUser", entries);
            }
        }
    }

    // ---- shapes

    /** A room as one guest (viewer) sees it: the other guest in userID, the viewer's unread count. */
    private JSONObject roomEntry(Room room, String viewer) {
        Guest me = store.guest(viewer);
        Guest peer = store.guest(room.peerOf(viewer));
        Message last = room.last();
        JSONObject lastMessage = last == null
                ? Json.obj("text", "", "createdOn", room.createdOn)
                : Json.obj("_id", last.id, "text", last.text, "createdOn", last.sentTime, "sentTime", last.sentTime);
        JSONObject appRef = Json.obj("_id", Store.APP_ID, "name", store.app().optString("name"));
        boolean online = isOnline(peer.id);
        return Json.obj(
                "_id", room.id,
                "roomID", Json.obj("_id", room.id, "createdOn", room.createdOn, "lastMessage", lastMessage),
                "userID", peer.userJson(),
                "appID", appRef,
                "userAppID", Json.obj("_id", peer.id, "userAppID", peer.id, "isOnline", online),
                "isOnline", online,
                "unreadCount", room.unreadFor(viewer),
                "fromApp", appRef,
                "fromUser", me.userJson());
    }

    private JSONObject messageJson(Message m) {
        return m.toJson(store.guest(m.senderId));
    }
}
