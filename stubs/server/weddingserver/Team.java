// Part of the stand-in of the app's backend: one team of the wedding (groom's or bride's side).
package weddingserver;

import org.json.JSONObject;

public final class Team {
    public final String id;
    public final String title;

    Team(String id, String title) {
        this.id = id;
        this.title = title;
    }

    JSONObject toJson() {
        return Json.obj("_id", id, "title", title);
    }
}
