/*
 * Shows the comments of one newsfeed post, fetched page by page over HTTP and kept live through a
 * socket listener. onCreate either requests the first page (setComments, then onResponse builds
 * the adapter, scrolls and attaches the socket) or, when the intent marks the post as empty,
 * builds the adapter and attaches the socket at once. Scrolling to the end of the list asks for
 * the next page, and pushed "comment:insert" events put new rows at index 0. The list lists is
 * read directly by the adapter, and a successful send sets isEdit so the comment count is returned
 * when the screen closes.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * screen for comments for each post in newsfeed.
 */
public class CommentsActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONArray>, Response.ErrorListener {

    private RecyclerView commentList;
    private CommentAdapter adapter;
    private ProgressDialog pd;
    private EditText comment;
    private String postId;
    private int selectedPosition;
    private LinearLayoutManager mLayoutManager;
    /**
     * Refreshed from the layout manager on every scroll event and only read inside the same event.
     */
    private int visibleItemCount, pastVisiblesItems, totalItemCount;
    /**
     * isPagination is true while a page request is pending, and also after an empty page, which
     * stops further paging; isEdit becomes true once a comment is posted successfully.
     */
    private boolean isPagination, isEdit;
    private Socket mSocket;
    /**
     * Same list instance the adapter reads, so rows added here show after a notify; socket rows go
     * in at index 0, which the reversed layout draws at the bottom.
     */
    private List<Items> lists = new ArrayList<>();
    /**
     * Zero-based page index sent in the comments URL together with PAGE_SIZE.
     */
    private int pageNumber = 0;
    /**
     * isfirstLoad lets onStart skip its first call, because onCreate has already bound the
     * listener; onFirstLoad turns true once paging starts, and from then on onResponse only
     * refreshes the existing adapter.
     */
    private boolean isfirstLoad = true,onFirstLoad=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_comments);
        commentList = (RecyclerView) findViewById(R.id.commentlist);
        comment = (EditText) findViewById(R.id.comment);
        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(C.getBlackToBlackFont(this));
        ((TextView) findViewById(R.id.firsttext)).setTypeface(C.getRobotoLightFont(this));

        title.setText(C.getFixedText("Comments"));
        postId = getIntent().getStringExtra(ConstantValues.POST_ID);
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);

        // The same IS_EMPTY extra decides both whether the placeholder view shows and whether a
        // fetch is made.
        findViewById(R.id.no_comment_view).setVisibility(getIntent().getBooleanExtra(ConstantValues.IS_EMPTY, false)?View.VISIBLE:View.GONE);
        if (!getIntent().getBooleanExtra(ConstantValues.IS_EMPTY, false)){
            setComments(postId);
        }else {
            // The adapter must exist before socket rows can arrive, because adding a socket row
            // calls adapter.notifyDataSetChanged.
            setCommentAdapter();
            socketOn();
        }

        // Gets "YES" from the service through callBackDialog, which then reattaches the socket
        // listener.
        BService.bindServerListener(callBackDialog);


        makePagination();
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bactto:
                // A result with the current row count is set only after a comment was posted here;
                // otherwise the caller gets the default result.
                if (isEdit) {
                    setResult(ConstantValues.SUCCESS, new Intent().putExtra(ConstantValues.SIZE, lists.size()));
                }
                finish();
                overridePendingTransition(0, R.anim.bottom_down);
                break;
            case R.id.send:
                if (AppPrivilege.isCommentAllowPrivilege()) {
                    if (!TextUtils.isEmpty(comment.getText().toString()))
                        postCommentRequest(postId, comment.getText().toString());
                    else
                        Toast.makeText(CommentsActivity.this, "Please enter something...", Toast.LENGTH_LONG).show();
                } else {
                    // Sending without the comment privilege only shows the permission message;
                    // nothing is posted.
                    C.getPermissionTitle(this);
                }
                break;
        }
    }

    /**
     * loads the next page of comments when the list is scrolled to its end.
     */
    private void makePagination() {
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // Example with a page size of 10: after page 0 returns 10 rows and the end is
                // visible, 10 >= (0+1)*10 holds, so pageNumber becomes 10/10 = 1 and page 1 is
                // requested; a short page such as 7 rows fails the test and stops paging.
                visibleItemCount = mLayoutManager.getChildCount();
                //get total item from layout manager
                totalItemCount = mLayoutManager.getItemCount();
                //at the bottom find first pos visible pos
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Blocks a second request while one is pending, since this fires on every scroll
                // step at the end.
                if (!isPagination) {
                    //no page request is in progress
                    if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        //reached end current visible item count + current first visible item
                        if (totalItemCount >= ((pageNumber + 1) * ConstantValues.PAGE_SIZE)) {
                            isPagination = true;
                            Log.e("totalItemCount", totalItemCount + "");
                            Log.v("...", "Last Item Wow !");
                            // Makes onResponse append to the existing adapter instead of building
                            // a new one and attaching the socket again.
                            onFirstLoad = true;
                            //Do pagination.. i.e. fetch new data
                            pageNumber = totalItemCount / ConstantValues.PAGE_SIZE;
                            setComments(postId);
                        }
                    }

                }
            }
        });
    }

    private void setCommentAdapter() {
        adapter = new CommentAdapter(lists);

        commentList.setItemAnimator(new DefaultItemAnimator());
        // reverseLayout is true, so position 0 is laid out at the bottom and later positions stack
        // upward.
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setStackFromEnd(true);
        commentList.setLayoutManager(mLayoutManager);
        commentList.setAdapter(adapter);
        // Overscroll is only attached if rows exist when the adapter is built; an initially empty
        // post never gets it.
        if (adapter.getItemCount()>0)
            OverScrollDecoratorHelper.setUpOverScroll(commentList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void scrollToBottom(){
        // With the reversed layout, position 0 is the bottom row.
        commentList.scrollToPosition(0);
    }

    private void setComments(String postId) {
        pd = C.getProgressDialog(this);
        // pageNumber and PAGE_SIZE go into the URL; success and failure both come back to this
        // activity's onResponse and onErrorResponse.
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.ALL_COMMENTS_API, postId, C.APP_ID,pageNumber,ConstantValues.PAGE_SIZE), this, this);
    }

    private void postCommentRequest(String postId, String msg) {

        pd = C.getProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RequestParams.MESSAGE, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success goes to the response field below, while errors share onErrorResponse with page
        // loads.
        Net.makeRequest(C.BASE_URL + String.format(ApiName.ADD_COMMENT_API, postId, C.APP_ID), jsonObject.toString(), response, this);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // pd holds whichever dialog the latest request opened, so both request kinds close it
        // here.
        pd.dismiss();
        if (isPagination)
            pageNumber--; // the page failed: ask for it again on the next scroll
        isPagination = false;
        C.getResponseError(error, this);
    }

    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        // The status code is read from a static on CustomJsonArrayRequest rather than from this
        // response.
        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model model = new Model(response.toString());
            Model[] post = model.getArray(response.toString());
            // An empty page leaves isPagination true, so the scroll listener never asks again; a
            // non-empty page reopens paging.
            isPagination = post.length > 0 ? false : true;
            for (Model pos : post) {
                addCommentsInListView(pos,ConstantValues.COMMENTS);
            }
            // First load builds the adapter, scrolls and starts socket updates; later pages only
            // refresh, and only when rows exist.
            if (!onFirstLoad) {
                setCommentAdapter();
                scrollToBottom();
                socketOn();
            }else if (adapter.getItemCount()>0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void addCommentsInListView(Model model,String type){
        // The user field of a comment is itself parsed as a Model to get the name, image, id and
        // mobile number.
        Model userModel = new Model(model.getUserId());

        // Socket rows go to the front and refresh right away; page rows are appended and refreshed
        // once by onResponse after the loop.
        if (type.equals(ConstantValues.SOCKET_COMMENT_UPDATE)){
            lists.add(0, new Items(model.getId(), userModel.getFirstName() + " " + userModel.getLastName(), model.getMessage(), userModel.getId(), userModel.getImagePath(),
                    userModel.getMobileNumber(), model.getCreatedOn()));
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }else {
            lists.add(new Items(model.getId(), userModel.getFirstName() + " " + userModel.getLastName(), model.getMessage(), userModel.getId(), userModel.getImagePath(),
                    userModel.getMobileNumber(), model.getCreatedOn()));
        }
    }


    /**
     * comment response
     */
    private Emitter.Listener commentResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks arrive off the main thread, and this code touches views and the
            // adapter, so it runs on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("comment_socket_success",args[0].toString());
                    Model model = new Model(args[0].toString());
                    // Events for other posts are ignored; a match also hides the empty view, since
                    // the list now has a row.
                    if (model.getPostId().equals(postId)) {
                        findViewById(R.id.no_comment_view).setVisibility(View.GONE);
                        addCommentsInListView(model,ConstantValues.SOCKET_COMMENT_UPDATE);
                    }

                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Same result as the back button in onClick, so the caller gets the count either way.
        if (isEdit)
            setResult(ConstantValues.SUCCESS, new Intent().putExtra(ConstantValues.SIZE, lists.size()));
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.bottom_down);
    }


    private void socketOn() {
        // Uses the socket held by BService; when it is null no listener is attached at all.
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            if (!mSocket.connected()) {
                C.startSocket();
                // C.startSocket may replace the socket object, so it is read again before the
                // listener is added.
                mSocket = BService.mServerSocket; // the socket that replaced the one that was down
            }
            // Paired with socketOff in onStop, which removes this same listener instance.
            mSocket.on("comment:insert", commentResponse);
        }
    }

    private void socketOff() {
        if (mSocket != null) {
            mSocket.off("comment:insert", commentResponse);
        }
    }


    private Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            pd.dismiss();
            if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                // Marks that the caller must get an updated count when the screen closes.
                isEdit = true;
                // Only the input is cleared; this handler adds no row, and rows for new comments
                // come only from the comment:insert listener.
                comment.setText("");
            }
        }
    };


    /**
     * data of a single comment row.
     */
    private class Items {

        public String id;
        public String name;
        public String message;
        public String userImage;
        public String time;
        public String userId;
        public String userMobile;

        /**
         * Parameter order differs from field order: userId comes before userImage, and mobile is
         * stored as userMobile.
         */
        public Items(String id, String name, String message, String userId, String userImage, String mobile, String time) {
            this.id = id;
            this.name = name;
            this.message = message;
            this.userImage = userImage;
            this.time = time;
            this.userId = userId;
            this.userMobile = mobile;

        }

    }

    /**
     * viewholder class for comment rows
     *
     * @see calritra.acumeet.com.weddingdemo.Activity.CommentsActivity.CommentAdapter
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView userName, date;
        CircleImageView userImage;

        TextView message;
        View hideLastPost;

        public MyViewHolder(View view) {
            super(view);
            userName = (TextView) view.findViewById(R.id.user_name);
            date = (TextView) view.findViewById(R.id.date);
            message = (TextView) view.findViewById(R.id.message);
            userImage = (CircleImageView) view.findViewById(R.id.userimage);
            // Only the row at position 0 shows this view, as set in onBindViewHolder.
            hideLastPost=view.findViewById(R.id.hideforshow);
        }
    }

    /**
     * adapter for custom_comments rows
     *
     * @see calritra.acumeet.com.weddingdemo.Activity.CommentsActivity.MyViewHolder
     */
    private class CommentAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Holds the activity's lists itself, so changes to lists are seen here after a notify.
         */
        private List<Items> source;

        public CommentAdapter(List<Items> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_comments, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Items items = source.get(position);
            holder.userName.setTypeface(C.getRobotoRegularFont(CommentsActivity.this));
            holder.message.setTypeface(C.getRobotoRegularFont(CommentsActivity.this));
            holder.date.setTypeface(C.getRobotoRegularFont(CommentsActivity.this));

            // Emoji aliases in the stored message are turned into Unicode characters before
            // display.
            holder.message.setText(EmojiParser.parseToUnicode(items.message));
            holder.userName.setText(C.toTitleCase(items.name));
            holder.date.setText(C.setTimeFormat(items.time));

            // Position 0 is the newest, bottom row, so only that row shows hideforshow; the else
            // branch resets recycled holders.
            if (position==0){
                holder.hideLastPost.setVisibility(View.VISIBLE);
            }else {
                holder.hideLastPost.setVisibility(View.GONE);
            }

            // An empty image path skips Glide; otherwise the placeholder shows while loading and
            // on a load error.
            if (!TextUtils.isEmpty(items.userImage)) {
                Glide.with(CommentsActivity.this).load(items.userImage)
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .dontAnimate().into(holder.userImage);
            } else {
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }

            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For the signed-in user the selected team is shown; for anyone else the team
                    // is looked up by user id in C.USER_WITH_TEAM.
                    UserProfile profile = new UserProfile(CommentsActivity.this, items.name, items.userImage, items.userMobile,
                            C.USER_ID.equals(items.userId) ? C.SELECTED_TEAM : C.USER_WITH_TEAM.get(items.userId), items.userId);
                    profile.show();
                }
            });

            // The name opens the same profile dialog as the picture.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfile profile = new UserProfile(CommentsActivity.this, items.name, items.userImage, items.userMobile,
                            C.USER_ID.equals(items.userId) ? C.SELECTED_TEAM : C.USER_WITH_TEAM.get(items.userId), items.userId);
                    profile.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return source.size();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // back from the background: listen again to what onStop turned off
        if (!isfirstLoad) {
            BService.bindServerListener(callBackDialog);
            // A null adapter means the first page has not arrived yet, and onResponse will attach
            // the socket when it does.
            if (adapter != null)
                socketOn();
        }
        isfirstLoad = false;
    }

    private CallBackDialog callBackDialog = new CallBackDialog() {
        @Override
        public void callBack(String data) {
            // Any string other than "YES" is ignored.
            if (data.equals("YES")) {
                if (adapter != null)
                    socketOn();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the socket listener and clears the service callback so no updates reach this
        // stopped screen; onStart adds both back.
        socketOff();
        BService.bindServerListener(null);
    }
}
