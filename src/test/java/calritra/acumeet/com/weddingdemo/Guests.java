package calritra.acumeet.com.weddingdemo;

/** Guests of the server stand-in's seed data (stubs/server/weddingserver/seed.json). */
public class Guests {
    /**
     * This pair logs straight in to HomeActivity, with both sockets connecting afterwards.
     */
    public static final String VERIFIED_MOBILE = "9876543210";
    public static final String VERIFIED_PASSWORD = "rahul123";
    public static final String SECOND_MOBILE = "9876543211";
    public static final String SECOND_PASSWORD = "priya123";
    /**
     * This guest's login leads to AccountVerificationActivity instead of the hub.
     */
    public static final String UNVERIFIED_MOBILE = "9876543212";
    public static final String UNVERIFIED_PASSWORD = "amit123";
    public static final String LIMITED_MOBILE = "9876543213";
    public static final String LIMITED_PASSWORD = "neha123";
    public static final String NO_RSVP_MOBILE = "9876543214";
    public static final String NO_RSVP_PASSWORD = "vikram123";
    /**
     * These hold the same values as the NO_RSVP pair, so both name a single guest.
     */
    public static final String NO_CHAT_MOBILE = "9876543214";
    public static final String NO_CHAT_PASSWORD = "vikram123";
    public static final String ANANYA_MOBILE = "9876543215";
    public static final String ANANYA_PASSWORD = "ananya123";
}
