/*
 * Runs as an unbound Android service whose only work is to close both app sockets through
 * BService.oFFAllAppSockets when the app's task is removed, and then stop itself.
 */
package calritra.acumeet.com.weddingdemo.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ExitService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        BService.oFFAllAppSockets();
        //stop service
        this.stopSelf();
    }

}
