// Part of the stand-in of the app's backend: the gallery (albums and their items).
package weddingserver;

import java.util.ArrayList;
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
        for (JSONObject a : Json.objects(PeopleStoryShagunApi.page(albums, r))) {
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
        return Reply.json(200, PeopleStoryShagunApi.page(itemsOf(album.optString("_id")), r));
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
}
