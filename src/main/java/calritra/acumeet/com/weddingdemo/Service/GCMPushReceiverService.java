/*
 * Receives push messages, parses the "data" extra as JSON into a Model and posts one system
 * notification chosen by which keys the payload carries. Post comment and like pushes first pass
 * through helpers that read and append rows in the PostCommentNotification and
 * PostLikeNotification stores to build grouped text such as "A and B commented on your post". Chat
 * pushes update an unread count and a set of room IDs kept in AppStore, and that stored state
 * chooses both the text and the screen the notification opens. Every builder gives its tap target
 * a back stack under HomeActivity. On Android O and above it creates a channel named by an ID from
 * the payload if none exists and posts through NotificationCompat; below O it uses
 * Notification.Builder with maximum priority.
 */
package calritra.acumeet.com.weddingdemo.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import io.socket.client.Socket;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Activity.ChatActivity;
import calritra.acumeet.com.weddingdemo.Activity.EventDetailsActivity;
import calritra.acumeet.com.weddingdemo.Activity.GalleryItemActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.MessageActivity;
import calritra.acumeet.com.weddingdemo.Activity.NotificationActivity;
import calritra.acumeet.com.weddingdemo.Activity.SinglePostActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.NotificationStore.PostCommentNotification;
import calritra.acumeet.com.weddingdemo.NotificationStore.PostLikeNotification;
import calritra.acumeet.com.weddingdemo.R;

/**
 * createChatNotificationData and createChatNotification read the appStore field, so
 * onMessageReceived has to set it before either runs; both are reached from there in this class.
 */
