// Part of the stand-in of the app's backend: each guest's notifications (the app's announcements, and the likes and comments others make on the guest's posts) and the single post one opens.
package weddingserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

/**
 * A post notification is a record of the "notifications" collection {_id, userID (the post's author), postID,
 * byUser (a guest id), action (like or comment), isRead, createdOn}; an announcement is read by the guests in its
 * readBy. Both are served as NotificationActivity reads them: postTypeID {actionID, postID, byUser, createdOn} or
 * announcementTypeID {announcementID, actionID}, with isRead and createdOn. Changes go to the guest concerned as
 * notification:insert and notification:update. A notification opens its post (SINGLE_POST_API).
 */
public final class NotificationApi {
    public static final String LIKE = "like";
    public static final String COMMENT = "comment";

    private final Store store;
    private final AppSocket appSocket;
    private final FeedApi feed;

    NotificationApi(Store store, AppSocket appSocket, FeedApi feed) {
        this.store = store;
        this.appSocket = appSocket;
        this.feed = feed;
    }

    void register(Router router) {
        router.add("GET", "/api/apps/{appId}/notifications", true, this::list);
        router.add("PUT", "/api/notifications/{notificationId}/apps/{appId}/read", true, this::read);
        router.add("GET", "/api/posts/{postId}/apps/{appId}", true, this::post);
    }

    /** SINGLE_POST_API (SinglePostActivity): the post as a feed row reads it. */
    private Reply post(Request r) {
        AppApi.checkApp(r.var("appId"));
        return Reply.json(200, feed.postJson(feed.activePost(r.var("postId")), r.guest));
    }

    /** ANOUNCEMENT_API: the caller's announcements and post notifications, one page (newest first when asked). */
    private Reply list(Request r) {
        AppApi.checkApp(r.var("appId"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : Json.objects(store.collection("announcements"))) {
            all.add(announcementJson(a, r.guest));
        }
        for (JSONObject n : Json.objects(store.collection("notifications"))) {
            if (n.optString("userID").equals(r.guest.id)) {
                all.add(postNotificationJson(store, n));
            }
        }
        return Reply.json(200, PeopleStoryShagunApi.page(all, r));
    }

    /** NOTIFICATION_READ {read}: marks the caller's notification read (or unread); notification:update to the caller. */
    private Reply read(Request r) {
        AppApi.checkApp(r.var("appId"));
        String id = r.var("notificationId");
        boolean read = r.body.optBoolean("read");
        JSONObject n = store.record("notifications", id);
        JSONObject a = store.record("announcements", id);
        JSONObject served;
        if (n != null && n.optString("userID").equals(r.guest.id)) {
            Json.put(n, "isRead", read);
            served = postNotificationJson(store, n);
        } else if (a != null) {
            JSONArray readBy = a.optJSONArray("readBy") == null ? new JSONArray() : a.optJSONArray("readBy");
            for (int i = readBy.length() - 1; i >= 0; i--) {
                if (readBy.optString(i).equals(r.guest.id)) {
                    readBy.remove(i);
                }
            }
            Json.put(a, "readBy", read ? readBy.put(r.guest.id) : readBy);
            served = announcementJson(a, r.guest);
        } else {
            throw new Failure(404, "Notification not found");
        }
        appSocket.sendTo(r.guest.id, "notification:update", served);
        return Reply.json(200, served);
    }

    /**
     * Records that a guest liked or commented on a post (action LIKE or COMMENT), for the post's author unless it is
     * that guest; notification:insert goes to the author.
     */
    static void record(Store store, AppSocket appSocket, JSONObject post, String byUserId, String action,
            String createdOn) {
        String author = post.optString("userID");
        if (author.equals(byUserId)) {
            return;
        }
        JSONObject n = Json.obj("_id", Json.newId(), "userID", author, "postID", post.optString("_id"),
                "byUser", byUserId, "action", action, "isRead", false, "createdOn", createdOn);
        store.collection("notifications").put(n);
        if (appSocket != null) {
            appSocket.sendTo(author, "notification:insert", postNotificationJson(store, n));
        }
    }

    /** The notifications of the seeded likes and comments (called when the store is seeded). */
    static void seed(Store store) {
        for (String collection : new String[]{"likes", "comments"}) {
            for (JSONObject o : Json.objects(store.collection(collection))) {
                JSONObject post = store.record("posts", o.optString("postID"));
                if (post != null) {
                    record(store, null, post, o.optString("userID"), collection.equals("likes") ? LIKE : COMMENT,
                            o.optString("createdOn"));
                }
            }
        }
    }

    private static JSONObject postNotificationJson(Store store, JSONObject n) {
        boolean like = LIKE.equals(n.optString("action"));
        JSONObject action = Json.obj("code", like ? "01" : "02", "name", n.optString("action"),
                "message", like ? " liked your " : " commented on your ");
        JSONObject post = store.record("posts", n.optString("postID"));
        JSONObject postRef = Json.obj("_id", n.optString("postID"), "title", post == null ? "" : post.optString("title"),
                "type", post == null ? "" : post.optString("type"), "thumbnail", post == null ? "" : post.optString("thumbnail"));
        Guest by = store.guest(n.optString("byUser"));
        JSONObject postType = Json.obj("actionID", action, "postID", postRef,
                "byUser", by == null ? new JSONObject() : by.userJson(), "createdOn", n.optString("createdOn"));
        return Json.obj("_id", n.optString("_id"), "userID", n.optString("userID"), "postTypeID", postType,
                "isRead", n.optBoolean("isRead"), "createdOn", n.optString("createdOn"));
    }

    private static JSONObject announcementJson(JSONObject a, Guest guest) {
        JSONObject announcement = Json.parseObject(a.toString());
        announcement.remove("readBy");
        boolean read = false;
        JSONArray readBy = a.optJSONArray("readBy");
        for (int i = 0; readBy != null && i < readBy.length(); i++) {
            read |= readBy.optString(i).equals(guest.id);
        }
        JSONObject action = Json.obj("code", "10", "name", "announcement", "message", a.optString("message"));
        return Json.obj("_id", a.optString("_id"), "announcementTypeID",
                Json.obj("announcementID", announcement, "actionID", action),
                "isRead", read, "createdOn", a.optString("createdOn"));
    }
}
