/*
 * A Volley request with any method and an optional string body, whose response is parsed as a
 * JSONObject. Every request sends the current C.GET_TOKEN as its Authorization header, built by
 * authHeaders, which CustomJsonArrayRequest also uses. Each request records its HTTP status while
 * parsing. The status is then published to the static statusCode just before either the success or
 * the error callback runs, so callers read it from there.
 */
package calritra.acumeet.com.weddingdemo.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import calritra.acumeet.com.weddingdemo.Constant.C;

public class CustomJsonRequest extends JsonRequest<JSONObject> {
    /**
     * Shared by all object requests and overwritten on every delivery, success or error.
     */
    public static int statusCode;
    private int responseCode;

    public CustomJsonRequest(int method, String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public static int getStatusCode() {
        return statusCode;
    }

    static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read when Volley asks for headers, so a token set after the request was
        // built is still sent.
        headers.put("Authorization", C.GET_TOKEN);
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return authHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // responseCode stays 0 until a response is parsed, and deliverError then publishes
        // whatever value it holds.
        responseCode = response.statusCode;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Invalid JSON is sent to the error listener as a ParseError, with the status already
            // recorded.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /** Hands the callback this request's status code, read as the static one while the callback runs. */
    @Override
    protected void deliverResponse(JSONObject response) {
        statusCode = responseCode;
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        statusCode = responseCode;
        super.deliverError(error);
    }
}
