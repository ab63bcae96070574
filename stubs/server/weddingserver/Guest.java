// Part of the stand-in of the app's backend: one guest (a user of the wedding app).
package weddingserver;

import org.json.JSONObject;

public final class Guest {
    public final String id;
    public String firstName;
    public String lastName;
    public String mobile;
    public String email;
    public String password;
    public boolean verified;
    public String imagePath;
    public String teamId;
    /** Id of the guest's team membership (the path's team member id of CHANGE_TEAM). */
    public final String teamMemberId;
    /** The privileges: chat, comment, createPost, post, watchStream, like, likeShow, deletePost, album, rsvp. */
    public final JSONObject privileges;

    Guest(String id, String teamMemberId, JSONObject privileges) {
        this.id = id;
        this.teamMemberId = teamMemberId;
        this.privileges = privileges;
    }

    public boolean can(String privilege) {
        return privileges.optBoolean(privilege, false);
    }

    /** The user object as populated into other records (userID of messages, rooms, posts…). */
    JSONObject userJson() {
        return Json.obj("_id", id, "firstName", firstName, "lastName", lastName,
                "mobile", mobile, "mobileNumber", mobile, "imagePath", imagePath, "path", imagePath);
    }
}