public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Rebuilt on every incoming push, so chat counters and room IDs are read from persistent
     * storage rather than carried between calls in memory.
     */
    private AppStore appStore;
    /**
     * Copied from BService.mChatSocket on every push and read by receiveMessage, which emits
     * nothing while it is null.
     */
    private Socket mSocket;

    /**
     * Loaded from the stored NOTIFICATION_COUNT and incremented in createChatNotificationData.
     * createChatNotification then reads it to choose between the chat list and a single chat, so
     * the two must run in that order for the same push.
     */
    public int notificationCount = 0;
    /**
     * Working set of chat room IDs. On the first chat it is filled with one room, saved and
     * emptied. On later chats it is replaced by the set read from AppStore before the new room is
     * added.
     */
    private Set<String> userSet = new HashSet<>();

    /**
     * Keys are checked in a fixed order (actionID, roomID, streamTypeID, albumTypeID, eventTypeID)
     * and the first one present wins. A payload carrying both roomID and albumTypeID produces only
     * a chat notification. A payload with none of these keys, or an actionID code other than "01",
     * "02" or "10", posts nothing.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        C.getAppID();
        // The push Bundle carries the whole payload as a JSON string under "data"; the Model
        // methods below read named fields from it.
        final Model model = new Model(data.getString("data"));

        mSocket = BService.mChatSocket;

        // appStore must be set here, before createChatNotificationData and createChatNotification
        // read it further down this path.
        appStore = new AppStore(this);

        // actionID holds a nested object whose code field selects the post-related notification
        // type.
        if (!model.isKeyNull("actionID")) {
            final Model model2 = new Model(model.getActionId());

            // Only the three actionID types are gated by C.NEED_TO_SHOW_SERVER_NOTIFICATION. Chat,
            // live stream, gallery and event pushes are posted whatever that flag holds.
            if (model2.getCode().equals("02")) {
                if (C.NEED_TO_SHOW_SERVER_NOTIFICATION) {
                    // Passes "02" because createCommentNotification builds its text only when the
                    // code equals "02".
                    createCommentNotification(getResources().getString(R.string.app_name), "02", model);
                }
            } else if (model2.getCode().equals("01")) {
                if (C.NEED_TO_SHOW_SERVER_NOTIFICATION) {
                    // The "01" code becomes part of the notification tag on the pre-O path of
                    // createLikeNotification.
                    createLikeNotification(getResources().getString(R.string.app_name), "01", model);
                }
            } else if (model2.getCode().equals("10")) {
                if (C.NEED_TO_SHOW_SERVER_NOTIFICATION) {
                    // The announcement builder takes its text from the model itself, so an empty
                    // string is passed as msg.
                    createAnnounceMentNotification(getResources().getString(R.string.app_name), "", model);
                }
            }
        } else {
            if (!model.isKeyNull("roomID")) {
                // The payload is turned back into a JSON string and parsed again inside
                // createChatNotificationData.
                createChatNotificationData(model.getJsonObject().toString());
            } else {
                if (!model.isKeyNull("streamTypeID")) {
                    // The stream details sit two levels deep: the streamTypeID object holds a
                    // streamUsage object, and that inner object is what the builder reads.
                    final Model model2 = new Model(model.getStreamTypeID());
                    setLiveStreamingNotification(new Model(model2.getStreamUsage()));
                } else {
                    if (!model.isKeyNull("albumTypeID")) {
                        setGalleryNotification(new Model(model.getAlbumTypeID()));
                    } else {
                        if (!model.isKeyNull("eventTypeID")) {
                            final Model model2 = new Model(model.getEventTypeID());
                            // Passes both the parsed eventTypeID object, which supplies the ID,
                            // message and date, and its raw JSON text, which is forwarded
                            // unchanged as the INFO extra.
                            setEventTypeNotification(model2, model.getObject("eventTypeID").toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts an announcement that opens NotificationActivity. The title parameter is used only
     * below Android O. The PendingIntent request code and the notify tag both come from message
     * plus text, so pushing the same announcement again reuses that PendingIntent slot and
     * replaces the shown notification instead of adding a second one.
     */
    public void createAnnounceMentNotification(String title, String msg, final Model model) {

        String text = model.getMessage();

        // NotificationActivity gets the message and text separately, along with the TYPE and
        // ACTION markers that identify this as an announcement opened from a notification.
        Intent intent = new Intent(this, NotificationActivity.class)
                .putExtra("text", model.getMessage())
                .putExtra(ConstantValues.MESSAGES, model.getText())
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.ACTION, ConstantValues.ANNOUNCEMENT);
        // The parent stack declared for HomeActivity is pushed below the target, so pressing Back
        // from the opened screen goes through HomeActivity instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        // The hashCode of message + text is used as the request code. Two announcements with equal
        // text share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras with the
        // newest values.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent((model.getMessage() + model.getText()).hashCode(),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Channels are looked up by the payload's post ID. One is created the first time that
            // ID is seen and reused afterwards, and Android keeps a channel's importance and
            // vibration as first created.
            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getPostId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getPostId(), "announcement", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            // On O and above the message is the title and the app name is the body; the pre-O
            // branch below reverses them.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,model.getPostId());

            mBuilder.setContentTitle(text)
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentIntent(pendingIntent)
                    .setTicker(text)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            // Tag message + text with ID 0 is the same key as on the pre-O path, so a repeated
            // announcement replaces its earlier notification on any version.
            mNotificationManager.notify(model.getMessage() + model.getText(), 0, notification);

        } else {

            // Below O there are no channels, so PRIORITY_MAX and DEFAULT_SOUND on the notification
            // itself set how prominently it shows.
            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            mNotificationManager.notify(model.getMessage() + model.getText(), 0, notification);

        }


    }


    /**
     * Posts a like notification that opens SinglePostActivity for the post. postLikeNotification
     * both builds the text and may save a row to the like store, so it should run once per push.
     * The random request code lies between 20 and 1019 (nextInt(1000) gives 0 to 999, plus 20).
     * Separate likes usually get separate PendingIntents, but equal draws share one, with the
     * newer extras.
     */
    public void createLikeNotification(String title, final String code, final Model model) {

        // This call reads and may write the PostLikeNotification table, so it has to run before
        // the notification is built.
        String text = postLikeNotification(model);

        Intent intent = new Intent(this, SinglePostActivity.class)
                .putExtra(ConstantValues.POST_ID, model.getPostId())
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.ACTION, ConstantValues.POST_LIKE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(new Random().nextInt(1000) + 20,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel ID is the post ID, so every post gets its own channel, labelled "like"
            // when a like creates it first.
            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getPostId());

            if (mNotificationChannel == null) {

                mNotificationChannel = new NotificationChannel(model.getPostId(), "like", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getPostId());

            mBuilder.setContentTitle(text)
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentIntent(pendingIntent)
                    .setTicker(text)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            // ID 1 keeps a like notification apart from a comment notification (ID 2) for the same
            // post. A second like on that post replaces the first, using the grouped text.
            mNotificationManager.notify(model.getPostId(), 1, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            // Below O the tag is post ID plus code, for example post "p7" with code "01" gives tag
            // "p7" + "01" = "p701", so it differs from the O tag for the same post.
            mNotificationManager.notify(model.getPostId() + code, 1, notification);

        }

    }


    /**
     * Posts a comment notification that opens SinglePostActivity. The text comes from
     * postCommentNotification only when code is "02"; any other code leaves it empty and writes
     * nothing to the comment store. It follows the same channel and random request code scheme as
     * createLikeNotification, with notify ID 2.
     */
    public void createCommentNotification(String title, final String code, final Model model) {

        String message = "";

        if (code.equals("02")) {
            // Calling this may append a row for the commenter, so the stored list grows as a side
            // effect of building the text.
            message = postCommentNotification(model);
        }

        Intent intent = new Intent(this, SinglePostActivity.class)
                .putExtra(ConstantValues.POST_ID, model.getPostId())
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.ACTION, ConstantValues.POST_COMMENT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000) + 20, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getPostId());
            if (mNotificationChannel == null) {

                mNotificationChannel = new NotificationChannel(model.getPostId(), "comment", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getPostId());

            mBuilder.setContentTitle(message)
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            // Both version paths use tag post ID and ID 2, so a newer comment on the same post
            // replaces the older notification.
            mNotificationManager.notify(model.getPostId(), 2, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            mNotificationManager.notify(model.getPostId(), 2, notification);

        }

    }

    /**
     * Builds grouped comment text from the PostCommentNotification rows for this post and stores
     * the commenter when they are new to it. Example: rows (P, u1, Ann) and (P, u2, Ben) already
     * exist and Carl comments on P. Carl is not among them, so the text is "Ann and 2 others
     * commented on your post" and a row for Carl is saved. If Ben then comments again, he is found
     * and the text names the last row returned, here Carl: "Carl and other commented on your
     * post". Nothing is saved in that case.
     */
    private String postCommentNotification(Model model) {

        // The payload's userId field holds the commenter as a nested object, which supplies the ID
        // and first name stored in each row.
        Model model1 = new Model(model.getUserId());

        String message = "";

        // With an empty table there is nothing to group, so the else branch at the end writes the
        // first row.
        if (PostCommentNotification.count(PostCommentNotification.class) > 0) {

            List<PostCommentNotification> savedComments = PostCommentNotification.listAll(PostCommentNotification.class);

            // The loop only finds out whether this post already has rows. The first row for this
            // post triggers the full grouping logic and then the break.
            for (PostCommentNotification savedComment : savedComments) {

                if (savedComment.POST_ID.equals(model.getPostId())) {

                    // Loads every row stored for this post. The size of this list decides between
                    // the one-earlier-commenter case and the grouped case.
                    List<PostCommentNotification> notifications = PostCommentNotification.findWithQuery(PostCommentNotification.class, "Select * from Post_Comment_Notification where postid = ?", model.getPostId());

                    // Exactly one earlier row: if it belongs to the same user, the text names only
                    // them and nothing is saved; otherwise both names are joined and the new user
                    // is saved.
                    if (notifications.size() == 1) {

                        if (savedComment.USER_ID.equals(model1.getId())) {

                            message = model1.getFirstName() + " commented on your post";

                        } else {

                            message = savedComment.USER_NAME + " and " + model1.getFirstName() + " commented on your post";

                            PostCommentNotification comment = new PostCommentNotification(model.getPostId(),
                                    model1.getId(), model1.getFirstName());
                            comment.save();

                        }

                    } else {

                        // Two or more earlier rows: scan for the commenter's user ID to decide
                        // between adding them and reusing the existing group.
                        boolean isFound = false;

                        for (PostCommentNotification postComment : notifications) {
                            if (postComment.USER_ID.equals(model1.getId())) {
                                isFound = true;
                                break;
                            }
                        }

                        if (!isFound) {

                            PostCommentNotification postCommentNotification = notifications.get(0);
                            // The count is the number of stored rows for the post, including the
                            // one named first. With three stored rows the text reads "X and 3
                            // others".
                            message = postCommentNotification.USER_NAME + " and " + notifications.size() + " others commented on your post";

                            PostCommentNotification comment = new PostCommentNotification(model.getPostId(),
                                    model1.getId(), model1.getFirstName());
                            comment.save();

                        } else {
                            // A commenter already stored adds no row, and the text names whoever
                            // the query returned last.
                            PostCommentNotification postCommentNotification = notifications.get(notifications.size() - 1);
                            message = (postCommentNotification.USER_NAME + " and " + "other" + " commented on your post");

                        }
                    }

                    // Stops after the first matching row, so later rows for the same post are not
                    // processed again.
                    break;
                } else if (PostCommentNotification.count(PostCommentNotification.class, "postid = ?", new String[]{model.getPostId()}) == 0) {
                    message = model1.getFirstName() + " commented on your post";

                    PostCommentNotification comment = new PostCommentNotification(model.getPostId(),
                            model1.getId(), model1.getFirstName());
                    comment.save();
                }

            }


        } else {

            // An empty store means this is the first recorded comment, so the text names only the
            // commenter and the row is saved.
            message = model1.getFirstName() + " commented on your post";

            PostCommentNotification comment = new PostCommentNotification(model.getPostId(),
                    model1.getId(), model1.getFirstName());
            comment.save();
        }

        return message;

    }


    /**
     * Same grouping as postCommentNotification, run against the PostLikeNotification table with
     * "like your post" wording. Example: rows (P, u1, Ann) and (P, u2, Ben) and a like from Carl
     * give "Ann and 2 others like your post" and save Carl; a repeat like from a stored user gives
     * "<last returned name> and other like your post" without saving.
     */
    private String postLikeNotification(Model model) {

        Model model1 = new Model(model.getUserId());

        String message = "";

        if (PostLikeNotification.count(PostLikeNotification.class) > 0) {

            List<PostLikeNotification> savedLikes = PostLikeNotification.listAll(PostLikeNotification.class);

            for (PostLikeNotification savedLike : savedLikes) {

                // The first row found for this post triggers a query for all of its rows, and the
                // break at the end stops the scan.
                if (savedLike.POST_ID.equals(model.getPostId())) {

                    List<PostLikeNotification> notifications = PostLikeNotification.findWithQuery(PostLikeNotification.class, "Select * from Post_Like_Notification where postid = ?", model.getPostId());

                    // A single earlier like from the same user gives only that user's name and
                    // saves nothing; a different user gives both names and is saved.
                    if (notifications.size() == 1) {

                        if (savedLike.USER_ID.equals(model1.getId())) {

                            message = model1.getFirstName() + " like your post";

                        } else {

                            message = savedLike.USER_NAME + " and " + model1.getFirstName() + " like your post";

                            PostLikeNotification like = new PostLikeNotification(model.getPostId(),
                                    model1.getId(), model1.getFirstName());
                            like.save();

                        }

                    } else {

                        boolean isFound = false;

                        // Checks whether the current liker already has a row for this post, which
                        // decides between adding them and reusing the group text.
                        for (PostLikeNotification postLike : notifications) {
                            if (postLike.USER_ID.equals(model1.getId())) {
                                isFound = true;
                                break;
                            }
                        }

                        if (!isFound) {

                            PostLikeNotification postLikeNotification = notifications.get(0);
                            // notifications.size() counts every stored liker, including the one
                            // named first.
                            message = postLikeNotification.USER_NAME + " and " + notifications.size() + " others like your post";

                            PostLikeNotification like = new PostLikeNotification(model.getPostId(),
                                    model1.getId(), model1.getFirstName());
                            like.save();

                        } else {
                            PostLikeNotification postLikeNotification = notifications.get(notifications.size() - 1);
                            message = (postLikeNotification.USER_NAME + " and " + "other" + " like your post");

                        }
                    }

                    break;
                } else if (PostLikeNotification.count(PostLikeNotification.class, "postid = ?", new String[]{model.getPostId()}) == 0) {
                    message = model1.getFirstName() + " like your post";

                    PostLikeNotification like = new PostLikeNotification(model.getPostId(),
                            model1.getId(), model1.getFirstName());
                    like.save();
                }

            }


        } else {

            // An empty like store takes this branch: the text names only the liker and one row is
            // saved.
            message = model1.getFirstName() + " like your post";

            PostLikeNotification like = new PostLikeNotification(model.getPostId(),
                    model1.getId(), model1.getFirstName());
            like.save();
        }

        return message;
    }


    /**
     * Updates the stored chat state for one incoming message, then posts the single shared chat
     * notification. The count grows by one per accepted message, and nothing in this class lowers
     * it. Example: the first message shows "Ann Lee: hi". A second message in the same room shows
     * "2 new messages". A third message from another room shows "3 new messages from 2 chats".
     */
    private void createChatNotificationData(final String obj) {

        final Model model = new Model(obj);

        // The userId field of the chat payload holds the sender as a nested object, which supplies
        // the ID and names used below.
        final Model userModel = new Model(model.getUserId());

        // When C.NOTIFICATION_userID equals the sender's ID, the push is dropped before the count
        // or room set is touched.
        if (!C.NOTIFICATION_userID.equals(userModel.getId())) {

            // The stored count is loaded into the field so createChatNotification, called below,
            // sees the incremented value.
            notificationCount = appStore.getInt(ConstantValues.NOTIFICATION_COUNT);

            notificationCount++;

            appStore.setInt(ConstantValues.NOTIFICATION_COUNT, notificationCount);


            // No stored room set yet: start one with this room and save it.
            if (appStore.getArrayData(ConstantValues.USER_ARRAY) == null) {

                userSet.add(model.getRoomId());

                appStore.setArrayData(ConstantValues.USER_ARRAY, userSet);

                userSet.clear();

            } else {

                // The stored set is loaded so that the new room is added to it, not to an empty
                // set.
                userSet = appStore.getArrayData(ConstantValues.USER_ARRAY);

                // The loop runs once per stored room, but after the first pass the room is present
                // and contains() blocks further adds. It adds the room at most once, and saves
                // only when it was missing. Example: stored {r1, r2} and room r3 give {r1, r2,
                // r3}, saved once.
                for (int i = 0; i < appStore.getArrayData(ConstantValues.USER_ARRAY).size(); i++) {

                    if (!userSet.contains(model.getRoomId())) {

                        userSet.add(model.getRoomId());

                        appStore.setArrayData(ConstantValues.USER_ARRAY, userSet);

                    }

                }

            }

            // The count and room set are read back from the store, so the text reflects what was
            // just saved.
            if (appStore.getInt(ConstantValues.NOTIFICATION_COUNT) > 1) {

                // More than one distinct room gets the "N new messages from M chats" form; one
                // room gets just "N new messages".
                if (appStore.getArrayData(ConstantValues.USER_ARRAY).size() > 1) {

                    createChatNotification(getResources().getString(R.string.app_name),
                            appStore.getInt(ConstantValues.NOTIFICATION_COUNT) + " new messages" + " from " + appStore.getArrayData(ConstantValues.USER_ARRAY).size() + " chats", model);
                } else {

                    createChatNotification(getResources().getString(R.string.app_name),
                            appStore.getInt(ConstantValues.NOTIFICATION_COUNT) + " new messages", model);
                }

            } else {

                // Records the sender of the first message in a run. createChatNotification later
                // compares it with each sender to choose the target screen.
                appStore.setData(ConstantValues.USER_NOTIFY, userModel.getId());

                // A lone message shows the sender's full name and the message text.
                createChatNotification(getResources().getString(R.string.app_name),
                        userModel.getFirstName() + " " + userModel.getLastName() + ": " + model.getText(), model);

            }

        }


    }


    /**
     * Chooses the screen the notification opens from notificationCount and the stored USER_NOTIFY
     * sender. A first message, or a later one from the sender stored in USER_NOTIFY, opens
     * ChatActivity for that room. A later message from anyone else opens MessageActivity. Example:
     * Ann sends one message, then another, and both open Ann's chat; Ben's message, the third,
     * switches the target to the message list.
     */
    public void createChatNotification(String title, String msgContent, final Model model) {

        final Model userModel = new Model(model.getUserId());

        Intent intent;

        // notificationCount must have been set by createChatNotificationData for this push; on its
        // own the field starts at zero.
        if (notificationCount > 1) {

            if (!appStore.getData(ConstantValues.USER_NOTIFY).equals(userModel.getId())) {

                intent = new Intent(this, MessageActivity.class)
                        .putExtra(ConstantValues.TYPE, ConstantValues.CHAT_NOTIFICATION);
            } else {

                // ChatActivity receives the room ID, the sender's full name and the whole payload
                // JSON as INFO.
                intent = new Intent(this, ChatActivity.class);

                intent.putExtra(ConstantValues.ID, model.getRoomId());
                intent.putExtra(ConstantValues.NAME, userModel.getFirstName() + " " + userModel.getLastName());
                intent.putExtra(ConstantValues.INFO, model.getJsonObject().toString());
                intent.putExtra(ConstantValues.TYPE, ConstantValues.CHAT_NOTIFICATION);

            }

        } else {
            intent = new Intent(this, ChatActivity.class);

            intent.putExtra(ConstantValues.ID, model.getRoomId());
            intent.putExtra(ConstantValues.NAME, userModel.getFirstName() + " " + userModel.getLastName());
            intent.putExtra(ConstantValues.INFO, model.getJsonObject().toString());
            intent.putExtra(ConstantValues.TYPE, ConstantValues.CHAT_NOTIFICATION);

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        // The request code is fixed at 0, so every chat notification shares one PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras, so a tap opens the target chosen for the newest
        // message.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The chat channel is looked up by the payload's post ID, the same lookup the post
            // builders use, and is labelled "chat" only when this method creates it.
            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getPostId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getPostId(), "chat", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getPostId());

            // On O and above the summary text is the title and the app name is the body; the
            // ticker uses title.
            mBuilder.setContentTitle(msgContent)
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            Notification notification = mBuilder.build();

            // The fixed tag "CHAT" with ID 33 means every chat push replaces the previous chat
            // notification instead of adding one. That is why the text summarises counts rather
            // than single messages.
            mNotificationManager.notify("CHAT", 33, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            mNotificationManager.notify("CHAT", 33, builder.setContentTitle(title)
                    .setContentText(msgContent)
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build());

        }


    }


    /**
     * Announces that a live stream has started and opens HomeActivity with the playback URL. Both
     * version paths use ID 10, so a newer stream notification replaces the earlier one posted on
     * the same path.
     */
    private void setLiveStreamingNotification(final Model model) {

        // startedBy holds the user who started the stream; their first name appears in the
        // notification text.
        final Model starter = new Model(model.getStartedBy());

        String url = model.getRMTPUrl().replace("wowza.com",
                "wowza.com:" + model.getHostPort()) + "/" + model.getStreamName();

        // HomeActivity receives the URL under the literal key "url", with TYPE marking it as
        // opened from a notification.
        Intent intent = new Intent(this, HomeActivity.class)
                .putExtra("url", url)
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(new
                        Random().nextInt(1000) + 20,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is keyed by the stream usage object's ID, labelled "Live" when first
            // created.
            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getId(), "Live", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getId());

            mBuilder.setContentTitle(starter.getFirstName() + " started Live stream")
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(starter.getFirstName() + " started Live stream")
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            Notification notification = mBuilder.build();

            // On O and above the tag is an empty string; the pre-O path tags with "live". The two
            // paths use different keys for ID 10.
            mNotificationManager.notify("", 10, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            mNotificationManager.notify("live", 10, builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(starter.getFirstName() + " started Live stream")
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build());

        }


    }

    /**
     * Posts a gallery notification that opens GalleryItemActivity for the album, passing its ID
     * and name. The album ID is the channel ID and the notify tag, with ID 11, so a second push
     * for the same album replaces its notification while different albums stack.
     */
    private void setGalleryNotification(final Model model) {

        Intent intent = new Intent(this, GalleryItemActivity.class)
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.ID, model.getId())
                .putExtra(ConstantValues.NAME, model.getName());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(new
                        Random().nextInt(1000) + 20,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getId(), "Gallery", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getId());

            // The album payload's message is the visible text: the title on O and above, the body
            // below O.
            mBuilder.setContentTitle(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(model.getMessage())
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            mNotificationManager.notify(model.getId(), 11, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            mNotificationManager.notify(model.getId(), 11, notification);

        }

    }

    /**
     * Posts an event notification that opens EventDetailsActivity. The raw event JSON goes as INFO
     * and the event's date as "event_date". The event ID is both channel ID and notify tag, with
     * ID 12, so a repeat for the same event replaces its earlier notification.
     */
    private void setEventTypeNotification(Model model, String details) {

        Intent intent = new Intent(this, EventDetailsActivity.class)
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.INFO, details)
                .putExtra("event_date", model.getDateTime());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(new
                        Random().nextInt(1000) + 20,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getId(), "Event", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getId());

            mBuilder.setContentTitle(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentIntent(pendingIntent)
                    .setTicker(model.getMessage())
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            // ID 12 keeps event notifications apart from gallery ones (ID 11) even when an event
            // and an album share an ID string.
            mNotificationManager.notify(model.getId(), 12, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            mNotificationManager.notify(model.getId(), 12, notification);

        }

    }

    /**
     * Builds a notification that opens GalleryItemActivity with only the ID extra, no name. It
     * uses the same "Gallery" channel label, tag and ID 11 as setGalleryNotification, so it
     * replaces a gallery notification that has the same ID.
     */
    private void setEventNotification(final Model model) {

        Intent intent = new Intent(this, GalleryItemActivity.class)
                .putExtra(ConstantValues.TYPE, ConstantValues.NOTIFICATION)
                .putExtra(ConstantValues.ID, model.getId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(new
                        Random().nextInt(1000) + 20,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel =
                    mNotificationManager.getNotificationChannel(model.getId());
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(model.getId(), "Gallery", NotificationManager.IMPORTANCE_HIGH);

                mNotificationChannel.setDescription("app");

                mNotificationChannel.enableVibration(true);

                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, model.getId());

            mBuilder.setContentTitle(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setContentText(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(model.getMessage())
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = mBuilder.build();

            // Tag model ID with ID 11 matches setGalleryNotification exactly, so the two share one
            // notification slot for a given ID.
            mNotificationManager.notify(model.getId(), 11, notification);

        } else {

            Notification.Builder builder = new Notification.Builder(this);

            notification = builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(model.getMessage())
                    .setSmallIcon(R.drawable.noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .build();

            mNotificationManager.notify(model.getId(), 11, notification);

        }

    }

    /**
     * Sends the given JSON on the "receiveMessage" event over the chat socket taken from BService.
     * It writes a log line at error level on every call and emits nothing when no socket was set.
     */
    private void receiveMessage(JSONObject args) {

        Log.e("receiveMessage", "receiveMessage");
        if (mSocket != null) {
            mSocket.emit("receiveMessage", args);
        }
    }

}
