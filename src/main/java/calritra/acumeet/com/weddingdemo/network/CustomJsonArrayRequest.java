/*
 * A Volley GET request that parses the response body as a JSONArray and sends the same
 * Authorization header as CustomJsonRequest. The HTTP status is recorded per request while
 * parsing. It is then copied into the shared static field just before the success listener runs,
 * so that listener can read it through getStatusCode. Errors do not update the static field.
 */
package calritra.acumeet.com.weddingdemo.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;

import java.util.Map;

public class CustomJsonArrayRequest extends JsonRequest<JSONArray> {
    /**
     * Shared by all array requests; it holds the status of the most recently delivered success.
     */
    private static int statusCode;
    private int responseCode;

    public CustomJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    public static int getStatusCode() {
        return statusCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return CustomJsonRequest.authHeaders();
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Recorded before parsing, on Volley's worker thread.
        responseCode = response.statusCode;
        try {
            // The charset comes from the Content-Type header, with utf-8 as the default. Invalid
            // JSON becomes a ParseError sent to the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /** Hands the callback this request's status code, read as the static one while the callback runs. */
    @Override
    protected void deliverResponse(JSONArray response) {
        statusCode = responseCode;
        super.deliverResponse(response);
    }
}
