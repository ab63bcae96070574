// Part of the stand-in of the app's backend: reads a multipart/form-data body (text fields and files).
package weddingserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import weddingserver.Router.Failure;
import weddingserver.Router.Request;

final class Multipart {
    final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Multipart() {
    }

    /** The parts of a multipart request; 400 when the body is not multipart. */
    static Multipart parse(Request r) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new Failure(400, "Expected a multipart/form-data body");
        }
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
        Multipart form = new Multipart();
        for (String section : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                form.files.put(name, bytes);
            } else if (name != null) {
                form.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    String field(String name) {
        return field(name, "");
    }

    String field(String name, String otherwise) {
        return fields.getOrDefault(name, otherwise);
    }

    /** The bytes of the file uploaded in that part, or null. */
    byte[] file(String name) {
        return files.get(name);
    }
}
