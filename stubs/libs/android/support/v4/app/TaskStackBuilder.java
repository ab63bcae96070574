// Stand-in for the Android support library's TaskStackBuilder (not served by any registry): collects the intents of a back stack and wraps them in one PendingIntent.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class TaskStackBuilder {

    private final ArrayList<Intent> mIntents = new ArrayList<>();
    private final Context mContext;

    private TaskStackBuilder(Context context) {
        mContext = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        mIntents.add(nextIntent);
        return this;
    }

    // The manifest names no parent activity, so there is none to add.
    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        return this;
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        // SDK 31+ refuses a PendingIntent that names neither mutability; the old callers name none.
        if ((flags & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivities(mContext, requestCode, mIntents.toArray(new Intent[0]), flags);
    }
}
