/*
 * Plain holder for one message-list entry: identity, contact and app details, the last message,
 * online state and unread count, all as public fields.
 */
package calritra.acumeet.com.weddingdemo.Util;

public class MessageItems {
    public String id, userId, userMobile, name, teamName, appName, appId, path, lastMessage, createdOn, response;
    public boolean isOnline;
    public int unreadCount;

    /**
     * Arguments follow the field order, except that isOnline and unreadCount come before response,
     * so the response text goes last.
     */
    public MessageItems(String id, String userId, String userMobile, String name, String teamName, String appName,
                        String appId, String path, String lastMessage, String createdOn, boolean isOnline,
                        int unreadCount, String response) {
        this.id = id;
        this.userId = userId;
        this.userMobile = userMobile;
        this.name = name;
        this.teamName = teamName;
        this.appName = appName;
        this.appId = appId;
        this.path = path;
        this.lastMessage = lastMessage;
        this.createdOn = createdOn;
        this.isOnline = isOnline;
        this.unreadCount = unreadCount;
        this.response = response;
    }
}
