// Part of the stand-in of the app's backend: the news feed (posts, likes, comments), the app settings, the live stream and the rating prompt.
package weddingserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

/**
 * Posts, likes and comments are the seeded collections; the stream ("stream", "streamViewers") and the guests'
 * feed visits and ratings ("feedback") are collections made when first used, so a reset clears them.
 * Each change is pushed on the app socket: post:insert / post:update (to each guest with its own isLike),
 * comment:insert, streaming:available, stream-status:unavailable, stream-usage-viewers:*, app:enableAds.
 */
final class FeedApi {
    /** The stream server the operators broadcast to (the app adds the port to the wowza.com host). */
    static final String RTMP_URL = "rtmp://live.wowza.com/wedding";
    static final String HOST_PORT = "1935";
    static final String STREAM_NAME = "arjun-meera-live";

    private final Store store;
    private final AppSocket appSocket;

    FeedApi(Store store, AppSocket appSocket) {
        this.store = store;
        this.appSocket = appSocket;
    }

    void register(Router router) {
        router.add("GET", "/api/apps/{appId}/posts", true, this::posts);
        router.add("POST", "/api/apps/{appId}/posts", true, this::createPost);
        router.add("PUT", "/api/posts/{postId}/apps/{appId}", true, this::updatePost);
        router.add("POST", "/api/posts/{postId}/users/{userId}/like", true, this::like);
        router.add("GET", "/api/posts/{postId}/apps/{appId}/likes", true, this::likes);
        router.add("GET", "/api/posts/{postId}/apps/{appId}/comments", true, this::comments);
        router.add("POST", "/api/posts/{postId}/apps/{appId}/comments", true, this::addComment);
        router.add("POST", "/api/apps/{appId}/feedback-status", true, this::feedbackStatus);
        router.add("POST", "/api/apps/{appId}/feedback", true, this::feedback);
        router.add("GET", "/api/apps/{appId}/settings/{settingsAppId}", true, this::settings);
        router.add("GET", "/api/apps/{appId}/stream", true, this::stream);
        router.add("POST", "/api/apps/{appId}/stream/watch", true, this::watch);
        router.add("GET", "/api/apps/{appId}/stream/viewers", true, this::viewers);
    }

    // ---- posts

    /** ALL_POST_API: the active posts sorted by sortBy (order -1: newest first), one page. */
    private Reply posts(Request r) {
        AppApi.checkApp(r.var("appId"));
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : Json.objects(store.collection("posts"))) {
            if ("ACTIVE".equals(p.optString("status"))) {
                posts.add(p);
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject p : Json.objects(PeopleStoryShagunApi.page(posts, r))) {
            page.put(postJson(p, r.guest));
        }
        return Reply.json(200, page);
    }

    /** CREATE_POST_API, multipart: title, and a picture (part "images") with its width and height. */
    private Reply createPost(Request r) {
        AppApi.checkApp(r.var("appId"));
        if (!r.guest.can("createPost")) {
            throw new Failure(403, "You are not allowed to post");
        }
        Multipart form = Multipart.parse(r);
        String title = form.field("title").trim();
        byte[] image = form.file("images");
        if (title.isEmpty() && image == null) {
            throw new Failure(400, "Please enter something...");
        }
        String id = Json.newId();
        JSONObject post = Json.obj("_id", id, "appID", Store.APP_ID, "userID", r.guest.id, "type", "text",
                "title", title, "imagePath", "", "thumbnail", "", "width", 0, "height", 0,
                "status", "ACTIVE", "createdOn", Json.now());
        if (image != null) {
            String url = Media.url("post-" + id + ".jpg");
            Json.put(post, "type", "image");
            Json.put(post, "imagePath", url);
            Json.put(post, "thumbnail", url);
            Json.put(post, "width", Integer.parseInt(form.field("width", "0")));
            Json.put(post, "height", Integer.parseInt(form.field("height", "0")));
        }
        store.collection("posts").put(post);
        emitPost("post:insert", post);
        return Reply.json(201, postJson(post, r.guest));
    }

    /** DELETE_POST_API {status}: the author changes the status of the post (INACTIVE deletes it); 204. */
    private Reply updatePost(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject post = activePost(r.var("postId"));
        if (!post.optString("userID").equals(r.guest.id)) {
            throw new Failure(403, "You can only delete your own posts");
        }
        if (!r.guest.can("deletePost")) {
            throw new Failure(403, "You are not allowed to delete posts");
        }
        String status = r.body.optString("status");
        if (status.isEmpty()) {
            throw new Failure(400, "Status is required");
        }
        Json.put(post, "status", status);
        emitPost("post:update", post);
        return Reply.empty();
    }

