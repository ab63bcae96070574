// Part of the stand-in of the app's backend: the app REST calls under /api/ (C.BASE_URL); all need a token.
package weddingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class AppApi {
    private final Store store;
    private final AppSocket appSocket;

    AppApi(Store store, AppSocket appSocket) {
        this.store = store;
        this.appSocket = appSocket;
    }

    void register(Router router) {
        router.add("GET", "/api/apps/{appId}/users/me", true, this::me);
        router.add("GET", "/api/apps/{appId}/teams/users", true, this::teamsWithUsers);
        router.add("PUT", "/api/team-members/{teamMemberId}/teams/{teamId}/apps/{appId}", true, this::changeTeam);
    }

    /** USER_ME_API: the caller. */
    private Reply me(Request r) {
        checkApp(r.var("appId"));
        return Reply.json(200, meJson(r.guest));
    }

    /** TEAM_USERS: [{_id, title, userID: [guest ids]}], the bride's team first. */
    private Reply teamsWithUsers(Request r) {
        checkApp(r.var("appId"));
        JSONArray teams = new JSONArray();
        for (Team t : store.teams()) {
            JSONArray ids = new JSONArray();
            for (Guest g : store.guests()) {
                if (t.id.equals(g.teamId)) {
                    ids.put(g.id);
                }
            }
            teams.put(Json.put(t.toJson(), "userID", ids));
        }
        return Reply.json(200, teams);
    }

    /** CHANGE_TEAM {teamID}: moves the guest; team-management:update (and user:update) go to that guest. */
    private Reply changeTeam(Request r) {
        checkApp(r.var("appId"));
        Guest g = store.guestByTeamMember(r.var("teamMemberId"));
        if (g == null) {
            throw new Failure(404, "Team member not found");
        }
        Team team = store.team(r.body.optString("teamID"));
        if (team == null) {
            throw new Failure(404, "Team not found");
        }
        g.teamId = team.id;
        JSONObject member = Json.obj("_id", g.teamMemberId, "teamID", team.toJson(), "userID", g.id, "appID", Store.APP_ID);
        appSocket.sendTo(g.id, "team-management:update", member);
        appSocket.sendTo(g.id, "user:update", meJson(g));
        return Reply.json(200, member);
    }

    /** The user/me shape. */
    JSONObject meJson(Guest g) {
        Team team = store.team(g.teamId);
        JSONObject me = g.userJson();
        Json.put(me, "email", g.email);
        Json.put(me, "teamID", team == null ? JSONObject.NULL : team.toJson());
        Json.put(me, "teamMemberID", g.teamMemberId);
        Json.put(me, "appID", Store.APP_ID);
        Json.put(me, "isVarified", g.verified);
        Json.put(me, "status", "ACTIVE");
        Json.put(me, "appIDPrevillage", Json.parseObject(g.privileges.toString()));
        return me;
    }

    static void checkApp(String appId) {
        if (!Store.APP_ID.equals(appId)) {
            throw new Failure(404, "App not found");
        }
    }
}
