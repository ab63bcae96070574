/*
 * Keeps the app's process-wide state in public static fields: server addresses, the logged-in
 * user's token and ids, team and chat caches, pending shagun gifts and the song player. It also
 * holds small helpers that screens share. setData fills the user fields from the stored user JSON
 * and then starts the team-user request. logoutTask undoes this: it clears stored login keys and
 * the static token and id, turns off the sockets and restarts at the login screen. The other
 * helpers cover fonts, permissions, connectivity, dialogs, error toasts, circular bitmaps, date
 * parsing and formatting, and dropping screen listeners from the two sockets.
 */
package calritra.acumeet.com.weddingdemo.Constant;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import calritra.acumeet.com.weddingdemo.Activity.DigitalLoginActivity;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.MyApplication;
import calritra.acumeet.com.weddingdemo.network.VolleyErrors;

public class C {
    // the backend: the server stand-in on this machine
    public static String BASE_URL = "http://localhost:18080/api/";
    public static String LOGIN_BASE_URL = "http://localhost:18080/auth/";
    public static String SOCKET_SERVER_URL = "http://localhost:18081";
    public static String CHAT_SERVER_URL = "http://localhost:18082";

    /**
     * Filled by getAppID from the package name.
     */
    public static String APP_ID = "";
    /**
     * CustomJsonRequest.authHeaders sends this as the Authorization header at the moment each
     * request is sent. logoutTask resets it to empty.
     */
    public static String GET_TOKEN = "";
    public static String USER_ID = "";
    public static String USER_IMAGE = "";

    public static String GROOM_TEAM_ID = "";
    public static String BRIDE_TEAM_ID = "";
    public static String TEAM_MEMBER_ID = "";
    public static String TEAM_ID = "";
    public static String SELECTED_TEAM = "";
    /**
     * HomeActivity hands this to ChooserDialog as the list of teams to choose from.
     */
    public static String TEAM_NAMES_RESPONSE = "";
    public static Map<String, String> USER_WITH_TEAM = new HashMap<>();
    public static Map<String, String> USER_WITH_CHAT_ROOM = new HashMap<>();
    public static String ALL_ROOMS_CHAT_SOCKET_RESPONSE = "";
    public static String ALL__RECENT_ROOMS_CHAT_SOCKET_RESPONSE = "";

    public static boolean isAddShow;
    public static boolean NEED_TO_SHOW_SERVER_NOTIFICATION = true;
    public static String NOTIFICATION_userID = "";
    /**
     * The head of this queue is the gift currently being shown. loadAnimationForShagun drops the
     * head and shows the next one.
     */
    public static List<Model> PENDING_SHAGUN = new ArrayList<>();

    public static MediaPlayer songMediaPlayer;
    public static boolean isMediaPrepared;

    /**
     * A single animation instance, fading from alpha 0 to 1 over 400 ms as set in the static
     * block, shared by every caller.
     */
    public static Animation FRAGMENT_ANIMATION = new AlphaAnimation(0f, 1f);

    static {
        FRAGMENT_ANIMATION.setDuration(400);
    }

