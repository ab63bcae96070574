/*
 * Holds the shared constants the screens use with each other and with the server. They cover
 * status codes compared with CustomJsonRequest.getStatusCode, storage keys, JSON field names,
 * intent extra keys, notification and update kinds, screen titles and request codes. Nothing is
 * computed here. Changing a string value changes a key that the code reading it, and possibly data
 * already stored, relies on.
 */
package calritra.acumeet.com.weddingdemo.Constant;

public class ConstantValues {
    // HTTP status codes
    public static final int SUCCESS_CODE = 200;
    /**
     * SinglePostActivity also uses 201 as the request code for the comments screen and as the
     * result code it waits for from there.
     */
    public static final int SUCCESS = 201;
    public static final int SUCCESS_DELETE = 204;
    /**
     * 0 is not an HTTP status. SinglePostActivity compares the codes returned to HandleResponse
     * against it.
     */
    public static final int FAIL = 0;

    public static final int PAGE_SIZE = 10;

    // AppStore keys
    public static final String TOKEN = "token";
    public static final String USER_INFO = "user_info";
    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String USER_ARRAY = "user_array";
    public static final String USER_NOTIFY = "user_notify";

    // request and response keys
    public static final String MOBILE = "mobile";
    public static final String STATUS = "status";
    public static final String INACTIVE = "INACTIVE";

    // intent extras
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * The key behind TITLE is "text"; only the value matters when a sender and a reader use the
     * constant.
     */
    public static final String TITLE = "text";
    public static final String PATH = "path";
    public static final String THUMBNAIL = "thumbnail";
    /**
     * ImageZoomActivity reads HEIGHT and WIDTH to size its view, and a missing one defaults to 0
     * there.
     */
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String INFO = "info";
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String ACTION_NAME = "action_name";
    public static final String MESSAGES = "messages";
    /**
     * SinglePostActivity reads this extra to pick its post and passes it on to LikesActivity and
     * CommentsActivity.
     */
    public static final String POST_ID = "post_id";
    public static final String USER_ID = "user_id";
    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "app_name";
    public static final String IS_ONLINE = "is_online";
    /**
     * Tells CommentsActivity whether the post had zero comments when the screen was opened.
     */
    public static final String IS_EMPTY = "is_empty";
    public static final String POSITION = "position";
    public static final String SIZE = "size";

    // notification types and actions
    public static final String ANNOUNCEMENT = "announcement";
    public static final String POST_LIKE = "post_like";
    public static final String POST_COMMENT = "post_comment";
    public static final String CHAT_NOTIFICATION = "chat_notification";

    // chooser types and choices
    public static final String DELETE = "Delete";
    /**
     * DELETE is capitalised, unlike the other chooser values here, so code comparing against it
     * must match that case.
     */
    public static final String GALLERY = "gallery";
    public static final String NOT_ALLOW = "not_allow";
    public static final String CLEAR = "clear";

    // screen titles
    public static final String NEWSFEED = "News Feed";
    public static final String KEY_PEOPLE = "Key People";
    public static final String OUR_STORY = "Our Story";
    public static final String SHAGUN = "Shagun";
    public static final String PERMISSION_TITLE = "Need permission for this feature";

    // list update kinds
    public static final String SOCKET = "socket";
    public static final String POST = "post";
    public static final String COMMENTS = "comments";
    public static final String ONLINE = "online";
    public static final String RECENTS = "recents";
    public static final String RECEVE_MESSAGE = "receive_message";
    public static final String Socket_CREATE = "socket_create";
    public static final String SOCKET_UPDATE = "socket_update";
    public static final String SOCKET_COMMENT_UPDATE = "socket_comment_update";
    public static final String SOCKET_GALLERY_CREATE = "socket_gallery_create";
    public static final String SOCKET_GALLERY_UPDATE = "socket_gallery_update";
    public static final String SOCKET_GALLERY_REMOVE = "socket_gallery_remove";
    public static final String SOCKET_KEYPEOPLE_CREATE = "socket_keypeople_create";
    public static final String SOCKET_KEYPEOPLE_UPDATE = "socket_keypeople_update";
    public static final String SOCKET_KEYPEOPLE_REMOVE = "socket_keypeople_remove";
    public static final String SOCKET_STORY_CREATE = "socket_story_create";
    public static final String SOCKET_STORY_UPDATE = "socket_story_update";
    public static final String SOCKET_STORY_REMOVE = "socket_story_remove";

    public static final String WALL_RESPONSE = "wall_response";

    // request codes
    public static final int PICK_IMAGE = 101;
}
