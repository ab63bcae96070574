/*
 * Keeps the VideoPlayerView last passed to playNewVideo and releases it before taking the next, so
 * at most one view here holds a player. The metaData argument is not read.
 */
package calritra.acumeet.com.weddingdemo.videomanage.manager;

import android.util.Log;

import java.io.IOException;

import calritra.acumeet.com.weddingdemo.videomanage.meta.MetaData;
import calritra.acumeet.com.weddingdemo.videomanage.ui.VideoPlayerView;

/** Plays one video at a time: a new one stops the one playing. */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private VideoPlayerView mCurrentPlayer;

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String videoUrl) {
        stopAnyPlayback();
        mCurrentPlayer = videoPlayerView;
        try {
            videoPlayerView.play(videoUrl);
        } catch (IOException | RuntimeException e) {
            Log.e("SingleVideoPlayerManager", "cannot play " + videoUrl, e);
        }
    }

    @Override
    public void stopAnyPlayback() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.release();
            mCurrentPlayer = null;
        }
    }
}
