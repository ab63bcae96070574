package calritra.acumeet.com.weddingdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import calritra.acumeet.com.weddingdemo.Activity.DigitalLoginActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Service.GCMPushReceiverService;
import calritra.acumeet.com.weddingdemo.network.Net;
import io.socket.client.Manager;
import io.socket.client.Socket;
import weddingserver.Store;
import weddingserver.WeddingServer;

/** Test helpers: the server stand-in, the host's started services and activities, and waiting for the app's threads. */
public class Harness {

    /** Starts the server stand-in (once per JVM) with fresh data, and closes the sockets and clears the app's static
     * state that a previous test left, as a new process of the app would have. */
    public static void freshServer() {
        // Activities from the previous test are dropped, so next() and controller() see only this
        // test's screens.
        controllers.clear();
        if (System.getProperty("wedding.port") != null) {
            // a server on other ports, so that two checkouts can test at once
            C.BASE_URL = "http://localhost:" + WeddingServer.REST_PORT + "/api/";
            C.LOGIN_BASE_URL = "http://localhost:" + WeddingServer.REST_PORT + "/auth/";
            // The socket and chat servers sit on the two ports after REST_PORT. For example, REST
            // 8080 gives 8081 for sockets and 8082 for chat.
            C.SOCKET_SERVER_URL = "http://localhost:" + (WeddingServer.REST_PORT + 1);
            C.CHAT_SERVER_URL = "http://localhost:" + (WeddingServer.REST_PORT + 2);
        }
        // start() brings the server up once per JVM; reset() is what gives each test the seed data
        // again.
        WeddingServer.start();
        WeddingServer.reset();
        if (Net.requestQueue != null) { // a new queue: what the previous test left in flight is cancelled
            Net.requestQueue.cancelAll(request -> true);
            // Stopped and set to null, so no later test sends through this queue.
            Net.requestQueue.stop();
            Net.requestQueue = null;
        }
        // Static fields outlive a test in the same JVM, unlike a new process, so each one the app
        // keeps is reset here.
        C.PENDING_SHAGUN.clear();
        // The sockets are turned off while these fields still hold them; only then are the fields
        // cleared.
        BService.oFFAllAppSockets();
        BService.mServerSocket = null;
        BService.mChatSocket = null;
        C.NEED_TO_SHOW_SERVER_NOTIFICATION = true;
        C.NOTIFICATION_userID = "";
    }

    /** Opens the app's launcher activity, as the host does (with the services it starts); the guest has granted the permissions it asks for. */
    public static DigitalLoginActivity start() {
        DigitalLoginActivity login = launch();
        runStartedServices();
        return login;
    }

