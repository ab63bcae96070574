/*
 * Queues JSON requests on one shared Volley queue, made on first use from the application context.
 * Each method builds a CustomJsonRequest or CustomJsonArrayRequest and adds it to that queue. The
 * methods differ only in how they build it: the short makeRequest always posts, the GET helpers
 * put the map into the query string through withParams, and makeRequestParams sends the map as a
 * JSON body. Results come back only through the two listeners passed in.
 */
package calritra.acumeet.com.weddingdemo.network;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import calritra.acumeet.com.weddingdemo.Util.MyApplication;

public class Net {
    /**
     * Public and filled lazily, so a direct read before the first request sees null;
     * getRequestQueue is what creates it.
     */
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        return requestQueue;
    }

    public static void makeRequest(String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        makeRequest(Request.Method.POST, url, body, listener, errorListener);
    }

    public static void makeRequest(int method, String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getRequestQueue().add(new CustomJsonRequest(method, url, body, listener, errorListener));
    }

    public static void makeGetRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getRequestQueue().add(new CustomJsonRequest(Request.Method.GET, withParams(url, params), null, listener, errorListener));
    }

    public static void makeGetJSONArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        getRequestQueue().add(new CustomJsonArrayRequest(url, listener, errorListener));
    }

    public static void makeGetJSONArrayRequest(String url, Map<String, String> params, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        makeGetJSONArrayRequest(withParams(url, params), listener, errorListener);
    }

    private static String withParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet())
            builder.appendQueryParameter(param.getKey(), param.getValue());
        return builder.build().toString();
    }

    public static void makeRequestParams(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The map becomes a flat JSON object of strings, so {id=7} is sent as the body {"id":"7"}
        // with the given method.
        makeRequest(method, url, new JSONObject(params).toString(), listener, errorListener);
    }
}
