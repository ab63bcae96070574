package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Service.ExitService;
import calritra.acumeet.com.weddingdemo.Service.GCMTokenRefreshListenerService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void tokenRefreshBroadcastsTheNewToken() {
        Context app = RuntimeEnvironment.getApplication();
        final String[] token = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                token[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("RegistrationSuccess"));
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setClass(app, GCMTokenRefreshListenerService.class);
        Robolectric.buildService(GCMTokenRefreshListenerService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> token[0] != null);
        assertFalse(token[0].isEmpty());
    }

    @Test
    public void removingTheTaskClosesBothSockets() {
        login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
        Robolectric.buildService(ExitService.class).create().get().onTaskRemoved(new Intent());
        waitFor(() -> !BService.mServerSocket.connected() && !BService.mChatSocket.connected());
    }
}
