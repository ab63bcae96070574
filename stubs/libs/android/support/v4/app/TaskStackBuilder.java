// Stand-in for the Android support library's TaskStackBuilder (not served by any registry): collects the intents of a back stack (parents from the manifest's parentActivityName) and wraps them in one PendingIntent.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public final class TaskStackBuilder {

    private final ArrayList<Intent> mIntents = new ArrayList<>();
    private final Context mSourceContext;

    private TaskStackBuilder(Context context) {
        mSourceContext = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        mIntents.add(nextIntent);
        return this;
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        int insertAt = mIntents.size();
        ComponentName component = new ComponentName(mSourceContext, sourceActivityClass);
        try {
            ComponentName parent = parentOf(component);
            while (parent != null) {
                mIntents.add(insertAt, new Intent().setComponent(parent));
                parent = parentOf(parent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata: " + component);
        }
        return this;
    }

    private ComponentName parentOf(ComponentName component) throws PackageManager.NameNotFoundException {
        ActivityInfo info = mSourceContext.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        String parent = info.parentActivityName;
        if (parent == null && info.metaData != null) {
            parent = info.metaData.getString("android.support.PARENT_ACTIVITY");
        }
        if (parent == null) {
            return null;
        }
        if (parent.charAt(0) == '.') {
            parent = mSourceContext.getPackageName() + parent;
        }
        return new ComponentName(component.getPackageName(), parent);
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        if (mIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = mIntents.toArray(new Intent[0]);
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // SDK 31+ refuses a PendingIntent that names neither mutability; the old callers name none.
        if ((flags & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivities(mSourceContext, requestCode, intents, flags);
    }
}