    /** POST_LIKE_API (HandleRequest.makeLikeRequest): the caller likes the post once; 201, or 200 if liked before. */
    private Reply like(Request r) {
        JSONObject post = activePost(r.var("postId"));
        if (!r.var("userId").equals(r.guest.id)) {
            throw new Failure(403, "You can only like as yourself");
        }
        if (!r.guest.can("like")) {
            throw new Failure(403, "You are not allowed to like posts");
        }
        for (JSONObject l : itemsOf("likes", post)) {
            if (l.optString("userID").equals(r.guest.id)) {
                return Reply.json(200, withUser(l));
            }
        }
        JSONObject like = Json.obj("_id", Json.newId(), "postID", post.optString("_id"), "userID", r.guest.id,
                "createdOn", Json.now());
        store.collection("likes").put(like);
        NotificationApi.record(store, appSocket, post, r.guest.id, NotificationApi.LIKE, like.optString("createdOn"));
        emitPost("post:update", post);
        return Reply.json(201, withUser(like));
    }

    /** LIKES_LIST_API: who liked, newest first, one page. */
    private Reply likes(Request r) {
        AppApi.checkApp(r.var("appId"));
        return Reply.json(200, pageWithUsers(itemsOf("likes", activePost(r.var("postId"))), r));
    }

    /** ALL_COMMENTS_API: the comments, newest first, one page. */
    private Reply comments(Request r) {
        AppApi.checkApp(r.var("appId"));
        return Reply.json(200, pageWithUsers(itemsOf("comments", activePost(r.var("postId"))), r));
    }

    /** ADD_COMMENT_API {message}: comment:insert to everyone, and the post's new count in post:update. */
    private Reply addComment(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject post = activePost(r.var("postId"));
        if (!r.guest.can("comment")) {
            throw new Failure(403, "You are not allowed to comment");
        }
        String message = r.body.optString("message").trim();
        if (message.isEmpty()) {
            throw new Failure(400, "Please enter something...");
        }
        JSONObject comment = Json.obj("_id", Json.newId(), "postID", post.optString("_id"), "userID", r.guest.id,
                "message", message, "createdOn", Json.now());
        store.collection("comments").put(comment);
        NotificationApi.record(store, appSocket, post, r.guest.id, NotificationApi.COMMENT, comment.optString("createdOn"));
        appSocket.broadcast("comment:insert", withUser(comment));
        emitPost("post:update", post);
        return Reply.json(201, withUser(comment));
    }

    JSONObject activePost(String id) {
        JSONObject post = store.record("posts", id);
        if (post == null || !"ACTIVE".equals(post.optString("status"))) {
            throw new Failure(404, "Post not found");
        }
        return post;
    }

