// Part of the stand-in of the app's backend: a chat room between two guests.
package weddingserver;

import java.util.ArrayList;
import java.util.List;

public final class Room {
    public final String id;
    public final String guestA;
    public final String guestB;
    public final String createdOn;
    /** Oldest first. */
    public final List<Message> messages = new ArrayList<>();

    Room(String id, String guestA, String guestB, String createdOn) {
        this.id = id;
        this.guestA = guestA;
        this.guestB = guestB;
        this.createdOn = createdOn;
    }

    public boolean has(String guestId) {
        return guestA.equals(guestId) || guestB.equals(guestId);
    }

    public String peerOf(String guestId) {
        return guestA.equals(guestId) ? guestB : guestA;
    }

    public Message last() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Messages the other guest sent to this guest that this guest has not read. */
    public int unreadFor(String guestId) {
        int count = 0;
        for (Message m : messages) {
            if (!m.senderId.equals(guestId) && m.read < Message.READ) {
                count++;
            }
        }
        return count;
    }
}
