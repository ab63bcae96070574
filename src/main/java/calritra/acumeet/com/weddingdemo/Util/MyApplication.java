/*
 * Records the application context in a static field when the app starts and initialises Sugar ORM,
 * so code without its own Context, such as Utils, can reach one.
 */
package calritra.acumeet.com.weddingdemo.Util;

import android.app.Application;
import android.content.Context;

import com.orm.SugarContext;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SugarContext.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
