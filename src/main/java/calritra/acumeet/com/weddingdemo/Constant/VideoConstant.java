/*
 * Holds the feed's single floating video player in static fields. setViewCreated binds it to a
 * feed's views and player callbacks, and setViewDestroyed lets go of them for the same feed.
 * configChanged switches the float between full screen in landscape and its portrait place, and
 * startMoveFloatContainer places it over the item being played. Player callbacks run on the main
 * thread and toggle the loading, mask, background and progress views. The feed's progress runnable
 * is posted when a video is prepared and removed on completion, stop or error. mCurrentPlayArea,
 * mMoveDeltaY and mIsClickToStop are public and read here; this class only resets
 * mCurrentPlayArea.
 */
package calritra.acumeet.com.weddingdemo.Constant;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.videomanage.controller.VideoControllerView;
import calritra.acumeet.com.weddingdemo.videomanage.manager.SingleVideoPlayerManager;
import calritra.acumeet.com.weddingdemo.videomanage.manager.VideoPlayerManager;
import calritra.acumeet.com.weddingdemo.videomanage.meta.MetaData;
import calritra.acumeet.com.weddingdemo.videomanage.ui.MediaPlayerWrapper;
import calritra.acumeet.com.weddingdemo.videomanage.ui.VideoPlayerView;

/** The floating video player of the feed: its views, its player and where it floats over the list. */
public class VideoConstant {
    public static VideoPlayerView mVideoPlayerView;
    public static VideoControllerView mCurrentVideoControllerView;
    public static VideoPlayerManager<MetaData> mVideoPlayerManager;
    public static FrameLayout mVideoFloatContainer;
    public static View mVideoPlayerBg;
    public static View mVideoCoverMask;
    public static View mVideoLoadingView;
    public static ProgressBar mVideoProgressBar;
    public static View mCurrentPlayArea;
    /**
     * Bound to the main looper, so the progress runnable always runs on the UI thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static int mCurrentBuffer;
    /**
     * -1 means no list item is active. It is reset whenever a new feed is bound.
     */
    public static int mCurrentActiveVideoItem = -1;
    public static boolean mCanTriggerStop;
    public static boolean mIsClickToStop;
    public static float mMoveDeltaY;
    public static float mOriginalHeight;
    /**
     * The float's portrait height from its layout, taken at bind time and restored by
     * configChanged in portrait.
     */
    private static int mFloatHeight;
    /**
     * Where the float sat in portrait, restored when leaving landscape.
     */
    private static float mPortraitTranslationY;

