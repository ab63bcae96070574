/*
 * Shows one image at full screen width with pinch-to-zoom and a close button. The caller passes
 * the image location in PATH and, optionally, its pixel HEIGHT and WIDTH.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;

import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;

public class ImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        ImageView image = (ImageView) findViewById(R.id.zoom_image);
        int height = getIntent().getIntExtra(ConstantValues.HEIGHT, 0);
        int width = getIntent().getIntExtra(ConstantValues.WIDTH, 0);
        // When both sizes are known, the view height is scaled to keep the aspect ratio at screen
        // width. For example, a 1080-pixel screen and a 600x400 image give 1080*400/600 = 720. A
        // zero or missing size skips this, so the division never gets a zero width.
        if (height > 0 && width > 0)
            image.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * height / width;
        Glide.with(this).load(getIntent().getStringExtra(ConstantValues.PATH)).dontAnimate().into(image);
        image.setOnTouchListener(new ImageMatrixTouchHandler(this));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
