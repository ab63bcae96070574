/*
 * Plays the address passed in the "url" extra in a VideoView that has no playback controls. The
 * viewers button opens a LiveUsersDialog.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import calritra.acumeet.com.weddingdemo.Dialog.LiveUsersDialog;
import calritra.acumeet.com.weddingdemo.R;

/** The live player: plays the stream's RTMP url as PlayDemo does, and lists who watches. */
public class RTMPurlPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmpurl_play);
        VideoView videoView = (VideoView) findViewById(R.id.video);
        try {
            // A null controller means there is no pause or seek bar over the stream.
            videoView.setMediaController(null);
            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
            videoView.start();
        } catch (Exception e) {
            Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.viewers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LiveUsersDialog(RTMPurlPlayActivity.this).show();
            }
        });
    }
}
