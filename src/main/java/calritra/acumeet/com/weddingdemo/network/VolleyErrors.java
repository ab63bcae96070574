package calritra.acumeet.com.weddingdemo.network;

import android.content.Context;

import com.android.volley.VolleyError;

import calritra.acumeet.com.weddingdemo.Constant.C;

public class VolleyErrors {
    public static void setError(VolleyError error, Context context) {
        C.getResponseError(error, context);
    }
}
