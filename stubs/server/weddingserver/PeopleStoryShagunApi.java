// Part of the stand-in of the app's backend: key-people groups and people, the couple's stories, shagun gifts.
package weddingserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class PeopleStoryShagunApi {
    private final Store store;
    private final AppSocket appSocket;

    PeopleStoryShagunApi(Store store, AppSocket appSocket) {
        this.store = store;
        this.appSocket = appSocket;
    }

    void register(Router router) {
        router.add("GET", "/api/apps/{appId}/key-people", true, this::groups);
        router.add("GET", "/api/key-people/{groupId}/apps/{appId}/people", true, this::people);
        router.add("GET", "/api/apps/{appId}/stories", true, this::stories);
        router.add("POST", "/api/apps/{appId}/shagun", true, this::shagun);
    }

    /** KEY_PEOPLES_API: the app's key-people groups. */
    private Reply groups(Request r) {
        AppApi.checkApp(r.var("appId"));
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject g : Json.objects(store.collection("keyPeopleGroups"))) {
            if (Store.APP_ID.equals(g.optString("appID"))) {
                groups.add(g);
            }
        }
        return Reply.json(200, page(groups, r));
    }

    /** KEY_PEOPLE_TEAM_API: the people of one group (p2ID). */
    private Reply people(Request r) {
        AppApi.checkApp(r.var("appId"));
        String groupId = r.var("groupId");
        if (store.record("keyPeopleGroups", groupId) == null) {
            throw new Failure(404, "Key people group not found");
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject p : Json.objects(store.collection("keyPeople"))) {
            if (groupId.equals(p.optString("p2ID"))) {
                people.add(p);
            }
        }
        return Reply.json(200, page(people, r));
    }

    /** GET_OUR_STORIES_API: the couple's stories. */
    private Reply stories(Request r) {
        AppApi.checkApp(r.var("appId"));
        return Reply.json(200, page(Json.objects(store.collection("stories")), r));
    }

    /** SHAGUN_API {text: "0" bronze, "1" silver, "2" gold}: records the caller's gift and tells the other guests. */
    private Reply shagun(Request r) {
        AppApi.checkApp(r.var("appId"));
        String text = r.body.optString("text");
        if (!text.matches("[012]")) {
            throw new Failure(400, "Unknown shagun pack");
        }
        JSONObject gift = Json.obj("_id", Json.newId(), "appID", Store.APP_ID, "userID", r.guest.id, "text", text,
                "createdOn", Json.now());
        store.collection("shaguns").put(gift);
        JSONObject shown = Json.put(Json.parseObject(gift.toString()), "userID", r.guest.userJson());
        for (String guestId : appSocket.onlineGuests()) {
            if (!guestId.equals(r.guest.id)) {
                appSocket.sendTo(guestId, "shagun", shown);
            }
        }
        return Reply.json(201, shown);
    }

    /** The records ordered by sortBy (order "-1": newest first), then the page'th slice of size. */
    static JSONArray page(List<JSONObject> records, Request r) {
        String sortBy = r.query.getOrDefault("sortBy", "createdOn");
        int order = "-1".equals(r.query.get("order")) ? -1 : 1;
        List<JSONObject> sorted = new ArrayList<>(records);
        sorted.sort((a, b) -> order * a.optString(sortBy).compareTo(b.optString(sortBy)));
        return new JSONArray(slice(sorted, r));
    }

    /** The page'th slice of size of the items, in their order. */
    static List<JSONObject> slice(List<JSONObject> items, Request r) {
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("size", "10"));
        int from = Math.min(items.size(), page * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