    /** The same, before the services it starts have run. */
    public static DigitalLoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checked here, so that another launcher in the manifest fails this line rather than each
        // test.
        if (!launch.getComponent().getClassName().equals(DigitalLoginActivity.class.getName()))
            throw new AssertionError("the launcher is " + launch.getComponent().getClassName());
        // Tracked, so that next() can pause and stop this screen when the following one comes up.
        return track(Robolectric.buildActivity(DigitalLoginActivity.class, launch)).setup().get();
    }

    /** Logs in with mobile and password from the app's start and returns the home hub. */
    public static HomeActivity login(String mobile, String password) {
        DigitalLoginActivity login = submitLogin(start(), mobile, password);
        return next(login, HomeActivity.class);
    }

    /** Types the mobile number and password into the login form and taps login. */
    public static DigitalLoginActivity submitLogin(DigitalLoginActivity login, String mobile, String password) {
        type(login, R.id.phonenumber, mobile);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** The same, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** Idles the main looper and runs the services the app started, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is tested before the deadline, so every wait runs at least one idle round
        // and one round of started services.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try {
                // Network and socket work runs on the app's own threads in real time; idling the
                // main looper alone does not move it on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs each service the app has started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // The queue is read again on each pass, so services started by a service that ran here
        // also run before this returns.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // An IntentService's work goes through handleIntent on this thread. Other services
                // get one start command with startId 1.
                if (IntentService.class.isAssignableFrom(cls))
                    Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
                else
                    Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // Work the services posted to the main thread has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keyed by activity instance. Activities brought up by tap() are not tracked, so controller()
     * gives null for them.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller;
    }

    /** Waits for the activity that {@code from} starts, and brings it up over {@code from}, which is paused and stopped
     * as the host does (with the services the new one starts). */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda. getNextStartedActivity hands each intent
        // out once, so it is read only here.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " started");
        // An untracked from is left running.
        if (controllers.containsKey(from))
            controllers.get(from).pause().stop();
        T activity = track(Robolectric.buildActivity(expected, started[0])).setup().get();
        runStartedServices();
        return activity;
    }

    /** The host's controller of an activity that start or next brought up: to move it to the background, back, or destroy it. */
    public static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** The host makes the page shown in the hub again from its class and arguments alone, as after a restored process. */
    public static void remake(Activity hub) {
        // Needs a page in home_container; with none, shown is null and this throws.
        Fragment shown = hub.getFragmentManager().findFragmentById(R.id.home_container);
        hub.getFragmentManager().beginTransaction().replace(R.id.home_container,
                Fragment.instantiate(hub, shown.getClass().getName(), shown.getArguments())).commitNow();
    }

    /** The page shown in the hub makes its view again, as on its way back from the back stack. */
    public static void remakeView(Activity hub) {
        Fragment shown = hub.getFragmentManager().findFragmentById(R.id.home_container);
        // Each commitNow runs at once, so the view is torn down before the attach makes it again.
        hub.getFragmentManager().beginTransaction().detach(shown).commitNow();
        hub.getFragmentManager().beginTransaction().attach(shown).commitNow();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Posted work from the click (toasts, dialogs) has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        // The expected text is the receiver, so no toast yet (null) just keeps waiting.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push as Google's service does: the RECEIVE intent, with the backend's message under "data". */
    public static void push(String data) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(RuntimeEnvironment.getApplication(), GCMPushReceiverService.class)
                .putExtra("from", "wedding-guests").putExtra("data", data);
        // Run directly, not through runStartedServices, so the push is handled before this
        // returns.
        Robolectric.buildService(GCMPushReceiverService.class, receive).create().startCommand(0, 1);
    }

    /** The network drops under the app's socket: its transport closes, and socket.io reconnects by itself. */
    public static void dropConnection(Socket socket) throws Exception {
        // Manager keeps its engine private. Closing the engine, not the socket, is seen by
        // socket.io as a drop, and it reconnects. Renaming the field breaks this.
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(socket.io())).close();
        waitFor(() -> !socket.connected());
    }

    public static Notification latest() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // null when nothing has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Taps the notification: the screen its intent names, brought up with that intent. */
    public static <T extends Activity> T tap(Notification n, Class<T> expected) {
        // With several saved intents, the last one is the screen brought up.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        Intent target = intents[intents.length - 1];
        assertEquals(expected.getName(), target.getComponent().getClassName());
        // Not tracked: controller() returns null for this activity.
        T activity = Robolectric.buildActivity(expected, target).setup().get();
        runStartedServices();
        return activity;
    }

    /** A login token of another guest, as that guest's phone holds it. */
    public static String token(String mobile, String password) throws Exception {
        return new JSONObject(call("POST", "/auth/login/" + Store.APP_ID, null,
                new JSONObject().put("mobile", mobile).put("password", password).toString())).getString("token");
    }

    /** A REST call as another guest's phone makes it. */
    public static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Store.BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null)
            c.setRequestProperty("Authorization", token);
        // Always writes a body, so callers pass "" when there is none; null throws here.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // HttpURLConnection throws on an error status, so a call the server refuses fails the
        // test.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
