/*
 * Sugar ORM record with the same three string fields as PostCommentNotification, kept in its own
 * table; the empty constructor lets Sugar create instances when loading rows.
 */
package calritra.acumeet.com.weddingdemo.NotificationStore;

import com.orm.SugarRecord;

public class PostLikeNotification extends SugarRecord {
    public String POST_ID;
    public String USER_ID;
    public String USER_NAME;

    public PostLikeNotification() {
    }

    public PostLikeNotification(String POST_ID, String USER_ID, String USER_NAME) {
        this.POST_ID = POST_ID;
        this.USER_ID = USER_ID;
        this.USER_NAME = USER_NAME;
    }
}
