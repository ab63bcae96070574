/*
 * Contract for starting a video in a given view and for stopping whatever plays, typed by the kind
 * of metadata it accepts.
 */
package calritra.acumeet.com.weddingdemo.videomanage.manager;

import calritra.acumeet.com.weddingdemo.videomanage.meta.MetaData;
import calritra.acumeet.com.weddingdemo.videomanage.ui.VideoPlayerView;

public interface VideoPlayerManager<T extends MetaData> {
    void playNewVideo(T metaData, VideoPlayerView videoPlayerView, String videoUrl);

    void stopAnyPlayback();
}
