/*
 * Loads one post by id and fills a feed-style layout with the author, text, media, likes and
 * comment count, then routes taps on that layout. onCreate sets C.GET_TOKEN from AppStore and
 * calls C.getAppID before building any request. It hides the post view and starts the first fetch
 * with a progress dialog. onResponse turns the reply into the post field and calls setPost. A like
 * or a return from the comments screen triggers a refetch without a dialog, so the counts shown
 * always come from the server and are never edited here.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.vdurmont.emoji.EmojiParser;

import org.json.JSONObject;

import java.util.HashMap;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Interface.HandleResponse;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.like.LikeButton;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;
import de.hdodenhof.circleimageview.CircleImageView;

// One post, named by the POST_ID extra, fetched from the server and shown as a feed row shows it; a notification
// (with ACTION_NAME) or a push (with TYPE) opens it.
public class SinglePostActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private String postId;
    /**
     * Stays null until the first successful fetch. The profile, like, likers, comments and zoom
     * taps all read it.
     */
    private Model post;
    /**
     * Set only when a fetch asks for a dialog; later silent fetches still call dismiss on it.
     */
    private ProgressDialog pd;
    private LikeButton likeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        // These run before makePostRequest, whose URL includes C.APP_ID.
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
        C.getAppID();
        postId = getIntent().getStringExtra(ConstantValues.POST_ID);
        ((TextView) findViewById(R.id.title)).setText("Post");
        likeIcon = (LikeButton) findViewById(R.id.likesrc);
        // One listener serves all eight views; onClick tells them apart by id.
        for (int id : new int[]{R.id.bactto, R.id.userprofile, R.id.likesection, R.id.likesrc, R.id.likeclick, R.id.commentscount, R.id.comments, R.id.eventimg})
            findViewById(id).setOnClickListener(this);
        // Stays hidden until setPost has data, so an empty row is not shown while loading.
        findViewById(R.id.post).setVisibility(View.GONE);
        makePostRequest(true);
    }

    private void makePostRequest(boolean showProgress) {
        if (showProgress) {
            pd = C.getProgressDialog(this);
        }
        // SINGLE_POST_API is formatted with the post id first, then the app id. The GET carries no
        // extra parameters.
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.SINGLE_POST_API, postId, C.APP_ID), new HashMap<String, String>(), this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (pd != null)
            pd.dismiss();
        // Only status 200 (SUCCESS_CODE) counts here. Any other code keeps whatever was shown
        // before, or keeps the view hidden on the first load.
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            post = new Model(response.toString());
            setPost();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (pd != null)
            pd.dismiss();
        C.getResponseError(error, this);
    }

    private void setPost() {
        // The post's user data is parsed into its own Model to read the author's name, picture and
        // id.
        Model user = new Model(post.getUserId());
        findViewById(R.id.post).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.username)).setText(C.toTitleCase(user.getFirstName() + " " + user.getLastName()));
        ((TextView) findViewById(R.id.postdate)).setText(C.setTimeFormat(post.getCreatedOn()));
        CircleImageView userImage = (CircleImageView) findViewById(R.id.userimage);
        if (!TextUtils.isEmpty(user.getImagePath())) {
            Glide.with(this).load(user.getImagePath()).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).dontAnimate().into(userImage);
        } else {
            userImage.setImageResource(R.drawable.user_placeholder);
        }
        TextView description = (TextView) findViewById(R.id.postdescription);
        description.setText(EmojiParser.parseToUnicode(post.getTitle()));
        description.setVisibility(TextUtils.isEmpty(post.getTitle()) ? View.GONE : View.VISIBLE);
        // Delete controls are always hidden on this screen.
        findViewById(R.id.deletepost).setVisibility(View.GONE);
        findViewById(R.id.delete).setVisibility(View.GONE);

        // "text" hides the media block, and "video" shows the play overlay and loads the thumbnail
        // into img_cover. Any other type is treated as an image and loaded into eventimg. eventimg
        // is shown only when the width is positive, so an image with no recorded width is loaded
        // but stays hidden.
        boolean text = post.getType().equals("text");
        boolean video = post.getType().equals("video");
        findViewById(R.id.image_or_video_view).setVisibility(text ? View.GONE : View.VISIBLE);
        findViewById(R.id.video_on).setVisibility(video ? View.VISIBLE : View.GONE);
        findViewById(R.id.eventimg).setVisibility(!text && !video && post.getWidth() > 0 ? View.VISIBLE : View.GONE);
        if (!text) {
            Glide.with(this).load(post.getThumbnail()).placeholder(R.drawable.post_place).error(R.drawable.post_place)
                    .into((ImageView) findViewById(video ? R.id.img_cover : R.id.eventimg));
        }

        likeIcon.setLiked(post.isLike());
        ((TextView) findViewById(R.id.liketext)).setTextColor(getResources().getColor(post.isLike() ? R.color.colorPrimary : R.color.greyTextColor));
        ((TextView) findViewById(R.id.likecount)).setText(post.getLikesCount() > 3 ? "+" + (post.getLikesCount() - 3) : (post.getLikesCount() > 0 ? "" : "0"));
        Model[] likes = post.getLikesArray();
        int[] likers = {R.id.flike, R.id.slike, R.id.tlike};
        // Slot i is shown only when the likes array has more than i entries. For example, two
        // likes fill flike and slike and hide tlike.
        for (int i = 0; i < likers.length; i++) {
            CircleImageView liker = (CircleImageView) findViewById(likers[i]);
            liker.setVisibility(i < likes.length ? View.VISIBLE : View.GONE);
            if (i < likes.length) {
                Glide.with(this).load(new Model(likes[i].getUserId()).getImagePath()).error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder).dontAnimate().into(liker);
            }
        }
        ((TextView) findViewById(R.id.commentscount)).setText(post.getCommentCount() == 1 ? "1 Comment"
                : (post.getCommentCount() > 1 ? post.getCommentCount() + " Comments" : "0 Comment"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bactto:
                // When a TYPE extra is present, HomeActivity is started before finishing, so the
                // user lands on the home screen rather than on whatever was behind.
                if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
                    startActivity(new Intent(this, HomeActivity.class));
                }
                finish();
                this.overridePendingTransition(0, R.anim.exit_to_right);
                break;
            case R.id.userprofile:
                Model user = new Model(post.getUserId());
                // The team shown is C.SELECTED_TEAM when the author's id equals C.USER_ID;
                // otherwise it is looked up in C.USER_WITH_TEAM by the author's id.
                new UserProfile(this, user.getFirstName() + " " + user.getLastName(), user.getImagePath(), user.getMobileNumber(),
                        user.getId().equals(C.USER_ID) ? C.SELECTED_TEAM : C.USER_WITH_TEAM.get(user.getId()), user.getId()).show();
                break;
            case R.id.likesection:
            case R.id.likesrc:
                doLike();
                break;
            case R.id.likeclick:
                // The likers list opens only when there is at least one like.
                if (post.getLikesCount() > 0) {
                    startActivity(new Intent(this, LikesActivity.class).putExtra(ConstantValues.POST_ID, postId));
                }
                break;
            case R.id.commentscount:
                // With no comments the tap on the count does nothing. Otherwise the missing break
                // falls through, and the count acts exactly like the comments button.
                if (post.getCommentCount() == 0)
                    break;
            case R.id.comments:
                startActivityForResult(new Intent(this, CommentsActivity.class)
                        .putExtra(ConstantValues.POST_ID, postId)
                        .putExtra(ConstantValues.USER_ID, new Model(post.getUserId()).getId())
                        .putExtra(ConstantValues.APP_ID, new Model(post.getAppId()).getId())
                        .putExtra(ConstantValues.IS_EMPTY, post.getCommentCount() == 0), ConstantValues.SUCCESS);
                break;
            case R.id.eventimg:
                // The stored height and width go along so that ImageZoomActivity can size its view
                // to the image's aspect ratio.
                startActivity(new Intent(this, ImageZoomActivity.class).putExtra(ConstantValues.PATH, post.getThumbnail())
                        .putExtra(ConstantValues.HEIGHT, post.getHeight()).putExtra(ConstantValues.WIDTH, post.getWidth()));
                break;
        }
    }

    /**
     * Checks run in order: the network first, then both like privileges, then whether the post is
     * already liked in the server data or on the button. An already liked post makes the tap do
     * nothing, so this path only ever adds a like.
     */
    private void doLike() {
        if (!C.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else if (!AppPrivilege.isLikeAllowPrivilege() || !AppPrivilege.isLikeShowPrivilege()) {
            C.getPermissionTitle(this);
        } else if (!post.isLike() && !likeIcon.isLiked()) {
            // The button and label change before the request is sent. If the request returns FAIL,
            // they stay liked, and further taps do nothing until a later refetch. Any other code
            // refetches the post.
            likeIcon.setAnim();
            likeIcon.setLiked(true);
            ((TextView) findViewById(R.id.liketext)).setTextColor(getResources().getColor(R.color.colorPrimary));
            HandleRequest.makeLikeRequest(C.APP_ID, postId, new HandleResponse() {
                @Override
                public void callBackResponse(int code, String response) {
                    if (code != ConstantValues.FAIL) {
                        makePostRequest(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be SUCCESS; any other result from the comments screen leaves the shown
        // post as it is.
        if (requestCode == ConstantValues.SUCCESS && resultCode == ConstantValues.SUCCESS) {
            makePostRequest(false);
        }
    }
}
