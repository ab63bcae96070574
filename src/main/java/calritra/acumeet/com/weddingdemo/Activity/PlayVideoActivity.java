/*
 * Sets up a player screen from two intent extras. A thumbnail image lies over a VideoView that has
 * a standard MediaController.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;

// Plays the video at PATH; its THUMBNAIL shows until the video starts.
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        final ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
        final VideoView video = (VideoView) findViewById(R.id.video);
        Glide.with(this).load(getIntent().getStringExtra(ConstantValues.THUMBNAIL)).dontAnimate().into(thumbnail);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(ConstantValues.PATH)));
        // Playback starts only once the player reports it is prepared. The thumbnail is hidden at
        // that same moment, so it covers the view until frames can appear.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumbnail.setVisibility(View.GONE);
                video.start();
            }
        });
        // Gives the VideoView input focus so that it, and its controller, receive key events.
        video.requestFocus();
    }
}
