/*
 * Sends form fields and at most one file to the server as one Volley request and delivers the JSON
 * reply. getBody builds the whole body in memory from params and the file. getBodyContentType
 * announces the boundary that separates the parts. parseNetworkResponse turns the reply into a
 * JSONObject, which deliverResponse passes to the listener.
 */
package calritra.acumeet.com.weddingdemo.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data request: the params as text parts and, when filePath names a file, that file as the part "images".
 */
public class MultipartRequest extends Request<JSONObject> {
    /**
     * Fixed per request from the time of construction. getBodyContentType and getBody must both
     * use this same value, or the server cannot split the parts.
     */
    private final String boundary = "----weddingdemo" + System.currentTimeMillis();
    private final String filePath;
    private final HashMap<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public MultipartRequest(Context context, int method, String url, String filePath, HashMap<String, String> params,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.filePath = filePath;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return CustomJsonRequest.authHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // HashMap has no fixed order, so the text parts may appear in any order, and params
            // must not be null. With {title: Hi} and boundary B this writes --B, a
            // Content-Disposition line naming title, a blank line, then Hi.
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + param.getValue() + "\r\n");
            }
            // A path that is empty, names a directory or names a missing file sends only the text
            // parts.
            if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
                File file = new File(filePath);
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"images\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // Reads the whole file into memory, so the body grows with the file's size.
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            }
            // The closing boundary ends with two extra dashes and marks the end of the body even
            // when no parts were written.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a failed file read is wrapped in one and
            // surfaces as that error.
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the response headers, or UTF-8 when none is given; a
            // body that is not a JSON object becomes a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
