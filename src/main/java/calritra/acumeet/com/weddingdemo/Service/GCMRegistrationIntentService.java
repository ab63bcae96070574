/*
 * Fetches a GCM registration token on the IntentService worker thread and reports the outcome to
 * the rest of the app through a local broadcast. On success it sends the action
 * RegistrationSuccess with the token in the extra named token. Any exception instead sends
 * RegistrationError with no extras, so receivers must listen for both action names.
 */
package calritra.acumeet.com.weddingdemo.Service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import calritra.acumeet.com.weddingdemo.R;

public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        try {
            String token = InstanceID.getInstance(getApplicationContext())
                    .getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            registrationComplete = new Intent("RegistrationSuccess").putExtra("token", token);
        } catch (Exception e) {
            registrationComplete = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
