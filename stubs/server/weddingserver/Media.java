// Part of the stand-in of the app's backend: placeholders for the media URLs (/media/<name>): one-colour pictures, blank sound and video.
package weddingserver;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class Media {
    /** 64×64 PNGs of one colour each: indigo, teal, orange, brown, green, blue. */
    private static final byte[][] PNG = Stream.of(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsKtlBLNa0gi+hcEKLNXzWgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQELgupI9EPKX8EyQAAAABJRU5ErkJggg==",
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATUlEQVR42u3PQQkAAAgEsOttAltfBN/CYAWW7PwmICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIHApeZlA8Q5DWOwAAAAASUVORK5CYII=",
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATklEQVR42u3PQQkAAAgEsAtsdytcBN/CYAWWnbwWAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAYFLAcsNsTymN7OSAAAAAElFTkSuQmCC",
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAUElEQVR42u3PMQ0AAAgDsFnjxwr+XyRwkzSpgWa6XouAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAwGUBCAOg4jyALtgAAAAASUVORK5CYII=",
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsOvmw5pGNYJvYbACS02/FgEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQGBywJFsqEPcJaIUAAAAABJRU5ErkJggg==",
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATklEQVR42u3PQQkAAAgEsMP01rOREXwLgxVYque1CAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAhcFulpsTyqNsZyAAAAAElFTkSuQmCC")
            .map(Base64.getDecoder()::decode).toArray(byte[][]::new);
    private final Map<String, Integer> colours = new HashMap<>();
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
        return new Reply(200, "image/png", picture(name));
    }

    /** Each new picture takes the next colour, so that pictures asked for together differ; its thumbnail shares it. */
    private synchronized byte[] picture(String name) {
        int colour = colours.computeIfAbsent(name.replace("-thumb", ""), k -> colours.size() % PNG.length);
        return PNG[colour];
    }
}
