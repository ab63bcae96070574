// Part of the stand-in of the app's backend: small JSON, id and time helpers.
package weddingserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Json() {
    }

    /** A JSON object from key/value pairs: obj("_id", id, "title", title). */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }

    /** A socket payload (Map, JSON text or "") as a JSON object; anything else gives {}. */
    @SuppressWarnings("rawtypes")
    static JSONObject fromSocket(Object data) {
        if (data instanceof Map) {
            return new JSONObject((Map) data);
        }
        if (data instanceof String && ((String) data).trim().startsWith("{")) {
            try {
                return new JSONObject((String) data);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    /** org.json values as Maps and Lists, which netty-socketio's Jackson can send. */
    static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(o.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toJava(a.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    /** A 24-hex-digit id in the style of the real server's ids. */
    static String newId() {
        return String.format("%08x", Instant.now().getEpochSecond()) + randomHex(16);
    }

    static String randomHex(int digits) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < digits) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    /** A random code of 4 to 6 digits. */
    static String newCode() {
        int digits = 4 + RANDOM.nextInt(3);
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < digits) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
