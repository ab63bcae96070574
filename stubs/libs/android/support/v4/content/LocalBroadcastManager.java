// Stand-in for the Android support library's LocalBroadcastManager (not served by any registry): delivers broadcasts within the process to the receivers whose filter matches, on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    // Each filter with its receiver; touched on the main looper only.
    private final Map<IntentFilter, BroadcastReceiver> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    // One per application (each Robolectric test makes a new one).
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new LocalBroadcastManager(appContext);
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.put(filter, receiver);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.values().removeIf(r -> r == receiver);
    }

    // Sent from any thread; the receivers registered when it arrives on the main looper get it.
    public void sendBroadcast(final Intent intent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<IntentFilter, BroadcastReceiver> entry : new ArrayList<>(mReceivers.entrySet())) {
                    if (entry.getKey().match(null, intent, false, null) >= 0) {
                        entry.getValue().onReceive(mAppContext, intent);
                    }
                }
            }
        });
    }
}
