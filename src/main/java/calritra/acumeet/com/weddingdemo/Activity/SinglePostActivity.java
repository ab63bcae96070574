package calritra.acumeet.com.weddingdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import calritra.acumeet.com.weddingdemo.R;

// One post, named by the POST_ID extra, shown as a feed row (a notification or a push opens it).
public class SinglePostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);
    }
}
