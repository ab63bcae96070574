// Stand-in for Google Play services' InstanceID (not served by any registry): an id and tokens made on the device, kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.appid";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return stored("id");
    }

    /**
     * This never throws here, unlike the library, whose token request goes over the network and
     * throws IOException when it fails; the extras are ignored.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return getId() + ":" + stored("token|" + authorizedEntity + "|" + scope);
    }

    private String stored(String key) {
        synchronized (InstanceID.class) {
            String value = prefs.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