    /** The likes or comments of a post, newest first. */
    private List<JSONObject> itemsOf(String collection, JSONObject post) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : Json.objects(store.collection(collection))) {
            if (o.optString("postID").equals(post.optString("_id"))) {
                items.add(o);
            }
        }
        items.sort(Comparator.comparing((JSONObject o) -> o.optString("createdOn")).reversed());
        return items;
    }

    /** A post as the feed reads it, for one viewer: author and app populated, likes, counts, isLike. */
    JSONObject postJson(JSONObject post, Guest viewer) {
        JSONObject o = withUser(post);
        Json.put(o, "appID", Json.obj("_id", Store.APP_ID, "name", store.app().optString("name")));
        JSONArray likes = new JSONArray();
        boolean isLike = false;
        for (JSONObject l : itemsOf("likes", post)) {
            likes.put(withUser(l));
            isLike |= l.optString("userID").equals(viewer.id);
        }
        Json.put(o, "likes", likes);
        Json.put(o, "likesCount", likes.length());
        Json.put(o, "commentCount", itemsOf("comments", post).size());
        Json.put(o, "isLike", isLike);
        return o;
    }

    /** Sends the post to each guest online, as that guest sees it. */
    private void emitPost(String event, JSONObject post) {
        for (String guestId : appSocket.onlineGuests()) {
            Guest g = store.guest(guestId);
            if (g != null) {
                appSocket.sendTo(guestId, event, postJson(post, g));
            }
        }
    }

    // ---- settings and the rating prompt

    /** AUDIO_API: the app settings (audio, android.enableAds). */
    private Reply settings(Request r) {
        AppApi.checkApp(r.var("appId"));
        AppApi.checkApp(r.var("settingsAppId"));
        return Reply.json(200, Json.parseObject(store.settings().toString()));
    }

    /** FEED_BACK_STATUS_API: counts one more visit of the feed; status 1 once the guest has rated. */
    private Reply feedbackStatus(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject record = feedbackOf(r.guest.id);
        Json.put(record, "count", record.optInt("count") + 1);
        return Reply.json(200, Json.obj("status", record.has("rating") ? 1 : 0, "count", record.optInt("count")));
    }

    /** FEED_BACK_API {rating 1-5}. */
    private Reply feedback(Request r) {
        AppApi.checkApp(r.var("appId"));
        int rating = r.body.optInt("rating");
        if (rating < 1 || rating > 5) {
            throw new Failure(400, "Please select a rating");
        }
        JSONObject record = feedbackOf(r.guest.id);
        Json.put(record, "rating", rating);
        return Reply.json(201, Json.obj("status", 1, "rating", rating));
    }

    JSONObject feedbackOf(String guestId) {
        for (JSONObject o : Json.objects(store.collection("feedback"))) {
            if (o.optString("userID").equals(guestId)) {
                return o;
            }
        }
        JSONObject record = Json.obj("userID", guestId, "count", 0);
        store.collection("feedback").put(record);
        return record;
    }

    // ---- the live stream

    /** STREAM_SOURCE_API: status 1 and who started it while live, else status 0. */
    private Reply stream(Request r) {
        AppApi.checkApp(r.var("appId"));
        return Reply.json(200, streamJson());
    }

    /** STREAM_WATCH_USERS: the caller (this device's token) joins the viewers; answers the RTMP address. */
    private Reply watch(Request r) {
        AppApi.checkApp(r.var("appId"));
        if (!r.guest.can("watchStream")) {
            throw new Failure(403, "You are not allowed to watch the stream");
        }
        if (streamJson().optInt("status") != 1) {
            throw new Failure(404, "No live stream now");
        }
        JSONObject viewer = null;
        for (JSONObject v : Json.objects(store.collection("streamViewers"))) {
            if (v.optString("userID").equals(r.guest.id)) {
                viewer = v;
            }
        }
        String event = "stream-usage-viewers:update";
        if (viewer == null) {
            viewer = Json.obj("_id", Json.newId(), "userID", r.guest.id, "tokenID", new JSONArray());
            store.collection("streamViewers").put(viewer);
            event = "stream-usage-viewers:insert";
        }
        JSONArray tokens = viewer.optJSONArray("tokenID");
        if (!tokens.toString().contains(JSONObject.quote(r.token))) {
            tokens.put(r.token);
            appSocket.broadcast(event, withUser(viewer));
        }
        return Reply.json(200, Json.obj("RMTPUrl", RTMP_URL, "hostPort", HOST_PORT, "streamName", STREAM_NAME));
    }

    /** WATCH_LIVE_USERS: the viewers (online=true: only those connected now). */
    private Reply viewers(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONArray viewers = new JSONArray();
        for (JSONObject v : Json.objects(store.collection("streamViewers"))) {
            if (!"true".equals(r.query.get("online")) || appSocket.isOnline(v.optString("userID"))) {
                viewers.put(withUser(v));
            }
        }
        return Reply.json(200, viewers);
    }

    private JSONObject streamJson() {
        JSONObject live = store.collection("stream").optJSONObject(0);
        if (live == null) {
            return Json.obj("status", 0);
        }
        return Json.obj("status", 1, "startedBy", userOf(live.optString("startedBy")), "streamName", STREAM_NAME,
                "createdOn", live.optString("createdOn"));
    }

    /** The operators start a stream: streaming:available goes to everyone. */
    void startStream(Guest by) {
        JSONArray stream = store.collection("stream");
        while (stream.length() > 0) {
            stream.remove(0);
        }
        stream.put(Json.obj("startedBy", by.id, "createdOn", Json.now()));
        appSocket.broadcast("streaming:available", streamJson());
    }

    /** The operators end the stream: stream-status:unavailable, and each viewer leaves. */
    void endStream() {
        JSONArray stream = store.collection("stream");
        while (stream.length() > 0) {
            stream.remove(0);
        }
        appSocket.broadcast("stream-status:unavailable", streamJson());
        JSONArray viewers = store.collection("streamViewers");
        while (viewers.length() > 0) {
            appSocket.broadcast("stream-usage-viewers:remove", Json.obj("_id", viewers.optJSONObject(0).optString("_id")));
            viewers.remove(0);
        }
    }

    /** The operators switch the ads: app:enableAds goes to everyone. */
    void setAdsEnabled(boolean enabled) {
        JSONObject android = Json.obj("enableAds", enabled);
        Json.put(store.settings(), "android", android);
        appSocket.broadcast("app:enableAds", Json.obj("android", android));
    }

    // ---- helpers

    /** A copy of the record with its userID populated. */
    private JSONObject withUser(JSONObject record) {
        return Json.put(Json.parseObject(record.toString()), "userID", userOf(record.optString("userID")));
    }

    private Object userOf(String guestId) {
        Guest g = store.guest(guestId);
        return g == null ? JSONObject.NULL : g.userJson();
    }

    private JSONArray pageWithUsers(List<JSONObject> items, Request r) {
        JSONArray page = new JSONArray();
        for (JSONObject o : PeopleStoryShagunApi.slice(items, r)) {
            page.put(withUser(o));
        }
        return page;
    }
}
