/*
 * Answers an instance ID token refresh by starting GCMRegistrationIntentService with a plain
 * intent that carries no extras.
 */
package calritra.acumeet.com.weddingdemo.Service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        //Get new token
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

}
