// Part of the stand-in of the app's backend: blank placeholders for the media URLs (/media/<name>).
package weddingserver;

import java.util.Base64;

import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class Media {
    /** A 1×1 transparent PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** An empty ID3 tag. */
    private static final byte[] MP3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
    /** An MP4 file-type box only. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    void register(Router router) {
        router.add("GET", "/media/{name}", false, this::serve);
    }

    /** A media URL of the data. */
    static String url(String name) {
        return Store.BASE + "/media/" + name;
    }

    private Reply serve(Request r) {
        String name = r.var("name").toLowerCase();
        if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac")) {
            return new Reply(200, "audio/mpeg", MP3);
        }
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".m3u8")) {
            return new Reply(200, "video/mp4", MP4);
        }
        return new Reply(200, "image/png", PNG);
    }
}
