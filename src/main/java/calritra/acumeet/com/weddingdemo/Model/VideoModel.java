/*
 * Mutable holder for a video's URL, cover image and position.
 */
package calritra.acumeet.com.weddingdemo.Model;

public class VideoModel {
    public String videoUrl;
    public String coverImage;
    public int position;
}
