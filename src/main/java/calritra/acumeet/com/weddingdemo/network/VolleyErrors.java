package calritra.acumeet.com.weddingdemo.network;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class VolleyErrors {
    /** The text to show for a failed request: the server's "message", or what went wrong. */
    public static String setError(VolleyError error, Context context) {
        String message = "Something went wrong, please try again";
        if (error.networkResponse == null) {
            message = "Please check your internet connection";
        } else if (error.networkResponse.data != null) {
            try {
                message = new JSONObject(new String(error.networkResponse.data)).optString("message", message);
            } catch (Exception e) {
            }
        }
        return message;
    }
}