    public static void setViewCreated(View root, Activity activity, final Runnable progressRunnable,
                                      VideoControllerView.MediaPlayerControlListener listener) {
        VideoPlayerView playerView = (VideoPlayerView) root.findViewById(R.id.video_player_view);
        // Binding the same view again returns early, so its player listener is not added a second
        // time.
        if (playerView == mVideoPlayerView) {
            return;
        }
        // The previous feed's playback is stopped before its manager is replaced.
        if (mVideoPlayerManager != null) {
            mVideoPlayerManager.stopAnyPlayback();
        }
        mVideoPlayerView = playerView;
        mVideoFloatContainer = (FrameLayout) root.findViewById(R.id.layout_float_video_container);
        mVideoPlayerBg = root.findViewById(R.id.video_player_bg);
        mVideoCoverMask = root.findViewById(R.id.video_player_mask);
        mVideoLoadingView = root.findViewById(R.id.video_progress_loading);
        mVideoProgressBar = (ProgressBar) root.findViewById(R.id.video_progress_bar);
        // Read before any landscape change sets the height to MATCH_PARENT, so the real portrait
        // height is kept.
        mFloatHeight = mVideoFloatContainer.getLayoutParams().height;
        mCurrentPlayArea = null;
        mCurrentActiveVideoItem = -1;

        mVideoPlayerView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
            @Override
            public void onVideoPreparedMainThread() {
                mVideoPlayerView.setVisibility(View.VISIBLE);
                mVideoLoadingView.setVisibility(View.GONE);
                mVideoPlayerBg.setVisibility(View.VISIBLE);
                mVideoCoverMask.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                mHandler.post(progressRunnable);
            }

            @Override
            public void onVideoCompletionMainThread() {
                // Fills the bar on completion, since updates stop with the runnable removed on the
                // next line.
                mVideoProgressBar.setProgress(mVideoProgressBar.getMax());
                mHandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onBufferingUpdateMainThread(int percent) {
                mCurrentBuffer = percent;
            }

            @Override
            public void onVideoStoppedMainThread() {
                mHandler.removeCallbacks(progressRunnable);
                mVideoLoadingView.setVisibility(View.GONE);
                // When the user stopped the video by a click, the views are left as they are.
                // Otherwise the cover mask shows again, progress resets and the item's play area
                // reappears.
                if (!mIsClickToStop) {
                    mVideoCoverMask.setVisibility(View.VISIBLE);
                    mVideoProgressBar.setProgress(0);
                    if (mCurrentPlayArea != null) {
                        mCurrentPlayArea.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                mHandler.removeCallbacks(progressRunnable);
                mVideoLoadingView.setVisibility(View.GONE);
            }
        });
        mVideoPlayerManager = new SingleVideoPlayerManager();
        // The controller is built inside the float container, so it moves and resizes with the
        // float.
        mCurrentVideoControllerView = new VideoControllerView.Builder(activity, listener).build(mVideoFloatContainer);
    }

    /** Lets go of the views of a feed that is destroyed (its root), so that they do not keep its activity. */
    public static void setViewDestroyed(View root) {
        // Only the bound feed clears the fields, so destroying another feed leaves the current
        // player alone.
        if (root.findViewById(R.id.video_player_view) != mVideoPlayerView) {
            return;
        }
        mVideoPlayerView = null;
        mCurrentVideoControllerView = null;
        mVideoFloatContainer = null;
        mVideoPlayerBg = null;
        mVideoCoverMask = null;
        mVideoLoadingView = null;
        mVideoProgressBar = null;
        mCurrentPlayArea = null;
    }

    /** Full screen in landscape (the list stops scrolling), back over the list in portrait where it was. */
    public static void configChanged(Configuration newConfig, Activity activity, DisableRecyclerView recyclerView) {
        if (mVideoFloatContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = mVideoFloatContainer.getLayoutParams();
        // The translation is saved only while not already full screen, so a repeated landscape
        // change cannot overwrite the portrait position with 0.
        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            mPortraitTranslationY = mVideoFloatContainer.getTranslationY();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setEnableScroll(false);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoFloatContainer.setTranslationY(0);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setEnableScroll(true);
            params.height = mFloatHeight;
            mVideoFloatContainer.setTranslationY(mPortraitTranslationY);
        }
        // Setting the params again applies the new height; changing the object alone does not
        // relayout.
        mVideoFloatContainer.setLayoutParams(params);
    }

    /** Moves the floating player onto the play area it was started from (click), or along with the scroll. */
    public static void startMoveFloatContainer(boolean click) {
        // Does nothing when no feed is bound or the float is hidden.
        if (mVideoFloatContainer == null || mVideoFloatContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        if (click) {
            int[] playAreaPos = new int[2];
            int[] floatContainerPos = new int[2];
            mCurrentPlayArea.getLocationInWindow(playAreaPos);
            mVideoFloatContainer.getLocationInWindow(floatContainerPos);
            // The offset needed to line the float up with the play area: translation 0, play area
            // at window y 500 and float at y 200 give 300. It needs mCurrentPlayArea to be set.
            mOriginalHeight = mVideoFloatContainer.getTranslationY() + playAreaPos[1] - floatContainerPos[1];
            mVideoFloatContainer.setTranslationY(mOriginalHeight);
        } else {
            // During a scroll the float follows by the accumulated delta from the position the
            // click set.
            mVideoFloatContainer.setTranslationY(mOriginalHeight + mMoveDeltaY);
        }
    }
}
