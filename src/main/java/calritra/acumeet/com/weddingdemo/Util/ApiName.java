/*
 * Holds the relative paths of the server's endpoints as String.format templates, with each %s
 * filled in the order it appears. For example, String.format(ALL_POST_API, "a1", 1, 10) gives
 * apps/a1/posts?page=1&size=10. Callers then put the base URL named in the group comment in front
 * of it.
 */
package calritra.acumeet.com.weddingdemo.Util;

public class ApiName {
    // account, under C.LOGIN_BASE_URL
    public static final String LOGIN_API = "login/%s";
    /**
     * Apart from ACCOUNT_VERIFY_API, the account paths below carry no placeholders and are used as
     * they stand.
     */
    public static final String LOGIN_WITH_OTP_API = "login-otp";
    public static final String ACCOUNT_VERIFY_API = "verify/%s";
    public static final String SIGN_UP_API = "signup";
    public static final String FORGOT_PASSWORD_API = "forgot-password";
    public static final String FORGOT_PASSWORD_OTP_API = "forgot-password/otp";
    public static final String CHANGE_PASSWORD_API = "change-password";
    public static final String LOGOUT_API = "logout";

    // app, under C.BASE_URL
    public static final String USER_ME_API = "apps/%s/users/me";
    /**
     * Most paths that start with apps/ take the app id as their first argument. Paths that start
     * with another resource take that resource's id first, as in DELETE_POST_API, which is filled
     * with the post id and then the app id.
     */
    public static final String TEAM_USERS = "apps/%s/teams/users";
    /**
     * Paged paths take page and size as their last two arguments, after the ids.
     */
    public static final String TEAM_MEMBERS_API = "apps/%s/members?page=%s&size=%s";
    /**
     * Takes three ids in path order: the one after team-members/, the one after teams/ and the one
     * after apps/.
     */
    public static final String CHANGE_TEAM = "team-members/%s/teams/%s/apps/%s";
    public static final String ALL_POST_API = "apps/%s/posts?page=%s&size=%s";
    /**
     * HandleRequest.makeLikeRequest fills this with the post id and then C.USER_ID.
     */
    public static final String POST_LIKE_API = "posts/%s/users/%s/like";
    public static final String LIKES_LIST_API = "posts/%s/apps/%s/likes?page=%s&size=%s";
    public static final String ALL_COMMENTS_API = "posts/%s/apps/%s/comments?page=%s&size=%s";
    public static final String ADD_COMMENT_API = "posts/%s/apps/%s/comments";
    public static final String DELETE_POST_API = "posts/%s/apps/%s";
    public static final String FEED_BACK_STATUS_API = "apps/%s/feedback-status";
    public static final String AUDIO_API = "apps/%s/settings/%s";
    public static final String STREAM_SOURCE_API = "apps/%s/stream";
    public static final String STREAM_WATCH_USERS = "apps/%s/stream/watch";
    public static final String WATCH_LIVE_USERS = "apps/%s/stream/viewers";
    public static final String ANOUNCEMENT_API = "apps/%s/notifications?page=%s&size=%s";
    public static final String NOTIFICATION_READ = "notifications/%s/apps/%s/read";
    public static final String GET_GALLERY_API = "apps/%s/albums?page=%s&size=%s";
    public static final String GET_GALLERY_INNER_API = "albums/%s/apps/%s/items?page=%s&size=%s";
    public static final String KEY_PEOPLES_API = "apps/%s/key-people?page=%s&size=%s";
    public static final String KEY_PEOPLE_TEAM_API = "key-people/%s/apps/%s/people?page=%s&size=%s";
    public static final String GET_OUR_STORIES_API = "apps/%s/stories?page=%s&size=%s";
    public static final String SHAGUN_API = "apps/%s/shagun";
    public static final String RSVP_API = "events/%s/apps/%s/rsvp";
    /**
     * Takes three ids in path order: rsvp, then event, then app. RSVP_API, by contrast, takes only
     * event and app.
     */
    public static final String Edit_RSVP_API = "rsvp/%s/events/%s/apps/%s";
    public static final String CREATE_POST_API = "apps/%s/posts";
    public static final String FEED_BACK_API = "apps/%s/feedback";
    public static final String SINGLE_POST_API = "posts/%s/apps/%s";
}
