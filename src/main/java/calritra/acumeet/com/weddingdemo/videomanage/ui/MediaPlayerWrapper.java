/*
 * Owns one MediaPlayer and guards it with two flags: mPrepared turns true in onPrepared, and
 * mReleased turns true in stopAndRelease. Callers set the source and surface, then call prepare;
 * when the player is ready it starts at once and each listener is told. The public controls and
 * getters act only while the player is prepared and not released, returning 0 or false otherwise,
 * so they may be called at any time. The listener list is kept by reference, so changes its owner
 * makes later are seen.
 */
package calritra.acumeet.com.weddingdemo.videomanage.ui;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One MediaPlayer and its state; tells its listeners (on the main thread) what happens to the video. */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public interface MainThreadMediaPlayerListener {
        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();

        void onErrorMainThread(int what, int extra);
    }

    /**
     * Created together with the wrapper, so each wrapper serves exactly one player; after
     * stopAndRelease the wrapper cannot be reused.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final List<MainThreadMediaPlayerListener> mListeners;
    private boolean mPrepared;
    private boolean mReleased;

    MediaPlayerWrapper(List<MainThreadMediaPlayerListener> listeners) {
        mListeners = listeners;
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Must come before prepare, because MediaPlayer accepts a data source only in its idle state
     * and throws IllegalStateException in any other.
     */
    void setDataSource(String url) throws IOException {
        mMediaPlayer.setDataSource(url);
    }

    void setSurface(Surface surface) {
        // Skipped after release, because a released MediaPlayer must not be called.
        if (!mReleased) {
            mMediaPlayer.setSurface(surface);
        }
    }

    void prepare() {
        // Returns at once; onPrepared or onError follows later, through the callbacks set in the
        // constructor.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start, so the guarded methods work from here on; playback begins without
        // waiting for a caller.
        mPrepared = true;
        mMediaPlayer.start();
        // Loops over a copy, so a listener may add or remove listeners during the callback without
        // a ConcurrentModificationException.
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onVideoPreparedMainThread();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onVideoCompletionMainThread();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onBufferingUpdateMainThread(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onErrorMainThread(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public void start() {
        if (mPrepared && !mReleased) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && !mReleased) {
            mMediaPlayer.pause();
        }
    }

    public int getDuration() {
        return mPrepared && !mReleased ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPrepared && !mReleased ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekToPosition(int position) {
        if (mPrepared && !mReleased) {
            mMediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mPrepared && !mReleased && mMediaPlayer.isPlaying();
    }

    /** Stops the video for good and frees the player. */
    void stopAndRelease() {
        // A second call returns here, so listeners hear of the stop only once.
        if (mReleased) {
            return;
        }
        // stop is valid only once the player is prepared; a player that was never prepared goes
        // straight to release.
        if (mPrepared) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        // Set before the listeners are told, so a listener that calls back into the wrapper finds
        // it released and gets 0 or false.
        mReleased = true;
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onVideoStoppedMainThread();
        }
    }
}
