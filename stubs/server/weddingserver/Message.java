// Part of the stand-in of the app's backend: one chat message.
package weddingserver;

import org.json.JSONObject;

public final class Message {
    /** read: 0 waiting (app side only), 1 sent, 2 delivered, 3 read. */
    public static final int SENT = 1;
    public static final int DELIVERED = 2;
    public static final int READ = 3;

    public final String id;
    public final String uuid;
    public final String roomId;
    public final String senderId;
    public final String text;
    public final String sentTime;
    public int read;

    Message(String id, String uuid, String roomId, String senderId, String text, String sentTime, int read) {
        this.id = id;
        this.uuid = uuid;
        this.roomId = roomId;
        this.senderId = senderId;
        this.text = text;
        this.sentTime = sentTime;
        this.read = read;
    }

    JSONObject toJson(Guest sender) {
        return Json.obj("_id", id, "uuid", uuid, "roomID", roomId,
                "userID", sender == null ? "" : sender.userJson(),
                "text", text, "read", read, "sentTime", sentTime, "createdOn", sentTime);
    }
}
