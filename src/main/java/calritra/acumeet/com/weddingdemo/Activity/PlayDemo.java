/*
 * Plays a fixed live stream in the layout's VideoView as soon as the screen is created; any
 * exception during setup shows an "Error connecting" toast instead.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import calritra.acumeet.com.weddingdemo.R;

public class PlayDemo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_demo);
        VideoView videoView = (VideoView) findViewById(R.id.video);
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            MediaController mediaController = new
                    MediaController(this);
            mediaController.setAnchorView(videoView);

            Uri video = Uri.parse("rtmp://live.example:1935/app-demo/stream");

            videoView.setMediaController(null);
            videoView.setVideoURI(video);
            // start() issued before the stream is prepared only records the request to play;
            // VideoView begins playback once preparation completes.
            videoView.start();

        } catch (Exception e) {
            Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
