/*
 * Keeps the user's privilege flags in one static JSON object so any screen can ask, through the
 * static checks, whether a feature is allowed. Constructing an AppPrivilege replaces that object
 * with the given Model's JSON. Until then, and for any key the server leaves out, every check
 * returns false.
 */
package calritra.acumeet.com.weddingdemo.Util;

import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.Model;

public class AppPrivilege {
    private static JSONObject privileges = new JSONObject();

    public AppPrivilege(Model model) {
        // Shares the Model's own object rather than a copy, so later edits made through that Model
        // also change the answers here.
        privileges = model.getJsonObject();
        // Fires only if a listener was bound before this constructor runs and the new table denies
        // chat; the listener then receives ConstantValues.NOT_ALLOW.
        if (previllageListener != null && !isChatShowPrivilege()) previllageListener.callBack(ConstantValues.NOT_ALLOW);
    }

    public static boolean isChatShowPrivilege() {
        return privileges.optBoolean("chat");
    }

    public static boolean isCommentAllowPrivilege() {
        return privileges.optBoolean("comment");
    }

    public static boolean isCreatePostPrivilege() {
        return privileges.optBoolean("createPost");
    }

    public static boolean isPostShowPrivilege() {
        return privileges.optBoolean("post");
    }

    public static boolean isWatchStreamPrevillage() {
        return privileges.optBoolean("watchStream");
    }

    public static boolean isLikeAllowPrivilege() {
        return privileges.optBoolean("like");
    }

    public static boolean isLikeShowPrivilege() {
        return privileges.optBoolean("likeShow");
    }

    public static boolean canDeletePost() {
        return privileges.optBoolean("deletePost");
    }

    public static boolean isAlbumItemShowPrivilege() {
        return privileges.optBoolean("album");
    }

    public static boolean isRSVPCreatePermission() {
        return privileges.optBoolean("rsvp");
    }

    /**
     * Static, so one listener serves the whole app and each call to bindPrevillageListener
     * replaces the previous one.
     */
    private static CallBackDialog previllageListener;

    public static void bindPrevillageListener(CallBackDialog listener) {
        previllageListener = listener;
    }
}
