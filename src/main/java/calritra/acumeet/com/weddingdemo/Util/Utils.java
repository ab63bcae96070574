/*
 * Checks for and starts ExitService through the application context, so callers need no Context of
 * their own.
 */
package calritra.acumeet.com.weddingdemo.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import calritra.acumeet.com.weddingdemo.Service.ExitService;

public class Utils {
    public static boolean isExitServiceRunning() {
        ActivityManager manager = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the loop sees the whole list and
        // matches ExitService by its class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ExitService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static void startExitService() {
        MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), ExitService.class));
    }
}
