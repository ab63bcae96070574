/*
 * Lets the user write a post, optionally attach one picture, and upload both to the create-post
 * endpoint. onClick routes the three buttons: addimage opens a system picker, post checks the
 * input and calls sendPost, and bactto closes the screen. onActivityResult copies the picked image
 * into the cache directory and reads only its pixel size. It stores path, width and height in
 * fields that sendPost reads later. A successful upload closes the screen; an error keeps it open
 * with the text and picture still in place.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.vdurmont.emoji.EmojiParser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.MultipartRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/** A new post: text with an optional picture, sent multipart; the feed shows it when the server announces it. */
public class CreatePostActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText postText;
    private ImageView postImage;
    /**
     * An empty string means no picture is attached. Both the post check and sendPost test this
     * with TextUtils.isEmpty. It is set only after the picked image has been copied without error.
     */
    private String imagePath = "";
    /**
     * Pixel size read from the copied file's header; it is sent only when imagePath is set.
     */
    private int imageWidth, imageHeight;
    /**
     * Assigned on each sendPost call and dismissed in whichever callback runs.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        postText = (EditText) findViewById(R.id.posttext);
        postImage = (ImageView) findViewById(R.id.postimage);
        findViewById(R.id.addimage).setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(this);
        findViewById(R.id.bactto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addimage:
                // The chosen item comes back in onActivityResult under the request code
                // PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        ConstantValues.PICK_IMAGE);
                break;
            case R.id.post:
                // A post is refused only when both the text and the picture are empty, so text
                // alone or a picture alone is accepted. TextUtils.isEmpty tests length, so text of
                // only spaces counts as entered.
                if (TextUtils.isEmpty(postText.getText().toString()) && TextUtils.isEmpty(imagePath)) {
                    Toast.makeText(this, "Please enter something...", Toast.LENGTH_LONG).show();
                } else {
                    sendPost();
                }
                break;
            case R.id.bactto:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored, and any picture picked earlier
        // stays attached.
        if (requestCode == ConstantValues.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The millisecond timestamp gives each pick its own cache file instead of overwriting
            // the previous one.
            File file = new File(getCacheDir(), "post_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes both streams whether or not the copy succeeds. The loop
            // copies 8192 bytes at a time until read stops returning a positive count.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Could not read the picture", Toast.LENGTH_SHORT).show();
                // Returning here leaves imagePath, the size fields and the preview unchanged.
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile loads no pixels; it only fills outWidth and
            // outHeight.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            imagePath = file.getAbsolutePath();
            imageWidth = bounds.outWidth;
            imageHeight = bounds.outHeight;
            // The preview is loaded from the copied file, the same file that will be uploaded.
            Glide.with(this).load(file).into(postImage);
            postImage.setVisibility(View.VISIBLE);
        }
    }

    private void sendPost() {
        pd = C.getProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        // parseToAliases turns emoji into text aliases before sending; SinglePostActivity turns
        // them back with parseToUnicode when it shows a post.
        params.put(RequestParams.TITLE, EmojiParser.parseToAliases(postText.getText().toString()));
        // Width and height go only with a picture. imagePath itself is passed to MultipartRequest
        // even when it is empty.
        if (!TextUtils.isEmpty(imagePath)) {
            params.put(RequestParams.WIDTH, imageWidth + "");
            params.put(RequestParams.HEIGHT, imageHeight + "");
        }
        MultipartRequest request = new MultipartRequest(this, Request.Method.POST,
                C.BASE_URL + String.format(ApiName.CREATE_POST_API, C.APP_ID), imagePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        // The error is handled by C.getResponseError; the activity is not
                        // finished, so the post can be sent again.
                        C.getResponseError(error, CreatePostActivity.this);
                    }
                });
        Net.getRequestQueue().add(request);
    }
}
