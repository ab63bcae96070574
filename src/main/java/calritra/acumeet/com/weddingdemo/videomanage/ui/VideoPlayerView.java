/*
 * A TextureView that owns the media player of the video it shows. play releases any current player
 * and builds a new MediaPlayerWrapper from the view's listener list. It then sets the source,
 * attaches the surface if one exists and prepares. The surface comes from the texture callbacks
 * and may appear before or after play, and whichever happens second attaches it. When the texture
 * is destroyed, the surface is released and cleared.
 */
package calritra.acumeet.com.weddingdemo.videomanage.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The view a video is drawn on; it owns the media player of the video it shows. */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Outlives individual players; each new wrapper is built from this list.
     */
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> mListeners = new ArrayList<>();
    private MediaPlayerWrapper mMediaPlayer;
    private Surface mSurface;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public MediaPlayerWrapper getMediaPlayer() {
        return mMediaPlayer;
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    /** Loads the video in a new player; it starts once prepared. */
    public void play(String url) throws IOException {
        // Stops and releases the old player before its reference is replaced, so two players never
        // play at once.
        release();
        mMediaPlayer = new MediaPlayerWrapper(mListeners);
        mMediaPlayer.setDataSource(url);
        // Without a surface yet, the player is attached later in onSurfaceTextureAvailable.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.prepare();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stopAndRelease();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the new texture and attaches it to a player that was started before the texture
        // existed.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface is released and cleared so the next play does not attach a dead surface.
        // Returning true lets the TextureView release the texture itself.
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
