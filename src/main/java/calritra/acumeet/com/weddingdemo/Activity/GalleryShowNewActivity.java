/*
 * Shows the non-video items from the "images" extra as a full-screen, pinch-zoomable pager, and
 * runs it as a slideshow with background audio when the pager's tag is "false". onCreate filters
 * the items into lists, which drives ImageAdapter. Each page's loaded bitmap is cached in
 * bitmapHashMap by position, and SELECTED_POSITION tracks the visible page so that save and share
 * use the bitmap on screen. A Timer advances the pager every 4 seconds while isPlay is true, and a
 * CountDownTimer hides the controls 4 seconds after they appear. A single MediaPlayer is either
 * reused from C.songMediaPlayer or built from the PATH extra; pauseMedia saves its position and
 * restartPlayAudio resumes from it.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.GalleryItems;
import calritra.acumeet.com.weddingdemo.CoustomView.ViewPagerCustomDuration;
import calritra.acumeet.com.weddingdemo.Dialog.ChooserDialog;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.R;

/**
 * The activity is its own click, page-change and audio-completion listener, so this same instance
 * is handed to the views and to the MediaPlayer.
 */
public class GalleryShowNewActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MediaPlayer.OnCompletionListener {

    private ViewPager viewPager;
    private ImageAdapter imageAdapter;
    private ArrayList<GalleryItems> images = new ArrayList<>();
    /**
     * Volatile because the player is assigned on the background thread started in onCreate and
     * then read from UI callbacks.
     */
    private volatile MediaPlayer mediaPlayer;
    /**
     * Holds only the non-video items, in their original order; the adapter count and page
     * positions index this list, not images.
     */
    private ArrayList<ImageIinfo> lists = new ArrayList<>();

