/*
 * Wraps one private SharedPreferences file so that string, int and string-set values persist
 * across app restarts. Each setter calls apply, which updates memory at once and writes to disk in
 * the background. The getters fall back to an empty string, 0 or null when a key was never stored.
 */
package calritra.acumeet.com.weddingdemo.Model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class AppStore {
    private SharedPreferences preferences;

    public AppStore(Context context) {
        preferences = context.getSharedPreferences("wedding_app_store", Context.MODE_PRIVATE);
    }

    public void setData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return preferences.getString(key, "");
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setArrayData(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    /**
     * Returns null, not an empty set, when the key is missing, so callers must check for null
     * before iterating.
     */
    public Set<String> getArrayData(String key) {
        return preferences.getStringSet(key, null);
    }

    public void clearDataByKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