    /**
     * None of the font helpers use their context; each returns a system family typeface.
     */
    public static Typeface getRobotoLightFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getRobotoRegularFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRobotoMediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getUbuntuMediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.BOLD);
    }

    /**
     * Keeps everything after the first "d_" in the package name: "com.example.app_d_42" gives
     * "42". When "d_" is absent, indexOf returns -1, so only the first character is dropped.
     */
    public static void getAppID() {
        String packageName = MyApplication.getAppContext().getPackageName();
        APP_ID = packageName.substring(packageName.indexOf("d_") + 2);
    }

    public static boolean checkPermission(Activity activity) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO};
        // Returns false at the first permission that is not granted, so the result is true only
        // when all five are granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, meaning there is no connection at all, also gives false.
        return info != null && info.isConnected();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        // The dialog is shown at once and cannot be cancelled by the user, so the caller must
        // dismiss it.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    public static void getResponseError(VolleyError error, Context context) {
        Toast.makeText(context, VolleyErrors.setError(error, context), Toast.LENGTH_LONG).show();
    }

    public static void startSocket() {
        BService.initializeSockets();
    }

    /**
     * The stored token, the isLogin flag and the user info are removed first, then the static
     * token and id, so nothing reads stale login data. Both socket references are set to null
     * after their listeners are turned off. NEW_TASK with CLEAR_TASK makes the login screen the
     * only activity, and NEW_TASK also allows starting it from a non-Activity context.
     */
    public static void logoutTask(Context context) {
        AppStore store = new AppStore(context);
        store.clearDataByKey(ConstantValues.TOKEN);
        store.clearDataByKey("isLogin");
        store.clearDataByKey(ConstantValues.USER_INFO);
        GET_TOKEN = "";
        USER_ID = "";
        BService.oFFAllAppSockets();
        BService.mServerSocket = null;
        BService.mChatSocket = null;
        context.startActivity(new Intent(context, DigitalLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void setData(Context context, String userInfo) {
        // The team id field holds nested JSON, which is parsed again for the team's id and title.
        // The privilege sub-object goes to a new AppPrivilege whose instance is not kept. The
        // team-user request starts only after every user field is set.
        Model user = new Model(userInfo);
        USER_ID = user.getId();
        USER_IMAGE = user.getImagePath();
        new AppPrivilege(new Model(user.getAppIDPrevillage()));
        TEAM_MEMBER_ID = user.getTeamMemberId();
        TEAM_ID = new Model(user.getTeamId()).getId();
        SELECTED_TEAM = new Model(user.getTeamId()).getTitle();
        BService.makeTeamUserRequest();
    }

    public static String getFixedText(String text) {
        return text;
    }

    /**
     * Lowercases the whole text, then uppercases the first letter after each space character:
     * "hELLO wORLD" gives "Hello World". Other separators do not start a word, so "mary-ann" gives
     * "Mary-ann".
     */
    public static String toTitleCase(String text) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : text.toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The output has the source's size. The circle is centred, with a diameter equal to the
        // shorter side: a 200x100 bitmap gives radius 50 at (100, 50).
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        // SRC_IN keeps the source pixels only where the circle was drawn, so the corners outside
        // it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Returns false only when a process named after this package has foreground importance. A null
     * process list counts as background.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName()))
                    return false;
            }
        }
        return true;
    }

    public static void addWindowView(Model model) {
        // The model's user id field holds the gifting user's JSON, which supplies the names shown
        // in the toast.
        Model user = new Model(model.getUserId());
        Toast.makeText(MyApplication.getAppContext(), user.getFirstName() + " " + user.getLastName() + " gifted a shagun", Toast.LENGTH_LONG).show();
    }

    public static void isMediaPlayerPrepared(boolean prepared) {
        isMediaPrepared = prepared;
    }

    public static String AUDIO_PATH = "";

    public static Typeface getBlackToBlackFont(Context context) {
        return Typeface.create("sans-serif-black", Typeface.NORMAL);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Whether a record modified at newModificationOn (ISO time) is newer than the one shown.
    public static boolean isNeedUpdate(String oldModificationOn, String newModificationOn) {
        // The strings are compared character by character, so times are ordered correctly only
        // when both use the same fixed-width format. Equal strings give false.
        return newModificationOn.compareTo(oldModificationOn) > 0;
    }

    // Sets the typeface of every text under the view.
    public static void getViewFonts(Context context, View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            // Recurses through nested groups, so texts at any depth get the typeface.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                getViewFonts(context, ((ViewGroup) view).getChildAt(i), typeface);
        }
    }

    // A fragment's arguments: the ids of the activity's views it is given, so that the fragment the system makes
    // again from its arguments (by its empty constructor) finds them with getArgumentView.
    public static Bundle getViewArguments(View... views) {
        Bundle arguments = new Bundle();
        for (int i = 0; i < views.length; i++)
            arguments.putInt("view" + i, views[i].getId());
        return arguments;
    }

    // The activity's view whose id is at that place in the fragment's arguments.
    public static View getArgumentView(Fragment fragment, int index) {
        return fragment.getActivity().findViewById(fragment.getArguments().getInt("view" + index));
    }

    public static boolean isDoingAddRequest;
    public static boolean isFeedBackDone;

    public static Typeface getRobotoBoldFont(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static void getPermissionTitle(Context context) {
        Toast.makeText(context, ConstantValues.PERMISSION_TITLE, Toast.LENGTH_LONG).show();
    }

    public static int getImageHeight(Context context, int width, int height) {
        // Scales the image to the screen width while keeping its aspect ratio: a 1080 px screen
        // and a 400x300 image give 1080*300/400 = 810. The multiplication happens before the
        // integer division. A width of 0 gives 0 instead of dividing by zero.
        return width > 0 ? getScreenWidth(context) * height / width : 0;
    }

    public static String setTimeFormat(String time) {
        long millis = getDateInMillis(time);
        // Unparsable input comes back unchanged. Otherwise the time is shown in the device's time
        // zone with English month names.
        return millis == 0 ? time : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(millis);
    }

    // shows the shagun gifted while the guest was on another screen
    public static void loadAnimationForShagun() {
        if (PENDING_SHAGUN.size() > 0) {
            PENDING_SHAGUN.remove(0); // the head was shown when it came
            // The new head is shown now and stays in the queue until the next call removes it.
            if (PENDING_SHAGUN.size() > 0) {
                addWindowView(PENDING_SHAGUN.get(0));
            }
        }
    }

    private static final String[] CHAT_SCREEN_EVENTS = {"getRoomData", "receiveMMessage", "updateMessage",
            "updateMessages", "isTyping", "isUserOnline"};
    private static final String[] SERVER_SCREEN_EVENTS = {"post:update", "post:insert", "streaming:available",
            "stream-status:unavailable", "album:insert", "key-group:save", "key-people:insert", "key-people:update",
            "key-people:remove", "our-story:update", "our-story:insert", "our-story:remove", "notification:update",
            "notification:insert"};

    /** Drops the listeners that screens left on the server socket (true) or the chat socket (false). */
    public static void oFFSockets(boolean isServerSocket) {
        // When the chosen socket is null there is nothing to remove. off(event) drops every
        // listener registered for that event.
        Socket socket = isServerSocket ? BService.mServerSocket : BService.mChatSocket;
        if (socket != null) {
            for (String event : isServerSocket ? SERVER_SCREEN_EVENTS : CHAT_SCREEN_EVENTS) {
                socket.off(event);
            }
        }
    }

    /** Milliseconds of a server date (ISO 8601, UTC), or 0. */
    public static long getDateInMillis(String isoDate) {
        // The pattern has no fraction or zone part. parse(String) reads only the leading text, so
        // any trailing milliseconds or zone are ignored, and the time is read as UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return iso.parse(isoDate).getTime();
        } catch (Exception e) {
            // Null or unparsable input gives 0, which setTimeFormat and parseDate treat as having
            // no date.
            return 0;
        }
    }

    /** A server date in the given format, in local time; "" when there is none. */
    public static String parseDate(String isoDate, SimpleDateFormat format) {
        long millis = getDateInMillis(isoDate);
        return millis == 0 ? "" : format.format(millis);
    }

    /** "Today", "Yesterday" or the day as dd - MM - yyyy. */
    public static String getFormattedDate(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == day.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
            return "Today";
        // Stepping back a day also crosses year boundaries: the first day of a year becomes the
        // last day of the previous year.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == day.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
            return "Yesterday";
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat("dd - MM - yyyy").format(millis);
    }

}
