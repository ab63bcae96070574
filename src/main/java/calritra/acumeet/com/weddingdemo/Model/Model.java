/*
 * Wraps one parsed JSON object from the server and reads its fields by fixed key names without
 * throwing for a missing or malformed value. The String constructor falls back to an empty object.
 * String getters go through get, so a missing key and a JSON null both give an empty string, while
 * number and boolean getters use optInt and optBoolean, which give 0 and false. getArray turns a
 * JSON array into one Model per element. List getters such as getLikesArray pass nested arrays
 * through getJSONArray, so an absent list yields an empty Model array rather than null.
 */
package calritra.acumeet.com.weddingdemo.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model {
    /**
     * Starts empty, so a Model built without JSON, or whose JSON fails to parse, answers every
     * getter with an empty string, 0 or false.
     */
    private JSONObject jsonObject = new JSONObject();

    public Model() {
    }

    public Model(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            // an array, a plain id or nothing: no fields
        }
    }

    /**
     * Parses the text as a JSON array. If it is not one, for example an object or plain text, the
     * parse throws and the result is an empty array instead of an exception.
     */
    public Model[] getArray(String json) {
        try {
            return getArray(new JSONArray(json));
        } catch (Exception e) {
            return new Model[0];
        }
    }

    /**
     * Builds one Model per element by turning the element back into text with toString and parsing
     * that text. An element that is not an object, such as the number 5, becomes an empty Model,
     * so the result length always equals the array length.
     */
    public Model[] getArray(JSONArray array) {
        Model[] models = new Model[array.length()];
        for (int i = 0; i < array.length(); i++)
            models[i] = new Model(array.opt(i).toString());
        return models;
    }

    /**
     * Returns the wrapped object itself, so changes made through it are seen by every getter of
     * this Model; AppPrivilege keeps such an object as its privilege table.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Yields a fresh empty array when the key is absent or holds something other than an array, so
     * callers can loop over the result without a null check.
     */
    public JSONArray getJSONArray(String key) {
        JSONArray array = jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * True both for an absent key and for an explicit JSON null. This lets callers tell a stored
     * empty string apart from no value, because get maps all three cases to an empty string.
     */
    public boolean isKeyNull(String key) {
        return jsonObject.isNull(key);
    }

    public Object getObject(String key) {
        return jsonObject.opt(key);
    }

    /**
     * Checks isNull first because optString renders a JSON null as the text null. With the check,
     * {"name": null} and a missing name both read as an empty string.
     */
    private String get(String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }

    public String getId() {
        return get("_id");
    }

    public String getToken() {
        return get("token");
    }

    public boolean isVarified() {
        return jsonObject.optBoolean("isVarified");
    }

    public String getTitle() {
        return get("title");
    }

    public String getName() {
        return get("name");
    }

    public String getText() {
        return get("text");
    }

    /**
     * Reads the same text key as getText, but as a number: optInt gives 0 when the value is absent
     * or not numeric, and a numeric string such as "12" becomes 12.
     */
    public int getTextInt() {
        return jsonObject.optInt("text");
    }

    public String getMessage() {
        return get("message");
    }

    public String getStatus() {
        return get("status");
    }

    public String getCode() {
        return get("code");
    }

    public String getCreatedOn() {
        return get("createdOn");
    }

    public String getFirstName() {
        return get("firstName");
    }

    public String getLastName() {
        return get("lastName");
    }

    public String getPath() {
        return get("path");
    }

    public String getImagePath() {
        return get("imagePath");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getTeamId() {
        return get("teamID");
    }

    public String getRoomId() {
        return get("roomID");
    }

    public String getPostId() {
        return get("postID");
    }

    public String getUserAppId() {
        return get("userAppID");
    }

    public boolean isOnline() {
        return jsonObject.optBoolean("isOnline");
    }

    public String getAppIDPrevillage() {
        return get("appIDPrevillage");
    }

    public String getAndroid() {
        return get("android");
    }

    public boolean getEnableAds() {
        return jsonObject.optBoolean("enableAds");
    }

    public String getActionId() {
        return get("actionID");
    }

    public String getStreamTypeID() {
        return get("streamTypeID");
    }

    public String getStreamUsage() {
        return get("streamUsage");
    }

    public String getStartedBy() {
        return get("startedBy");
    }

    public String getRMTPUrl() {
        return get("RMTPUrl");
    }

    public String getHostPort() {
        return get("hostPort");
    }

    public String getStreamName() {
        return get("streamName");
    }

    public String getAlbumTypeID() {
        return get("albumTypeID");
    }

    public String getEventTypeID() {
        return get("eventTypeID");
    }

    public String getType() {
        return get("type");
    }

    public String getAppId() {
        return get("appID");
    }

    public String getTeamMemberId() {
        return get("teamMemberID");
    }

    public String getMobileNumber() {
        return get("mobileNumber");
    }

    public String getThumbnail() {
        return get("thumbnail");
    }

    public int getCommentCount() {
        return jsonObject.optInt("commentCount");
    }

    public int getLikesCount() {
        return jsonObject.optInt("likesCount");
    }

    public boolean isLike() {
        return jsonObject.optBoolean("isLike");
    }

    public int getHeight() {
        return jsonObject.optInt("height");
    }

    public int getWidth() {
        return jsonObject.optInt("width");
    }

    /**
     * Each like entry becomes its own Model; with no likes key the result is an empty array.
     */
    public Model[] getLikesArray() {
        return getArray(getJSONArray("likes"));
    }

    /**
     * Reads the same status key as getStatus, but as an int, so a status of 2 reads as "2" there
     * and as 2 here.
     */
    public int getStatusValue() {
        return jsonObject.optInt("status");
    }

    public int getCount() {
        return jsonObject.optInt("count");
    }

    public String getDateTime() {
        return get("dateTime");
    }

    public String getEvent() {
        return get("event");
    }

    public String getAccomodation() {
        return get("accomodation");
    }

    public String getLocation() {
        return get("location");
    }

    public String getRSVP() {
        return get("rsvp");
    }

    public String getVenuee() {
        return get("venue");
    }

    public String getAddress1() {
        return get("address1");
    }

    public String getAddress2() {
        return get("address2");
    }

    public String getCity() {
        return get("city");
    }

    public String getState() {
        return get("state");
    }

    public String getCountry() {
        return get("country");
    }

    public String getPincode() {
        return get("pincode");
    }

    public String getPhoneNumber() {
        return get("phoneNumber");
    }

    public String getWebsite() {
        return get("website");
    }

    public String getUrl() {
        return get("url");
    }

    public boolean isAccomodationAvailable() {
        return jsonObject.optBoolean("isAccomodationAvailable");
    }

    public boolean isPickUpAvailable() {
        return jsonObject.optBoolean("isPickUpAvailable");
    }

    public int getAcceptStatus() {
        return jsonObject.optInt("accept");
    }

    /**
     * Reads the accomodation key that getAccomodation reads as text, here as a number, with 0 for
     * absent or non-numeric values.
     */
    public int getAccomodationStatus() {
        return jsonObject.optInt("accomodation");
    }

    public int getPickUpStatus() {
        return jsonObject.optInt("pickup");
    }

    public int getAdultsCount() {
        return jsonObject.optInt("adults");
    }

    public int getChildrensCount() {
        return jsonObject.optInt("children");
    }

    public String getArrivalDate() {
        return get("arrival");
    }

    public String getModeOfTransport() {
        return get("modeOfTransport");
    }

    public String getTransportNumber() {
        return get("transportNo");
    }

    public String getResponse() {
        return get("response");
    }

    public String getMobile() {
        return get("mobile");
    }

    public String getRelation() {
        return get("relation");
    }

    public String getP2Id() {
        return get("p2ID");
    }

    public int getImageCount() {
        return jsonObject.optInt("imageCount");
    }

    public int getVideoCount() {
        return jsonObject.optInt("videoCount");
    }

    public String getModificationOn() {
        return get("modifiedOn");
    }

    public String getDescription() {
        return get("description");
    }

    public String getAudio() {
        return get("audio");
    }

    public int getUnreadCount() {
        return jsonObject.optInt("unreadCount");
    }

    public String getLastMessage() {
        return get("lastMessage");
    }

    public String getFromApp() {
        return get("fromApp");
    }

    public String getFromUser() {
        return get("fromUser");
    }

    public String getUid() {
        return get("uuid");
    }

    public String getSentTime() {
        return get("sentTime");
    }

    public int read() {
        return jsonObject.optInt("read");
    }

    /**
     * Turns nested room messages into one Model each, giving an empty array when the key is
     * missing.
     */
    public Model[] getRoomMessagesArray() {
        return getArray(getJSONArray("roomMessages"));
    }

    public Model[] getReadArray() {
        return getArray(getJSONArray("readArray"));
    }

    public String getP6ID() {
        return get("p6ID");
    }

    public String getAnnouncementTypeId() {
        return get("announcementTypeID");
    }

    public String getAnnouncementId() {
        return get("announcementID");
    }

    public String getPostTypeId() {
        return get("postTypeID");
    }

    public String getByUser() {
        return get("byUser");
    }

    public String getSeverity() {
        return get("severity");
    }

    public boolean is_Read() {
        return jsonObject.optBoolean("isRead");
    }
}
