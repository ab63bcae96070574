// Part of the stand-in of the app's backend: the gallery (albums and their items) and the app's settings (music, ads).
package weddingserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class GalleryApi {
    private final Store store;

    GalleryApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "/api/apps/{appId}/albums", true, this::albums);
        router.add("GET", "/api/albums/{albumId}/apps/{appId}/items", true, this::items);
        router.add("GET", "/api/apps/{appId}/settings/{settingsAppId}", true, this::settings);
    }

    /** GET_GALLERY_API ?page&size&sortBy&order: a page of the app's albums, each with its imageCount and videoCount. */
    private Reply albums(Request r) {
        AppApi.checkApp(r.var("appId"));
        List<JSONObject> albums = new ArrayList<>();
        for (JSONObject a : Json.objects(store.collection("albums"))) {
            if (Store.APP_ID.equals(a.optString("appID"))) {
                albums.add(a);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject a : page(albums, r)) {
            int images = 0;
            int videos = 0;
            for (JSONObject item : itemsOf(a.optString("_id"))) {
                if ("video".equals(item.optString("type"))) {
                    videos++;
                } else {
                    images++;
                }
            }
            JSONObject album = Json.parseObject(a.toString());
            Json.put(album, "imageCount", images);
            Json.put(album, "videoCount", videos);
            out.put(album);
        }
        return Reply.json(200, out);
    }

    /** GET_GALLERY_INNER_API ?page&size&sortBy&order: a page of an album's images and videos (type, path, thumbnail, width, height). */
    private Reply items(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject album = store.record("albums", r.var("albumId"));
        if (album == null) {
            throw new Failure(404, "Album not found");
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : page(itemsOf(album.optString("_id")), r)) {
            out.put(item);
        }
        return Reply.json(200, out);
    }

    /** AUDIO_API: the app's settings (audio: the gallery's music; android.enableAds). */
    private Reply settings(Request r) {
        AppApi.checkApp(r.var("appId"));
        JSONObject settings = store.settings();
        if (settings == null || !settings.optString("appID").equals(r.var("settingsAppId"))) {
            throw new Failure(404, "Settings not found");
        }
        return Reply.json(200, settings);
    }

    private List<JSONObject> itemsOf(String albumId) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : Json.objects(store.collection("albumItems"))) {
            if (albumId.equals(item.optString("albumID"))) {
                items.add(item);
            }
        }
        return items;
    }

    /** Sorts by sortBy (createdOn by default), descending when order is -1, and keeps page number page of size records. */
    private static List<JSONObject> page(List<JSONObject> records, Request r) {
        String sortBy = r.query.getOrDefault("sortBy", "createdOn");
        Comparator<JSONObject> by = Comparator.comparing(o -> o.optString(sortBy));
        records.sort("-1".equals(r.query.get("order")) ? by.reversed() : by);
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("size", "10"));
        int from = Math.min(records.size(), page * size);
        return records.subList(from, Math.min(records.size(), from + size));
    }
}
