// Stand-in for the Android support library's ContextCompat (not served by any registry): reads a colour through the framework Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