    /**
     * Position of the visible page and the key into bitmapHashMap for save and share; it stays -1
     * until onCreate sets it.
     */
    private int SELECTED_POSITION = -1;
    /**
     * Keyed by page position. An entry is null while a page loads, after a failed load, or when
     * the item has no path, so a null lookup means there is nothing to save.
     */
    private HashMap<Integer, Bitmap> bitmapHashMap = new HashMap<>();
    private ViewPagerCustomDuration customDurationPager;
    /**
     * Gates the auto-advance timer, the audio start in playAudio and the auto-hiding of the
     * controls.
     */
    private boolean isPlay = true;
    private ImageView changeMode;
    private ImageView musicSound;
    /**
     * Toggled only by the savephoto button when its tag is "music". Muting sets the volume to 0
     * instead of pausing, so playback keeps advancing.
     */
    private boolean isMute;
    private ImageView media_play_pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gallery_show_new);

        viewPager = findViewById(R.id.pager);

        changeMode = findViewById(R.id.change_mode);
        musicSound = findViewById(R.id.music_sound);
        media_play_pause = findViewById(R.id.media_play_pause);

        images = getIntent().getParcelableArrayListExtra("images");

        for (int i = 0; i < images.size(); i++) {
            GalleryItems item = images.get(i);
            // Video items are dropped here, so a gallery holding only videos leaves the pager
            // empty.
            if (!item.type.equals("video")) {
                ImageIinfo info = new ImageIinfo(item.path, item.width, item.height);
                lists.add(info);
            }
        }
        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(0);
        // Jumps to the POSITION extra, which defaults to 0; ViewPager clamps a value outside
        // 0..count-1.
        viewPager.setCurrentItem(getIntent().getIntExtra(ConstantValues.POSITION, 0));
        imageAdapter.notifyDataSetChanged();
        // Set directly so that save and share have a target before any page change arrives through
        // onPageSelected.
        SELECTED_POSITION = getIntent().getIntExtra(ConstantValues.POSITION, 0);

        // Slideshow mode: pages advance automatically and background music plays
        if (viewPager.getTag().equals("false")) {
            // Starts auto-advance and shows the controls with their 4-second hide countdown.
            setTimer();
            setplayPauseTimer(true);

            customDurationPager = (ViewPagerCustomDuration) viewPager;
            customDurationPager.setScrollDurationFactor(10);

            // Audio is set up off the UI thread because MediaPlayer.prepare() blocks while it
            // reads the source; any failure is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(getIntent().getStringExtra(ConstantValues.PATH))) {
                            // When C.isMediaPrepared is true, the player in C.songMediaPlayer is
                            // reused and resumed from playbackPosition, which is 0 at this point,
                            // instead of building a new player from the PATH extra.
                            if (C.isMediaPrepared) {
                                mediaPlayer = C.songMediaPlayer;
                                mediaPlayer.setOnCompletionListener(GalleryShowNewActivity.this);
                                restartPlayAudio();
                            } else {
                                playAudio(getIntent().getStringExtra(ConstantValues.PATH));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


            // The clickto overlay takes the taps in this mode because the pager consumes every
            // touch.
            findViewById(R.id.clickto).setVisibility(View.VISIBLE);
            findViewById(R.id.clickto).setOnClickListener(this);
            // Swallow touches so the user cannot swipe during the slideshow
            customDurationPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // Outside slideshow mode, the music button shows a menu icon.
            musicSound.setImageResource(R.drawable.dot_menu);
            findViewById(R.id.clickto).setVisibility(View.GONE);
        }

        findViewById(R.id.savephoto).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.change_mode).setOnClickListener(this);
        findViewById(R.id.media_play_pause).setOnClickListener(this);
        viewPager.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.savephoto:
                // The savephoto view's tag picks its role: "save" opens the save/share chooser,
                // "music" toggles mute, and any other tag does nothing.
                if (findViewById(R.id.savephoto).getTag().equals("save")) {
                    new ChooserDialog(this, ConstantValues.GALLERY, callBackDialog, "").show();
                } else if (findViewById(R.id.savephoto).getTag().equals("music")) {
                    if (isMute) {
                        isMute = false;
                        musicSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_playing));
                        mediaPlayer.setVolume(1f, 1f);

                    } else {
                        isMute = true;
                        musicSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_mute));
                        mediaPlayer.setVolume(0f, 0f);
                    }
                }
                break;

            case R.id.close:
                // Audio pauses either way. In landscape, close only returns the screen to
                // portrait; a tap made in portrait finishes the activity.
                pauseMedia();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            case R.id.change_mode:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;


            case R.id.clickto:
                // If the controls are visible, this hides them at once; otherwise it shows them
                // and restarts the 4-second hide countdown.
                setplayPauseTimer(false);
                break;


            case R.id.media_play_pause:
                // Pausing stops the audio and, through isPlay, freezes auto-advance and keeps the
                // controls on screen. Resuming restarts the hide countdown and seeks the audio
                // back to playbackPosition.
                if (isPlay) {
                    isPlay = false;
                    media_play_pause.setImageResource(R.drawable.ic_play_button);
                    pauseMedia();
                } else {
                    isPlay = true;
                    media_play_pause.setImageResource(R.drawable.ic_pause_button);
                    setplayPauseTimer(true);
                    restartPlayAudio();
                }
                break;

        }

    }

    /**
     * Builds one page per entry in lists. getItemPosition returns POSITION_NONE, so
     * notifyDataSetChanged recreates every page instead of keeping the existing views.
     */
    private class ImageAdapter extends PagerAdapter {

        LayoutInflater inflater;

        public ImageAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.custom_gallery_show_single_image, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            // Each page gets its own pinch-to-zoom handler on its image.
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(GalleryShowNewActivity.this));
            if (!TextUtils.isEmpty(lists.get(position).path)) {
                int width = lists.get(position).width;
                int height = lists.get(position).height;
                // The bitmap is requested at screen width, with a height that C.getImageHeight
                // computes from the item's width and height, and is center-cropped. The callbacks
                // below record the outcome for this position.
                Glide.with(getApplicationContext()).load(lists.get(position).path).asBitmap()
                        .error(R.drawable.post_place).placeholder(R.drawable.post_place).
                        override(C.getScreenWidth(GalleryShowNewActivity.this), C.getImageHeight(GalleryShowNewActivity.this, width, height))
                        .centerCrop().into(new SimpleTarget<Bitmap>(C.getScreenWidth(GalleryShowNewActivity.this), C.getScreenHeight(GalleryShowNewActivity.this)) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The bitmap is cached before it is shown, so save and share use exactly
                        // the bitmap displayed on this page.
                        bitmapHashMap.put(position, resource);
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setImageDrawable(errorDrawable);
                        bitmapHashMap.put(position, null);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        imageView.setImageDrawable(placeholder);
                        // When a load starts, the cache entry is reset to null, so a page being
                        // reloaded cannot be saved with an older bitmap.
                        bitmapHashMap.put(position, null);
                    }
                });

            } else {
                // Items with an empty path show a fixed placeholder, and nothing can be saved for
                // them.
                imageView.setImageResource(R.drawable.frame_placeholder);
                bitmapHashMap.put(position, null);
            }

            ((ViewPager) view).addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Only the view is removed; the bitmapHashMap entry stays until instantiateItem runs again
         * for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(((View) object));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the save/share target in step with the visible page.
        SELECTED_POSITION = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Holds just the fields of a GalleryItems that the adapter reads.
     */
    private class ImageIinfo {
        private String path;
        private int width;
        private int height;

        public ImageIinfo(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }
    }

    private Timer timer;

    /**
     * A background Timer fires every 4000 ms, after a first delay of 4000 ms, and posts to the UI
     * thread because the pager must be changed there. On the last page it jumps to page 0 without
     * animation; with 3 images the order runs 0, 1, 2, 0. isPlay is checked on every tick, so a
     * pause leaves the timer running but idle.
     */
    private void setTimer() {
        (timer = new Timer()).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                GalleryShowNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            if (viewPager.getCurrentItem() == lists.size() - 1) {
                                viewPager.setCurrentItem(0, false);
                            } else {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
        }, 4000, 4000);

    }

    private CountDownTimer waitTimer = null;

    /**
     * Acts only in slideshow mode and branches on whether media_play_pause is visible. If it is
     * visible, b=true restarts the countdown and b=false hides all three controls at once. If it
     * is hidden, the controls are shown and the countdown starts whatever b is. Any earlier
     * countdown is cancelled first, so only one countdown can hide the controls.
     */
    private void setplayPauseTimer(boolean b) {
        if (viewPager.getTag().equals("false")) {
            if (media_play_pause.getVisibility() == View.VISIBLE) {
                if (waitTimer != null) {
                    waitTimer.cancel();
                }
                if (b) {
                    setViewMusic();
                } else {
                    media_play_pause.setVisibility(View.GONE);
                    musicSound.setVisibility(View.GONE);
                    findViewById(R.id.close).setVisibility(View.GONE);
                }


            } else {
                if (waitTimer != null) {
                    waitTimer.cancel();
                }
                media_play_pause.setVisibility(View.VISIBLE);
                musicSound.setVisibility(View.VISIBLE);
                findViewById(R.id.close).setVisibility(View.VISIBLE);
                setViewMusic();
            }

        }
    }

    /**
     * Hides the controls after 4000 ms unless the slideshow is paused. onTick does nothing, so the
     * 300 ms interval has no visible effect.
     */
    private void setViewMusic() {
        waitTimer = new CountDownTimer(4000, 300) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isPlay) {
                    media_play_pause.setVisibility(View.GONE);
                    musicSound.setVisibility(View.GONE);
                    findViewById(R.id.close).setVisibility(View.GONE);
                }
            }
        }.start();

    }

    /**
     * Writes a JPEG at quality 100 into a "wedding" folder under the external storage root, named
     * after System.currentTimeMillis(). The result of mkdirs is ignored; if the folder is missing,
     * opening the stream fails and the "not saved" toast appears. A null bitmap does nothing.
     */
    private void savePhoto(Bitmap finalBitmap) {

        if (finalBitmap != null) {
            File myDir = Environment.getExternalStorageDirectory();
            File dir = new File(myDir.getAbsolutePath() + "/wedding");
            dir.mkdirs();
            String fname = String.format("%d.jpg", System.currentTimeMillis());
            File file = new File(dir, fname);
            try {
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Toast.makeText(this, "saved", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "not saved", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Releases any existing player, then prepares the new one synchronously on the calling
     * background thread, and starts it only while isPlay is true.
     */
    private void playAudio(String url) throws Exception {
        killMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();
        if (isPlay)
            mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(this);
    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A start() after completion replays from the beginning, so the track loops for as long as
        // this listener is attached.
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    private int playbackPosition = 0;

    /**
     * Resumes at playbackPosition, the value saved by the last pauseMedia, or 0 if audio was never
     * paused. It does nothing without a player or while audio is already playing.
     */
    private void restartPlayAudio() {

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(playbackPosition);
            mediaPlayer.start();

        }
    }

    /**
     * The position is saved before pausing so that restartPlayAudio can resume there. When audio
     * is not playing, the earlier saved position is kept.
     */
    private void pauseMedia() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playbackPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        pauseMedia();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        if (mediaPlayer != null)
            pauseMedia();
        // A player taken from C.songMediaPlayer stays alive and is only detached from this
        // activity's completion listener; a player this activity created is released.
        if (mediaPlayer != null && mediaPlayer == C.songMediaPlayer)
            mediaPlayer.setOnCompletionListener(null);
        else
            killMediaPlayer();
    }

    /**
     * Receives the chooser's result. "Share" exports the current page's bitmap; "Save" saves it
     * only when the cache holds a non-null bitmap for SELECTED_POSITION.
     */
    CallBackDialog callBackDialog = new CallBackDialog() {
        @Override
        public void callBack(String status) {
            if (status.equals("Share")) {
                shareImage();
            } else if (status.equals("Save")) {
                if (bitmapHashMap.get(SELECTED_POSITION) != null)
                    savePhoto(bitmapHashMap.get(SELECTED_POSITION));


            }

        }
    };

    private void shareImage() {
        try {
            File file = new File(getExternalCacheDir(), "logicchip.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmapHashMap.get(SELECTED_POSITION).compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GalleryShowNewActivity.this, "com.app.d_5b4c5a99f62b567832c9fc78.provider", file));
            startActivity(Intent.createChooser(intent, "Choose app to share"));

        } catch (Exception e) {
            Toast.makeText(this, "not shared", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the close button's orientation rule but does not pause audio itself; onStop
        // pauses it when the activity leaves the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
