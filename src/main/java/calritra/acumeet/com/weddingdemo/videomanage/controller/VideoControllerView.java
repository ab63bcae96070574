/*
 * Inflates the control layout and adds it to the anchor view given to Builder.build, hidden and
 * filling the anchor; the anchor's click listener then flips its visibility. Every control works
 * only through the MediaPlayerControlListener: the buttons call start, pause, toggleFullScreen or
 * exit, and the seek bar maps its 0-1000 range onto the listener's duration. The view keeps no
 * playback state of its own. show reads position, buffer and playing state from the listener each
 * time it runs, and nothing in this class refreshes them while the controls stay visible.
 */
package calritra.acumeet.com.weddingdemo.videomanage.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import calritra.acumeet.com.weddingdemo.R;

/** Play/pause, seek, full screen and exit controls laid over a video; tapping the video shows or hides them. */
public class VideoControllerView extends FrameLayout {

    /**
     * The player side the controls drive. getDuration and getCurrentPosition must use the same
     * unit, since show divides one by the other and seekTo receives a position in that unit.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isFullScreen();

        void toggleFullScreen();

        void exit();

        boolean isComplete();
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public VideoControllerView build(ViewGroup anchorView) {
            return new VideoControllerView(activity, listener, anchorView);
        }
    }

    private final MediaPlayerControlListener mListener;
    private final ImageButton mPauseButton;
    private final SeekBar mSeekBar;

    private VideoControllerView(Activity activity, MediaPlayerControlListener listener, ViewGroup anchorView) {
        super(activity);
        mListener = listener;
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below can reach them; the layout must hold the
        // ids pause, seekbar, fullscreen and exit.
        LayoutInflater.from(activity).inflate(R.layout.media_controller, this, true);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The bar counts thousandths of the duration rather than milliseconds, so its range is the
        // same for every video length.
        mSeekBar.setMax(1000);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.isPlaying()) {
                    mListener.pause();
                } else {
                    mListener.start();
                }
                // Reads isPlaying again after the call, so the icon shows the state the listener
                // reports rather than an assumed one.
                updatePausePlay();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek; setProgress in show also fires this callback, with
                    // fromUser false. The long cast keeps the product from overflowing: 2,400,000
                    // ms at progress 500 gives 1,200,000 ms, while int math would pass 2^31 for
                    // any video longer than about 35.8 minutes.
                    mListener.seekTo((int) ((long) mListener.getDuration() * progress / 1000L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toggleFullScreen();
            }
        });
        findViewById(R.id.exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.exit();
            }
        });
        // Starts hidden, so the first tap on the anchor shows the controls.
        setVisibility(GONE);
        anchorView.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replaces any click listener already set on the anchor view.
        anchorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    public void show() {
        int duration = mListener.getDuration();
        // Maps the position onto the 0-1000 bar: 90,000 ms of 360,000 gives 250. A duration of 0
        // or less gives 0 instead of dividing by zero.
        mSeekBar.setProgress(duration > 0 ? (int) (1000L * mListener.getCurrentPosition() / duration) : 0);
        // A buffer percentage of 0-100 times 10 lands on the same 0-1000 scale.
        mSeekBar.setSecondaryProgress(mListener.getBufferPercentage() * 10);
        updatePausePlay();
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mListener.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
