/*
 * Shows a paged feed of posts loaded over HTTP with Volley and keeps it current with socket.io
 * events; it also plays inline video through state kept in VideoConstant and shows a live-stream
 * banner. After onCreateView wires the views, initHome either loads the wall directly or first
 * loads the current user, whose listener then loads the wall. The JSONArray onResponse feeds every
 * post through addItems into the shared `lists`; on the first load it also builds the adapter,
 * starts the feedback and live-stream requests and subscribes to socket events. WedingAdapter
 * binds rows from `lists` and requests the next page when the last row is bound, while the socket
 * listeners insert, replace or remove rows through the same addItems. The flags isReferesh,
 * isPagination, onFirstLoad, pageNumber and needSocketOff, along with the single `pd` dialog slot,
 * coordinate these overlapping requests and the lifecycle callbacks.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melnykov.fab.FloatingActionButton;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Activity.CommentsActivity;
import calritra.acumeet.com.weddingdemo.Activity.CreatePostActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.LikesActivity;
import calritra.acumeet.com.weddingdemo.Activity.RTMPurlPlayActivity;
import calritra.acumeet.com.weddingdemo.Activity.RatingActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.DisableRecyclerView;
import calritra.acumeet.com.weddingdemo.Constant.VideoConstant;
import calritra.acumeet.com.weddingdemo.Dialog.ChooserDialog;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Interface.BackPressed;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Interface.HandleResponse;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.Model.VideoModel;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.like.LikeButton;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;
import calritra.acumeet.com.weddingdemo.network.VolleyErrors;
import calritra.acumeet.com.weddingdemo.videomanage.controller.VideoControllerView;
import calritra.acumeet.com.weddingdemo.videomanage.meta.CurrentItemMetaData;

/**
 * The fragment is itself the listener for several things. It handles clicks for play areas,
 * scroll-to-top, retry and watch-now; it receives wall-post pages as a JSONArray; it is the error
 * listener for most requests here; and it handles back presses so fullscreen video can be left
 * before the exit prompt appears.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONArray>,
        Response.ErrorListener, Animation.AnimationListener, BackPressed {

    /**
     * The feed list. The floating action button attaches to it, and makePagination adds its scroll
     * listener to it.
     */
    private DisableRecyclerView postList;
    private View failedConnectionView;

    private TextView title;

    /**
     * Backing rows for the feed. WedingAdapter keeps this same reference, so any change here
     * appears on screen once the matching notify call runs. isValidAdd and setPagination also read
     * its size and contents.
     */
    private ArrayList<Items> lists = new ArrayList<>();
    private WedingAdapter adapter;

    /**
     * The one progress-dialog slot. Each request that shows a dialog stores it here, and the
     * response or error handlers dismiss whatever dialog the field holds at that moment.
     */
    private ProgressDialog pd;

    private ShimmerRecyclerView post_skeleton;

    private Socket mSocket;
    private SwipeRefreshLayout pullRefreshLayout;

    /**
     * Zero-based page index sent to the wall endpoint. It is reset to 0 on create and on
     * pull-to-refresh. setPagination sets it to lists.size() / PAGE_SIZE; with a page size of 10
     * and 20 rows loaded, the next request asks for page 2.
     */
    private int pageNumber = 0;

    /**
     * isPagination blocks new page requests while one is in flight, and also after a page comes
     * back empty. isReferesh makes the next wall response replace the list instead of appending to
     * it. onFirstLoad, once paging has started, keeps onResponse from repeating its first-load
     * setup.
     */
    private boolean isPagination, onFirstLoad = false, isReferesh;

    private LinearSmoothScroller smoothScroller;
    private LinearLayoutManager mLayoutManager;
    /**
     * Cleared just before this fragment starts CreatePostActivity or CommentsActivity, so the
     * onStop that follows keeps the socket listeners. onStop sets it back to true afterwards.
     */
    private boolean needSocketOff = true;
    /**
     * Holds the post id between a tap on a row's delete icon and the chooser callback, which reads
     * it to show the confirmation dialog.
     */
    private String selectedPostId = "";

    private SpinKitView loadingViewRef;
    private View homeView;
    private View homeHeader;
    /**
     * False while video is fullscreen. A back press then restores the portrait layout instead of
     * asking to exit.
     */
    private boolean isExitApp = true;

    /**
     * Registered with BService.bindServerListener in onCreateView and removed in onStop. A "YES"
     * callback subscribes to the socket events again through socketOn.
     */
    private CallBackDialog callBackDialog = new CallBackDialog() {
        @Override
        public void callBack(String type) {
            if (type.equals("YES")) {
                socketOn();
            }
        }
    };

    private FloatingActionButton addpostView;
    private AdView mAdView;

    private RelativeLayout liveStream;
    private TextView liveUserName;
    private LinearLayout newPost;
    private MyReceivers myReceiver;

    public HomeFragment() {
    }

    /**
     * Besides keeping the two header views in fields, it packs them into the fragment arguments.
     * onCreateView reads them back through C.getArgumentView at indexes 0 and 1 whenever the
     * fields are null, as they are when the no-argument constructor was used.
     */
    public HomeFragment(TextView title, View homeHeader) {
        this.title = title;
        this.homeHeader = homeHeader;
        setArguments(C.getViewArguments(title, homeHeader));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crashlytics is started through Fabric before anything else, so that later failures in
        // view setup are covered.
        Fabric.with(getActivity(), new Crashlytics());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, container, false);
        this.homeView = view;
        postList = (DisableRecyclerView) view.findViewById(R.id.weddinglist);
        failedConnectionView = view.findViewById(R.id.failed_connection);
        post_skeleton = (ShimmerRecyclerView) view.findViewById(R.id.posts_skeleton);
        pullRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mAdView = (AdView) view.findViewById(R.id.ad_view);

        newPost = (LinearLayout) view.findViewById(R.id.new_post_totop);
        addpostView = (FloatingActionButton) view.findViewById(R.id.fab);
        liveStream = (RelativeLayout) view.findViewById(R.id.liveuser);

        // Attaches the add-post button to the feed so that the button responds to the list's
        // scrolling.
        addpostView.attachToRecyclerView(postList);
        liveUserName = (TextView) view.findViewById(R.id.username);

        ((TextView) view.findViewById(R.id.connection_error_text)).setTypeface(C.getRobotoRegularFont
                (getActivity()));
        ((TextView) view.findViewById(R.id.networktext)).setTypeface(C.getRobotoLightFont
                (getActivity()));

        ((TextView) view.findViewById(R.id.ct)).setTypeface(C.getRobotoMediumFont
                (getActivity()));
        ((TextView) view.findViewById(R.id.username)).setTypeface(C.getRobotoRegularFont
                (getActivity()));
        ((TextView) view.findViewById(R.id.started)).setTypeface(C.getRobotoRegularFont
                (getActivity()));
        ((TextView) view.findViewById(R.id.watchnow)).setTypeface(C.getRobotoBoldFont
                (getActivity()));

        C.loadAnimationForShagun();

        C.getAppID();

        // Binds the server callback for as long as this view is alive. onStop passes null, and
        // only onCreateView binds it again.
        BService.bindServerListener(callBackDialog);
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the create-post privilege, the user is sent to C.getPermissionTitle.
                // With it, needSocketOff is cleared first so that the onStop caused by the new
                // activity leaves the socket subscriptions in place.
                if (AppPrivilege.isCreatePostPrivilege()) {
                    needSocketOff = false;
                    startActivity(new Intent(getActivity(), CreatePostActivity.class));
                } else {
                    C.getPermissionTitle(getActivity());
                }
            }
        });
        // The title is null when the fragment came from the no-argument constructor, so both views
        // are recovered from the arguments.
        if (title == null) {
            title = (TextView) C.getArgumentView(this, 0);
            homeHeader = C.getArgumentView(this, 1);
        }
        title.setText(ConstantValues.NEWSFEED);

        // The fragment instance and its `lists` outlive the view, so a recreated view starts over
        // from page 0 with an empty list. Resetting onFirstLoad lets onResponse run its first-load
        // setup again.
        if (lists.size() > 0) {
            lists.clear();
        }
        pageNumber = 0;
        onFirstLoad = false;

        initHome();

        pullRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);

        view.findViewById(R.id.new_post_totop).setOnClickListener(this);
        view.findViewById(R.id.scrolltop).setOnClickListener(this);
        view.findViewById(R.id.retry).setOnClickListener(this);
        view.findViewById(R.id.watchnow).setOnClickListener(this);
        pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The guard ignores a pull while a replace-style load is already pending.
                // isReferesh makes onResponse clear the old rows. A failure resets the flag in
                // onErrorResponse, so pulling again works. Feedback and live status are refreshed
                // together with the posts.
                if (!isReferesh) {
                    isReferesh = true;
                    pageNumber = 0;

                    makeFeedBackStatusRequest();
                    makeIsLiveRequest();
                    makeWallPostRequest();
                }
            }
        });

        // Listens for screen on, screen off and unlock. MyReceivers only acts on screen off, by
        // pausing video. The receiver is unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        myReceiver = new MyReceivers();
        getActivity().registerReceiver(myReceiver, filter);

        // SNAP_TO_START lines the target row up with the top of the list, so scrolling to position
        // 0 shows the newest post fully. Both scroll-to-top buttons in onClick use this scroller.
        smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        startLiveButtonanimation();
        return view;
    }

    /**
     * With no network, only the failed-connection view is shown, and its retry button calls this
     * method again. With network and the show-posts privilege, the wall is loaded directly when
     * C.USER_ID is set; otherwise the user is loaded first and its `me` listener then loads the
     * wall. In both paths isReferesh is true before the wall request, so stale rows are cleared
     * when it answers.
     */
    private void initHome() {
        post_skeleton.hideShimmerAdapter();
        if (C.isNetworkAvailable(getActivity())) {
            failedConnectionView.setVisibility(View.GONE);

            if (AppPrivilege.isPostShowPrivilege()) {

                if (!TextUtils.isEmpty(C.USER_ID)) {
                    isReferesh = true;
                    pd = C.getProgressDialog(getActivity());
                    // Nulling the adapter, together with onFirstLoad being false, sends the coming
                    // wall response down the first-load branch. That branch builds a fresh adapter
                    // and subscribes to the sockets.
                    adapter = null;
                    makeWallPostRequest();
                } else {
                    makeUserRequest();
                }
                C.loadAnimationForShagun();

                // Despite its name, this installs the scroll listener that moves or stops the
                // floating video player; page requests are started by setPagination.
                makePagination();
            } else {
                C.getPermissionTitle(getActivity());
            }
        } else {
            failedConnectionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blink animation on the watch-now button inside the live-stream banner.
     */
    private void startLiveButtonanimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        homeView.findViewById(R.id.watchnow).startAnimation(animation);
    }

    /**
     * The boolean argument is not read. In normal mode a confirmation dialog finishes the host
     * activity. In fullscreen mode the back press only undoes what toggleFullScreen did on entry:
     * it shows the header and the add button again and asks for portrait.
     */
    @Override
    public void onBackPressed(boolean type) {
        if (isExitApp) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exit")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            isExitApp = true;
            homeHeader.setVisibility(View.VISIBLE);
            addpostView.setVisibility(View.VISIBLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * setFlags replaces any flags the intent already had with FLAG_ACTIVITY_NO_ANIMATION alone, so
     * the window transition is suppressed.
     */
    private void startActivityNoAnimation(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the new view, the progress runnable and the control listener to VideoConstant.
        // clickPlayArea passes the same three values again before each playback.
        VideoConstant.setViewCreated(view, getActivity(), mProgressRunnable, mPlayerControlListener);
    }

    /**
     * Every player call below goes through this check, because the shared player view or its media
     * player may not exist yet, or may have been released.
     */
    private boolean isMediaPlayerValid() {
        return null != VideoConstant.mVideoPlayerView
                && null != VideoConstant.mVideoPlayerView.getMediaPlayer();
    }

    /**
     * Connects the video controller to the media player held in VideoConstant. When no player
     * exists, each query returns a neutral value (0 or false) and each command does nothing.
     */
    private VideoControllerView.MediaPlayerControlListener mPlayerControlListener
            = new VideoControllerView.MediaPlayerControlListener() {
        @Override
        public void start() {
            if (isMediaPlayerValid()) {
                VideoConstant.mVideoPlayerView.getMediaPlayer().start();
            }
        }

        @Override
        public void pause() {
            if (isMediaPlayerValid()) {
                VideoConstant.mVideoPlayerView.getMediaPlayer().pause();
            }
        }

        @Override
        public int getDuration() {
            int ret = 0;
            if (isMediaPlayerValid()) {
                // Exceptions from getDuration are swallowed, so this returns 0, and
                // mProgressRunnable takes 0 as the signal to stop rescheduling itself.
                try {
                    ret = VideoConstant.mVideoPlayerView.getMediaPlayer().getDuration();
                } catch (Exception ignored) {

                }
            }
            return ret;
        }

        @Override
        public int getCurrentPosition() {
            int ret = 0;
            if (isMediaPlayerValid()) {
                ret = VideoConstant.mVideoPlayerView.getMediaPlayer().getCurrentPosition();
            }
            return ret;
        }

        @Override
        public void seekTo(int pos) {
            if (isMediaPlayerValid()) {
                VideoConstant.mVideoPlayerView.getMediaPlayer().seekToPosition(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            boolean ret = false;
            if (isMediaPlayerValid()) {
                ret = VideoConstant.mVideoPlayerView.getMediaPlayer().isPlaying();
            }
            return ret;
        }

        @Override
        public int getBufferPercentage() {
            // Returns the buffer level kept in VideoConstant. Unlike the other methods it needs no
            // player check, because it reads no player.
            return VideoConstant.mCurrentBuffer;
        }

        @Override
        public boolean isFullScreen() {
            // This query has a side effect. Whenever the requested orientation is not landscape,
            // it shows the header and the add button again. onScrolled calls it on every scroll
            // event, so the portrait layout keeps being reapplied there.
            boolean result = false;
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                homeHeader.setVisibility(View.VISIBLE);
                addpostView.setVisibility(View.VISIBLE);
            }

            // Fullscreen is judged only by the requested orientation, either LANDSCAPE or
            // SENSOR_LANDSCAPE, not by the device's actual rotation.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                result = true;
            }
            return result;
        }

        @Override
        public void toggleFullScreen() {
            // Leaving fullscreen restores the header, the add button and portrait, and turns the
            // back key back into the exit prompt. Entering fullscreen hides both views, clears
            // isExitApp and asks for sensor landscape, with plain landscape as the fallback before
            // Gingerbread.
            if (isFullScreen()) {
                isExitApp = true;
                homeHeader.setVisibility(View.VISIBLE);
                addpostView.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                isExitApp = false;
                homeHeader.setVisibility(View.GONE);
                addpostView.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void exit() {
            // Only asks for portrait when fullscreen. The header and button become visible again
            // on the next isFullScreen call, which sees the portrait request.
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public boolean isComplete() {
            // Always reports playback as not complete.
            return false;
        }
    };

    /**
     * Updates the progress bar on a 0–1000 scale and reschedules itself every second. The position
     * is multiplied as a long so large millisecond values cannot overflow an int: 30000 ms into a
     * 120000 ms video gives 1000 * 30000 / 120000 = 250. The buffer percent is multiplied by 10 to
     * fit the same scale, so 40% gives 400. The loop stops when the duration is 0 or any call
     * throws.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {

            if (null != mPlayerControlListener) {
                if (VideoConstant.mCurrentVideoControllerView.isShowing()) {
                    VideoConstant.mVideoProgressBar.setVisibility(View.GONE);
                } else {
                    VideoConstant.mVideoProgressBar.setVisibility(View.GONE);
                }
                try {
                    int curPos = mPlayerControlListener.getCurrentPosition();
                    int duration = mPlayerControlListener.getDuration();
                    if (duration != 0) {
                        long pos = 1000L * curPos / duration;
                        int bufferPercent = mPlayerControlListener.getBufferPercentage() * 10;
                        VideoConstant.mVideoProgressBar.setProgress((int) pos);
                        VideoConstant.mVideoProgressBar.setSecondaryProgress(bufferPercent);
                        VideoConstant.mHandler.postDelayed(this, 1000);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and other configuration changes are handed to VideoConstant together with
        // the feed list, so the player can lay itself out again.
        VideoConstant.configChanged(newConfig, getActivity(), postList);
    }

    private void makePagination() {

        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Vertical scroll distance added up since the list was last idle. A downward drag of
            // 120 px and then 80 px gives 200, and mMoveDeltaY becomes -200.
            private int totalDy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events are ignored in fullscreen, so the floating player does not move
                // while it fills the screen.
                if (mPlayerControlListener.isFullScreen()) {
                    return;
                }
                // update y
                totalDy += dy;
                VideoConstant.mMoveDeltaY = -totalDy;

                Log.e("RecyclerViewFragment", "onScrolled scrollY:" + (-totalDy));

                // Moves the floating player container by the published delta, so it stays over its
                // row while the list scrolls.
                VideoConstant.startMoveFloatContainer(false);

                // Once the row that owns the active video leaves the visible range, playback is
                // stopped one time. Clearing mCanTriggerStop prevents repeated stops until
                // clickPlayArea sets the flag again. This uses mLayoutManager, which exists only
                // after setWeddingAdapter has run.
                if ((VideoConstant.mCurrentActiveVideoItem < mLayoutManager.findFirstVisibleItemPosition()
                        || VideoConstant.mCurrentActiveVideoItem > mLayoutManager.findLastVisibleItemPosition())
                        && VideoConstant.mCanTriggerStop) {
                    VideoConstant.mCanTriggerStop = false;
                    stopPlaybackImmediately();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerViewFragment", "onScrollStateChanged state:" + newState);
                // RecyclerView's idle state and AbsListView's SCROLL_STATE_IDLE are both 0, so the
                // comparison matches idle. At rest, the container's current translation becomes
                // the new base and the running delta starts from zero again.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    VideoConstant.mOriginalHeight = VideoConstant.mVideoFloatContainer.getTranslationY();
                    totalDy = 0;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Play-area clicks reach this method because the adapter registers the fragment as their
        // listener. Both scroll-to-top targets hide the new-post banner and smooth-scroll to row
        // 0. Retry runs initHome again. Watch-now needs the stream-watch privilege.
        switch (v.getId()) {
            case R.id.layout_play_area:
                clickPlayArea(v);
                break;
            case R.id.new_post_totop:
                newPost.setVisibility(View.GONE);
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
                break;
            case R.id.retry:
                initHome();
                break;
            case R.id.scrolltop:
                newPost.setVisibility(View.GONE);
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
                break;
            case R.id.watchnow:
                if (AppPrivilege.isWatchStreamPrevillage()) {
                    makeLiveWatchRequest();
                }
                break;
        }
    }

    /**
     * Shows the new-post banner for 8000 ms. onBindViewHolder hides it sooner if row 0 is bound
     * during that time. The Handler uses the calling thread's looper; the socket path calls this
     * inside runOnUiThread, so the timer runs on the main thread.
     */
    private void setNewPostButton() {
        newPost.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                newPost.setVisibility(View.GONE);
            }
        }, 8000);
    }

    /**
     * Clears the click-to-stop flag, makes the current play area clickable again, then hides the
     * floating container and stops any playback through the manager. It is called when the active
     * row scrolls out of view and from onStop.
     */
    public void stopPlaybackImmediately() {
        VideoConstant.mIsClickToStop = false;

        if (VideoConstant.mCurrentPlayArea != null) {
            VideoConstant.mCurrentPlayArea.setClickable(true);
        }
        if (VideoConstant.mVideoPlayerManager != null) {
            Log.e("RecyclerViewFragment", "check play stopPlaybackImmediately");
            VideoConstant.mVideoFloatContainer.setVisibility(View.INVISIBLE);
            VideoConstant.mVideoPlayerManager.stopAnyPlayback();
        }

    }

    /**
     * Starts inline playback for the tapped row. The VideoModel that onBindViewHolder stored in
     * the view's tag supplies the URL and the row position.
     */
    private void clickPlayArea(View root) {

        // Rebinds VideoConstant to this fragment's view before every play, in case it was set up
        // by another view in the meantime.
        VideoConstant.setViewCreated(homeView, getActivity(), mProgressRunnable, mPlayerControlListener);


        VideoConstant.mIsClickToStop = true;
        // The tapped area stops accepting taps while its video is active. When another row's area
        // was active, that area is made clickable and visible again, and the tapped one becomes
        // current.
        root.setClickable(false);
        if (VideoConstant.mCurrentPlayArea != null) {
            if (VideoConstant.mCurrentPlayArea != root) {
                VideoConstant.mCurrentPlayArea.setClickable(true);
                VideoConstant.mCurrentPlayArea.setVisibility(View.VISIBLE);
                VideoConstant.mCurrentPlayArea = root;
            } else if (VideoConstant.mVideoFloatContainer.getVisibility() == View.VISIBLE) {
                return;
            }
        } else {
            VideoConstant.mCurrentPlayArea = root;
        }
        // The row's own play area is hidden so the floating player container can show in its
        // place.
        root.setVisibility(View.INVISIBLE);

        if (null != VideoConstant.mCurrentVideoControllerView) {
            VideoConstant.mCurrentVideoControllerView.hide();
        }

        VideoConstant.mVideoFloatContainer.setVisibility(View.VISIBLE);
        VideoConstant.mVideoCoverMask.setVisibility(View.GONE);
        VideoConstant.mVideoPlayerBg.setVisibility(View.GONE);

        VideoModel model = ((VideoModel) root.getTag());


        // The position recorded here is what onScrolled compares with the visible range. Setting
        // mCanTriggerStop arms the one-time stop for when this row leaves the screen.
        VideoConstant.mCurrentActiveVideoItem = model.position;
        VideoConstant.mCanTriggerStop = true;

        VideoConstant.startMoveFloatContainer(true);

        // The loading spinner shows and the player view stays invisible while the new video loads.
        VideoConstant.mVideoLoadingView.setVisibility(View.VISIBLE);
        VideoConstant.mVideoPlayerView.setVisibility(View.INVISIBLE);


        VideoConstant.mVideoPlayerManager.playNewVideo(
                new CurrentItemMetaData(model.position,
                        root), VideoConstant.mVideoPlayerView, model.videoUrl
        );

    }

    /**
     * Deletion is a soft delete: a PUT that sets the post's status to INACTIVE, sent to the delete
     * endpoint formatted with the post id and C.APP_ID. A delete reply that reaches
     * onErrorResponse with status SUCCESS_DELETE is announced there as "Post deleted". An incoming
     * post:update carrying INACTIVE removes the row in addItems.
     */
    private void makeDeletePostRequest(String postId) {
        pd = C.getProgressDialog(getActivity());

        JSONObject object = new JSONObject();
        try {
            object.put(ConstantValues.STATUS, ConstantValues.INACTIVE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Net.makeRequest(Request.Method.PUT,
                C.BASE_URL + String.format(ApiName.DELETE_POST_API, postId, C.APP_ID),
                object.toString(),
                deletePostResponse, this);
    }

    /**
     * Asks for page pageNumber of size PAGE_SIZE, sorted by creation time with order "-1". The
     * screen width is sent as TW. Both the success and the error callback are this fragment.
     */
    private void makeWallPostRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put(RequestParams.SORT_BY, RequestParams.CREATED_ON);
        param.put(RequestParams.ORDER, "-1");
        param.put(RequestParams.TW, C.getScreenWidth(getActivity()) + "");

        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.ALL_POST_API,
                C.APP_ID, pageNumber, ConstantValues.PAGE_SIZE),
                param,
                this, this);
    }

    /**
     * Dismisses the dialog opened by makeLikeRequest and shows a toast only when the status code
     * is SUCCESS.
     */
    Response.Listener<JSONObject> likeResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS) {
                Toast.makeText(getActivity(), "like post", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sends a like for the given post and user through Net and shows a progress dialog first. The
     * adapter's like buttons use HandleRequest.makeLikeRequest instead.
     */
    private void makeLikeRequest(String userId, String postId) {
        pd = C.getProgressDialog(getActivity());
        Net.makeRequest(
                C.BASE_URL + String.format(ApiName.POST_LIKE_API, postId, userId), "", likeResponse, this);
    }

    /**
     * Dismisses the dialog opened by makeDeletePostRequest.
     */
    Response.Listener<JSONObject> deletePostResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_DELETE) {

            }
        }
    };

    /**
     * Fetches the current user for this app when C.USER_ID is empty. The `me` listener then starts
     * the wall load.
     */
    private void makeUserRequest() {
        pd = C.getProgressDialog(getActivity());
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID),
                new HashMap<>(), me, this);
    }

    /**
     * A successful reply is stored in AppStore under USER_INFO and passed to C.setData. Whatever
     * the status code, the wall is then loaded as a replace-style request with a new dialog. A
     * network error goes to onErrorResponse instead, and then no wall request follows.
     */
    Response.Listener<JSONObject> me = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                new AppStore(getActivity()).setData(ConstantValues.USER_INFO, response.toString());
                C.setData(getActivity(), response.toString());
            }

            isReferesh = true;
            pd = C.getProgressDialog(getActivity());
            makeWallPostRequest();
        }
    };

    /**
     * Builds the adapter over the shared `lists` and wraps it in alpha and then scale entry
     * animations. It also creates mLayoutManager, which onScrolled, onClick and addItems depend
     * on, so those paths only work after the first successful wall load.
     */
    private void setWeddingAdapter() {
        adapter = new WedingAdapter(lists, this);
        postList.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        postList.setLayoutManager(mLayoutManager);

        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        postList.setAdapter(new ScaleInAnimationAdapter(alphaInAnimationAdapter));
    }

    /**
     * Shared failure path for the wall, user, delete, like, ad-config and watch requests. It hides
     * the paging spinner and the dialog, and it clears isReferesh and isPagination, so the next
     * pull or the next bind of the last row can try again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingViewRef != null) {
            loadingViewRef.setVisibility(View.GONE);
        }
        if (pd != null) {
            pd.dismiss();
        }
        isReferesh = false;
        isPagination = false;
        post_skeleton.hideShimmerAdapter();
        pullRefreshLayout.setRefreshing(false);
        // When the status code recorded by CustomJsonRequest is SUCCESS_DELETE, the error is shown
        // as a successful deletion and the code is reset to 0, so a later error is not mistaken
        // for another delete. Any other error goes to C.getResponseError.
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_DELETE) {
            CustomJsonRequest.statusCode = 0;
            Toast.makeText(getActivity(), "Post deleted", Toast.LENGTH_LONG).show();
            Log.e("DELETE", "DELETE");
        } else {
            C.getResponseError(error, getActivity());
        }
    }

    /**
     * Handles one page of posts. A replace-style load first clears the old rows and notifies the
     * adapter, so recycled rows do not show removed items.
     */
    @Override
    public void onResponse(JSONArray response) {
        if (loadingViewRef != null) {
            loadingViewRef.setVisibility(View.GONE);
        }
        post_skeleton.hideShimmerAdapter();
        if (isReferesh) {
            isReferesh = false;
            pullRefreshLayout.setRefreshing(false);
            if (lists.size() > 0) {
                lists.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        Log.e(ConstantValues.WALL_RESPONSE, response.toString());
        // Rows are only added when the status code is SUCCESS_CODE. Otherwise isPagination keeps
        // the value setPagination gave it, so paging stays blocked until a later success or an
        // error.
        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model model = new Model(response.toString());
            Model[] models = model.getArray(response.toString());

            // An empty page stops further paging; any non-empty page allows it again. For example,
            // a page of 10 posts sets the flag false, and a later page of 0 posts sets it true.
            isPagination = models.length <= 0;

            // Each post goes through the append branch of addItems, which skips ids already in the
            // list and sends no notification of its own; the notify below covers the whole batch.
            for (Model model1 : models) {
                addItems(model1, ConstantValues.POST);
            }

            // Later loads, such as refreshes or pages after the first, only notify the adapter.
            // The first load after initHome, with a null adapter and onFirstLoad false, builds the
            // adapter, shows the list, starts the feedback and live-stream requests and subscribes
            // to the sockets.
            if (onFirstLoad || adapter != null) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                makeFeedBackStatusRequest();
                makeIsLiveRequest();
                setWeddingAdapter();
                postList.setVisibility(View.VISIBLE);
                socketOn();
            }
        }
        if (pd != null) {
            pd.dismiss();
        }

        // The ad configuration is requested after each wall response until addResponse sets
        // C.isDoingAddRequest. A failed ad request leaves that flag false, so the next page
        // retries it.
        if (!C.isDoingAddRequest) {
            makeAddRequest();
        }
    }


    /**
     * Opens RatingActivity when the reply's status is 0 and its count is at least 40; any other
     * status sets C.isFeedBackDone. This runs on the first load and on every refresh, so with
     * status 0 and count 40 or more the rating screen opens each time. Errors are shown as a short
     * toast.
     */
    private void makeFeedBackStatusRequest() {
        Net.makeRequest(C.BASE_URL + String.format(ApiName.FEED_BACK_STATUS_API, C.APP_ID),
                "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("FEED_BACK_RESPONSE", response.toString());
                        Model model = new Model(response.toString());
                        if (model.getStatusValue() == 0) {
                            if (model.getCount() >= 40) {
                                startActivity(new Intent(getActivity(), RatingActivity.class));
                            }
                        } else {
                            C.isFeedBackDone = true;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("FEED_BACK_ERROR", "FEED_BACK_ERROR");
                        Toast.makeText(getActivity(),
                                VolleyErrors.setError(error, getActivity()),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts a second thread from the AsyncTask's background step. That thread initializes Mobile
     * Ads and builds the ad request, then posts loadAd to the UI thread because the AdView may
     * only be touched there. It returns its own parameters unchanged.
     */
    class loadAddTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Initialize the Mobile Ads SDK.
                    MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdView.loadAd(adRequest);
                            // The ad is loaded before this check, and the view is hidden
                            // afterwards when C.isAddShow is false. The adMob socket listener can
                            // show it again later.
                            if (!C.isAddShow) {
                                mAdView.setVisibility(View.GONE);
                            }
                        }
                    });

                }

            };
            thread.start();

            return params;
        }
    }

    /**
     * Linear scan of the whole list by post id; returns true only when no row has the id. Both
     * insert paths use it, so a post that arrives by socket after paging has already loaded it is
     * not shown twice.
     */
    private boolean isValidAdd(Model receivedPost) {
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).postId.equals(receivedPost.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns one post Model into an Items row. The poster and the app are read from nested objects
     * through new Model(...). The type picks one of three branches: prepend for a socket insert,
     * replace or remove for a socket update, and append for anything else, such as wall pages.
     */
    private void addItems(Model userPost, String type) {
        Model user = new Model(userPost.getUserId());
        Model app = new Model(userPost.getAppId());
        Items list = new Items(userPost.getId(),
                userPost.getType(),
                user.getFirstName() + " " + user.getLastName(),
                user.getImagePath(),
                user.getMobileNumber(),
                userPost.getImagePath(),
                userPost.getThumbnail(),
                userPost.getTitle(),
                app.getName(),
                userPost.getCreatedOn(),
                userPost.getCommentCount(),
                userPost.getLikesCount(),
                user.getId(),
                app.getId(),
                userPost.isLike(),
                userPost.getJsonObject().toString(),
                userPost.getHeight(),
                userPost.getWidth());

        if (!lists.contains(list)) {
            // A socket insert goes to the top, shows the new-post banner for 8 seconds and
            // announces one inserted row at 0, so the other rows keep their views. It relies on
            // adapter and mLayoutManager, which the socket listeners check for.
            if (type.equals(ConstantValues.Socket_CREATE)) {
                if (isValidAdd(userPost)) {
                    setNewPostButton();
                    lists.add(0, new Items(userPost.getId(),
                            userPost.getType(),
                            user.getFirstName() + " " + user.getLastName(),
                            user.getImagePath(),
                            user.getMobileNumber(),
                            userPost.getImagePath(),
                            userPost.getThumbnail(),
                            userPost.getTitle(),
                            app.getName(),
                            userPost.getCreatedOn(),
                            userPost.getCommentCount(),
                            userPost.getLikesCount(),
                            user.getId(),
                            app.getId(),
                            userPost.isLike(),
                            userPost.getJsonObject().toString(),
                            userPost.getHeight(),
                            userPost.getWidth()));
                    adapter.notifyItemInserted(0);
                }
            } else if (type.equals(ConstantValues.SOCKET_UPDATE)) {
                // Finds the row with the same post id. When no row matches, the update is dropped.
                for (int index = 0; index < lists.size(); index++) {
                    final Items items = lists.get(index);
                    if (items.postId.equals(userPost.getId())) {

                        // An update whose status is INACTIVE removes the row and refreshes the
                        // whole list.
                        if (userPost.getStatus().equals(ConstantValues.INACTIVE)) {
                            lists.remove(index);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        final int position = index;
                        // The row is replaced in place without any adapter notification. Only the
                        // like and comment views of an on-screen row are patched by hand below;
                        // everything else changes on the next bind.
                        lists.set(position, new Items(userPost.getId(),
                                userPost.getType(),
                                user.getFirstName() + " " + user.getLastName(),
                                user.getImagePath(),
                                user.getMobileNumber(),
                                userPost.getImagePath(),
                                userPost.getThumbnail(),
                                userPost.getTitle(),
                                app.getName(),
                                userPost.getCreatedOn(),
                                userPost.getCommentCount(),
                                userPost.getLikesCount(),
                                user.getId(),
                                app.getId(),
                                userPost.isLike(),
                                userPost.getJsonObject().toString(),
                                userPost.getHeight(),
                                userPost.getWidth()));
                        View view = mLayoutManager.findViewByPosition(position);
                        if (view != null) {
                            CircleImageView fLike = (CircleImageView) view.findViewById(R.id.flike);
                            CircleImageView sLike = (CircleImageView) view.findViewById(R.id.slike);
                            CircleImageView tLike = (CircleImageView) view.findViewById(R.id.tlike);
                            TextView likecount = (TextView) view.findViewById(R.id.likecount);

                            Model[] likes = userPost.getLikesArray();

                            // More than 3 likes shows the overflow count next to the three
                            // avatars, so 5 likes gives "+2". One to three likes shows an empty
                            // label because the avatars cover them. No likes shows "0".
                            if (userPost.getLikesCount() > 0) {
                                likecount.setText(userPost.getLikesCount() > 3 ? "+" +
                                        (userPost.getLikesCount() - 3) : "");
                            } else {
                                likecount.setText("0");
                            }


                            // Fills up to three avatar slots in order from the likes array and
                            // stops at the fourth entry. Slots beyond the array length keep
                            // whatever state they had.
                            for (int i = 0; i < likes.length; i++) {
                                Model data = likes[i];

                                Model userData = new Model(data.getUserId());
                                if (i == 0) {
                                    fLike.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(userData.getImagePath())
                                            .error(R.drawable.user_placeholder)
                                            .placeholder(R.drawable.user_placeholder)
                                            .dontAnimate()
                                            .override(15, 15)
                                            .into(fLike);
                                } else if (i == 1) {
                                    sLike.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(userData.getImagePath())
                                            .error(R.drawable.user_placeholder)
                                            .placeholder(R.drawable.user_placeholder)
                                            .dontAnimate()
                                            .override(15, 15)
                                            .into(sLike);
                                } else if (i == 2) {
                                    tLike.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(userData.getImagePath())
                                            .error(R.drawable.user_placeholder)
                                            .placeholder(R.drawable.user_placeholder)
                                            .dontAnimate()
                                            .override(15, 15)
                                            .into(tLike);
                                } else {
                                    break;
                                }
                            }

                            view.findViewById(R.id.likeclick).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads likeCount from whatever row sits at `position`
                                            // in the list when the tap happens, and opens the
                                            // likes screen only when it is above 0.
                                            if (lists.get(position).likeCount > 0) {
                                                startActivity(new Intent(getActivity(),
                                                        LikesActivity.class)
                                                        .putExtra(ConstantValues.POST_ID, items.postId));
                                                getActivity().overridePendingTransition(
                                                        R.anim.enter_from_right,
                                                        R.anim.exit_to_left);
                                            }
                                        }
                                    });

                            TextView commentCount = (TextView) view.findViewById(R.id.commentscount);
                            // Singular only for exactly 1: 1 gives "1 Comment", 4 gives "4
                            // Comments", and 0 gives "0 Comment".
                            commentCount.setText(lists.get(position).commentCount == 1 ?
                                    lists.get(position).commentCount + " Comment" : (lists.get(position).commentCount > 1 ?
                                    lists.get(position).commentCount + " Comments" : "0 Comment"));
                            view.findViewById(R.id.commentscount).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Keeps the socket subscriptions through the stop
                                            // caused by the comments screen. IS_EMPTY tells that
                                            // screen whether the post had no comments.
                                            needSocketOff = false;
                                            startActivityForResult(new Intent(getActivity(), CommentsActivity.class)
                                                            .putExtra(ConstantValues.POST_ID, items.postId)
                                                            .putExtra(ConstantValues.USER_ID, items.userId)
                                                            .putExtra(ConstantValues.APP_ID, items.appId)
                                                            .putExtra(ConstantValues.IS_EMPTY, lists.get(position).commentCount > 0 ?
                                                                    false : true)
                                                    , ConstantValues.SUCCESS);
                                            getActivity().overridePendingTransition(
                                                    R.anim.enter_from_right,
                                                    R.anim.exit_to_left);
                                        }
                                    });
                        }
                        return;
                    }
                }
            } else {
                // Wall pages are appended without a notification, and onResponse notifies once
                // after the loop.
                if (isValidAdd(userPost)) {
                    lists.add(new Items(userPost.getId(),
                            userPost.getType(),
                            user.getFirstName() + " " + user.getLastName(),
                            user.getImagePath(),
                            user.getMobileNumber(),
                            userPost.getImagePath(),
                            userPost.getThumbnail(),
                            userPost.getTitle(),
                            app.getName(),
                            userPost.getCreatedOn(),
                            userPost.getCommentCount(),
                            userPost.getLikesCount(),
                            user.getId(),
                            app.getId(),
                            userPost.isLike(),
                            userPost.getJsonObject().toString(),
                            userPost.getHeight(),
                            userPost.getWidth()));
                }
            }
        }
    }

    /**
     * Any reply marks the ad configuration as requested. Only SUCCESS_CODE reads the Android
     * enable-ads flag into C.isAddShow and starts loading the ad.
     */
    private Response.Listener<JSONObject> addResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            C.isDoingAddRequest = true;
            Log.e("audio", response.toString());
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                Model model = new Model(response.toString());
                C.isAddShow = new Model(model.getAndroid()).getEnableAds();

                new loadAddTask().execute();
            }
        }
    };

    private void makeAddRequest() {
        // The ad-config URL is formatted with C.APP_ID in both of its slots.
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.AUDIO_API, C.APP_ID, C.APP_ID),
                new HashMap<String, String>(), addResponse, this);
    }

    /**
     * The reply is applied through setStreamValues. Any error hides the live banner.
     */
    private void makeIsLiveRequest() {
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.STREAM_SOURCE_API, C.APP_ID),
                new HashMap<String, String>(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Model model = new Model(response.toString());
                        setStreamValues(model);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        liveStream.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * After the watch request is acknowledged, the playback URL is built and passed to
     * RTMPurlPlayActivity as the "url" extra.
     */
    private void makeLiveWatchRequest() {
        pd = C.getProgressDialog(getActivity());
        Net.makeRequestParams(Request.Method.POST,
                C.BASE_URL + String.format(ApiName.STREAM_WATCH_USERS, C.APP_ID),
                new HashMap<String, String>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Model model = new Model(response.toString());

                        // The fixed host literal inside getRMTPUrl() is replaced by itself plus
                        // ":" and getHostPort(), and then "/" and getStreamName() are appended. If
                        // that literal is not in the URL, no port is inserted but the stream name
                        // is still appended.
                        String urlString = model.getRMTPUrl().replace("wowza.com",
                                "wowza.com:" + model.getHostPort()) + "/" + model.getStreamName();
                        startActivity(new Intent(getActivity(), RTMPurlPlayActivity.class)
                                .putExtra("url", urlString));
                    }
                }, this);
    }


    /**
     * Status 1 shows the banner with the name of the user who started the stream, title-cased; any
     * other status hides it. It serves both the HTTP check and the two socket stream events.
     */
    private void setStreamValues(Model model) {
        if (model.getStatusValue() == 1) {
            liveStream.setVisibility(View.VISIBLE);
            Model user = new Model(model.getStartedBy());
            liveUserName.setText(C.toTitleCase(user.getFirstName() + " " + user.getLastName()));
        } else {
            liveStream.setVisibility(View.GONE);
        }
    }


    /**
     * Pixel width of the default display. onBindViewHolder calls it several times for each bound
     * row.
     */
    private int getScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Scales the image height so the image keeps its aspect ratio at screen width. The
     * multiplication happens before the integer division: 1080 * 600 / 800 = 810. A zero image
     * width returns 1500 to avoid dividing by zero.
     */
    private int getPostHeight(int screenWidth, int imageWidth, int imageHeight) {
        if (imageWidth == 0) {
            return 1500;
        }
        return (screenWidth * imageHeight / imageWidth);
    }

    /**
     * Reads the like data from the post's raw JSON kept in Items.info. Holders are recycled, so
     * all three avatars are hidden and the count is reset before the same rules as the
     * socket-update path are applied.
     */
    private void setLikes(String info, MyViewHolder holder) {
        Model data = new Model(info);
        holder.fLike.setVisibility(View.GONE);
        holder.sLike.setVisibility(View.GONE);
        holder.tLike.setVisibility(View.GONE);
        holder.likeCount.setText("0");

        Model[] likes = data.getLikesArray();
        if (data.getLikesCount() > 0) {
            holder.likeCount.setText(data.getLikesCount() > 3 ? "+" + (data.getLikesCount() - 3) : "");
        } else {
            holder.likeCount.setText("0");
        }

        for (int i = 0; i < likes.length; i++) {
            Model modeldata = likes[i];
            Model user = new Model(modeldata.getUserId());

            if (i == 0) {
                holder.fLike.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(user.getImagePath())
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .dontAnimate()
                        .override(15, 15)
                        .into(holder.fLike);
            } else if (i == 1) {
                holder.sLike.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(user.getImagePath())
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .dontAnimate()
                        .override(15, 15)
                        .into(holder.sLike);
            } else if (i == 2) {
                holder.tLike.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(user.getImagePath())
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .dontAnimate()
                        .override(15, 15)
                        .into(holder.tLike);
            } else {
                break;
            }


        }
    }

    /**
     * Binds `lists` rows into home_custom_layout views. The stored click listener is the fragment
     * itself, so taps on a play area end up in clickPlayArea.
     */
    private class WedingAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<Items> list;
        View.OnClickListener listener;

        public WedingAdapter(List<Items> list, View.OnClickListener listener) {
            this.list = list;
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_custom_layout, parent, false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // The new-post banner is hidden as soon as row 0 is bound while it is visible, because
            // the newest post is then on screen.
            if(newPost.getVisibility()==View.VISIBLE
                    && position==0) {
                newPost.setVisibility(View.GONE);
            }
            holder.userName.setTypeface(C.getRobotoRegularFont(getActivity()));
            final Items items = list.get(position);
            if (!TextUtils.isEmpty(items.userImage)) {
                Glide.with(getActivity()).load(items.userImage)
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .dontAnimate()
                        .into(holder.userImage);
            } else {
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }

            // The inline delete text always starts hidden. The delete icon is shown further down
            // only on the current user's own posts.
            holder.delete.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(items.title)) {
                holder.postDescription.setText(EmojiParser.parseToUnicode(items.title));
                holder.postDescription.setVisibility(View.VISIBLE);
            } else {
                holder.postDescription.setVisibility(View.GONE);
            }
            holder.postDescription.setTypeface(C.getRobotoRegularFont(getActivity()));
            holder.postDate.setText(C.setTimeFormat(items.createdOn));


            // The tag mirrors the liked state as 1 or 0, and doLike reads it to decide whether a
            // like can be sent.
            holder.likeIcon.setLiked(items.isLike);
            holder.likeIcon.setTag(items.isLike ? 1 : 0);


            holder.likeText.setTextColor(items.isLike ? getActivity().getResources().getColor(R.color.colorPrimary) : getActivity().getResources().getColor(R.color.greyTextColor));
            setLikes(items.info, holder);

            // Only the last row shows the hideforshow view.
            if (lists.size() == (position + 1)) {
                holder.hideLastPost.setVisibility(View.VISIBLE);
            } else {
                holder.hideLastPost.setVisibility(View.GONE);
            }

            // With known image dimensions, the image view is sized to screen width, and its height
            // is taken from C.getImageHeight with the post's width and height.
            if (items.width > 0) {
                holder.imageEvent.getLayoutParams().width = getScreenWidth();
                holder.imageEvent.getLayoutParams().height = C.getImageHeight(getActivity(),
                        items.width, items.height);

                Log.e("width and height", getScreenWidth() + "------"
                        + C.getImageHeight(getActivity(), items.width, items.height));
            }

            holder.likePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The like section and the like icon share the same guard: network through
                    // C.isNetworkAvailable first, then the like-allow privilege, before doLike.
                    if (C.isNetworkAvailable(getActivity())) {
                        if (AppPrivilege.isLikeAllowPrivilege()) {
                            doLike(holder, items);
                        } else {
                            C.getPermissionTitle(getActivity());
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                "Please check your internet connection",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (C.isNetworkAvailable(getActivity())) {
                        if (AppPrivilege.isLikeAllowPrivilege()) {
                            doLike(holder, items);
                        } else {
                            C.getPermissionTitle(getActivity());
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                "Please check your internet connection",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.likeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likes screen opens only for posts that already have likes.
                    if (items.likeCount > 0) {
                        startActivity(new Intent(getActivity(), LikesActivity.class)
                                .putExtra(ConstantValues.POST_ID, items.postId));
                        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                }
            });

            holder.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the comment count opens comments only when there are some. The
                    // comments button below always opens the screen and passes IS_EMPTY when the
                    // count is 0.
                    if (items.commentCount > 0) {
                        needSocketOff = false;
                        startActivityForResult(new Intent(getActivity(), CommentsActivity.class)
                                        .putExtra(ConstantValues.POST_ID, items.postId)
                                        .putExtra(ConstantValues.USER_ID, items.userId)
                                        .putExtra(ConstantValues.APP_ID, items.appId)
                                        .putExtra(ConstantValues.IS_EMPTY, items.commentCount > 0 ?
                                                false : true)
                                , ConstantValues.SUCCESS);
                        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                }
            });

            holder.commentslist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    needSocketOff = false;
                    startActivityForResult(new Intent(getActivity(), CommentsActivity.class)
                                    .putExtra(ConstantValues.POST_ID, items.postId)
                                    .putExtra(ConstantValues.USER_ID, items.userId)
                                    .putExtra(ConstantValues.APP_ID, items.appId)
                                    .putExtra(ConstantValues.IS_EMPTY, items.commentCount > 0 ?
                                            false : true)
                            , ConstantValues.SUCCESS);
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });

            holder.deletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is kept in selectedPostId because the chooser only reports the chosen
                    // action. chooserBack then checks the delete privilege before asking for
                    // confirmation.
                    selectedPostId = items.postId;
                    new ChooserDialog(getActivity(), ConstantValues.DELETE, chooserBack, "").show();
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inline delete text skips both the chooser and the privilege check and
                    // goes straight to the confirmation dialog.
                    holder.delete.setVisibility(View.GONE);
                    setDeleteAlertDialog(items.postId);
                }
            });

            holder.itemView.findViewById(R.id.userprofile).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The user's own posts pass C.SELECTED_TEAM to the profile dialog;
                            // other users' posts look up their team in C.USER_WITH_TEAM by user
                            // id.
                            UserProfile userProfileDialog =
                                    new UserProfile(getActivity(),
                                            items.userName,
                                            items.userImage,
                                            items.userMobile, items.userId.equals(C.USER_ID) ?
                                            C.SELECTED_TEAM :
                                            C.USER_WITH_TEAM.get(items.userId), items.userId);
                            userProfileDialog.show();
                        }
                    });

            holder.deletePost.setVisibility(items.userId.equals(C.USER_ID) ? View.VISIBLE : View.GONE);
            holder.userName.setText(C.toTitleCase(items.userName));
            holder.comments.setText(items.commentCount == 1 ?
                    items.commentCount + " Comment" : (items.commentCount > 1 ?
                    items.commentCount + " Comments" : "0 Comment"));

            // Media views are set only when the post has a media path. For video, the cover comes
            // from the thumbnail, and a VideoModel with the URL and row position is stored as the
            // play area's tag for clickPlayArea. Other types load the thumbnail as an image that
            // opens ImageZoomActivity with its dimensions.
            if (!TextUtils.isEmpty(items.postImage)) {
                if (items.type.equals("video")) {
                    holder.videoView.setVisibility(View.VISIBLE);
                    holder.imageEvent.setVisibility(View.GONE);
                    VideoModel videoModel = new VideoModel();
                    videoModel.videoUrl = items.postImage;
                    videoModel.coverImage = items.thumbNail;
                    // The cover is cleared before loading, so a recycled row does not briefly show
                    // the previous post's frame.
                    holder.cover.setImageDrawable(null);

                    Glide.with(getActivity()).load(videoModel.coverImage)
                            .override(getScreenWidth(),
                                    C.getImageHeight(getActivity(), items.width, items.height))
                            .centerCrop()
                            .into(holder.cover);
                    videoModel.position = position;
                    holder.playArea.setTag(videoModel);
                    holder.playArea.setOnClickListener(listener);
                } else {
                    holder.videoView.setVisibility(View.GONE);
                    if (items.width > 0) {
                        holder.imageEvent.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageEvent.setVisibility(View.GONE);
                    }

                    Glide.with(getActivity()).load(items.thumbNail)
                            .placeholder(R.drawable.post_place)
                            .error(R.drawable.post_place)
                            .override(getScreenWidth(),
                                    C.getImageHeight(getActivity(), items.width, items.height))
                            .centerCrop()
                            .into(holder.imageEvent);

                    holder.imageEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ImageZoomActivity.class)
                                    .putExtra(ConstantValues.PATH, items.thumbNail)
                                    .putExtra(ConstantValues.HEIGHT, items.height)
                                    .putExtra(ConstantValues.WIDTH, items.width));
                        }
                    });
                }
            }

            // Posts of type "text" hide the whole media container, whatever media fields they
            // carry.
            if(items.type.equals("text")) {
                holder.videoView.setVisibility(View.GONE);
                holder.imageEvent.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.image_or_video_view).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.image_or_video_view).setVisibility(View.VISIBLE);
            }
            setPagination(holder, position);
        }

        /**
         * Only binding the last row can start a page request, and only when no request is pending
         * and the current page is full. With PAGE_SIZE 10 and pageNumber 0, 10 rows request page
         * 10 / 10 = 1, while 7 rows request nothing. The row's spinner is kept in loadingViewRef
         * so the response or error handler can hide it.
         */
        private void setPagination(MyViewHolder holder, int position) {
            if ((position + 1) == lists.size()) {
                if (!isPagination) {
                    if (lists.size() >= (ConstantValues.PAGE_SIZE * (pageNumber + 1))) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                        loadingViewRef = holder.loadingView;
                        isPagination = true;
                        onFirstLoad = true;
                        pageNumber = lists.size() / ConstantValues.PAGE_SIZE;
                        makeWallPostRequest();
                    }
                }
            } else {
                holder.loadingView.setVisibility(View.GONE);
            }
        }

        /**
         * Only sends likes; there is no unlike path. Besides the like-allow privilege checked by
         * the callers, it needs the like-show privilege. A tag of 1 means a like was already sent
         * or shown for this bind, so taps do nothing.
         */
        private void doLike(final MyViewHolder holder, final Items item) {
            if (AppPrivilege.isLikeShowPrivilege()) {

                if (((int) holder.likeIcon.getTag()) == 0) {
                    // Goes ahead unless both the item data and the button already report the post
                    // as liked.
                    if (!item.isLike || !holder.likeIcon.isLiked()) {
                        // The icon, tag and text color change before the request is sent. A reply
                        // whose code is not FAIL confirms the liked state on the same holder.
                        holder.likeIcon.setAnim();
                        holder.likeIcon.setTag(1);
                        holder.likeIcon.setLiked(true);

                        holder.likeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        HandleRequest.makeLikeRequest(
                                item.appId, item.postId, new HandleResponse() {
                                    @Override
                                    public void callBackResponse(int code, String response) {
                                        if (code != ConstantValues.FAIL) {
                                            holder.likeIcon.setLiked(true);
                                            holder.likeIcon.setTag(1);
                                        }
                                    }
                                });
                    }
                }
            } else {
                C.getPermissionTitle(getActivity());
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

    }

    /**
     * Looks up each row's child views once per inflated layout, so binding does no view searches
     * except for the profile and media containers.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView userName, likeCount, comments, postDescription, postDate, likeText, delete;
        private ImageView imageEvent, deletePost;
        private CircleImageView userImage, fLike, sLike, tLike;
        private RelativeLayout likePost;
        private LikeButton likeIcon;
        private LinearLayout commentslist, likeClick;
        public View playArea;
        private View videoView;
        private ImageView cover;
        public View hideLastPost;
        public SpinKitView loadingView;

        public MyViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.username);
            likeClick = (LinearLayout) itemView.findViewById(R.id.likeclick);
            likeCount = (TextView) itemView.findViewById(R.id.likecount);
            comments = (TextView) itemView.findViewById(R.id.commentscount);
            postDescription = (TextView) itemView.findViewById(R.id.postdescription);
            commentslist = (LinearLayout) itemView.findViewById(R.id.comments);
            imageEvent = (ImageView) itemView.findViewById(R.id.eventimg);
            userImage = (CircleImageView) itemView.findViewById(R.id.userimage);
            postDate = (TextView) itemView.findViewById(R.id.postdate);
            likePost = (RelativeLayout) itemView.findViewById(R.id.likesection);
            fLike = (CircleImageView) itemView.findViewById(R.id.flike);
            sLike = (CircleImageView) itemView.findViewById(R.id.slike);
            tLike = (CircleImageView) itemView.findViewById(R.id.tlike);
            likeIcon = (LikeButton) itemView.findViewById(R.id.likesrc);
            videoView = itemView.findViewById(R.id.video_on);
            playArea = itemView.findViewById(R.id.layout_play_area);
            cover = (ImageView) itemView.findViewById(R.id.img_cover);

            deletePost = (ImageView) itemView.findViewById(R.id.deletepost);
            delete = (TextView) itemView.findViewById(R.id.delete);
            likeText = (TextView) itemView.findViewById(R.id.liketext);

            hideLastPost = itemView.findViewById(R.id.hideforshow);
            loadingView = (SpinKitView) itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Pauses the video player when the screen turns off. Screen-on and unlock events are only
     * logged.
     */
    public class MyReceivers extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("In on receive", "In Method:  ACTION_SCREEN_OFF");
                mPlayerControlListener.pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("In on receive", "In Method:  ACTION_SCREEN_ON");
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.e("In on receive", "In Method:  ACTION_USER_PRESENT");
            }
        }
    }

    /**
     * Socket callbacks arrive off the main thread, so the work is moved to the UI thread. It is
     * dropped when the fragment has no activity, or when the feed has not been built yet because
     * adapter is null.
     */
    private Emitter.Listener saveResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("UPDATE", args[0].toString());
                    if (adapter != null) {
                        addItems(new Model(args[0].toString()), ConstantValues.SOCKET_UPDATE);
                    }
                }
            });
        }
    };

    /**
     * Same flow for new posts, which are prepended through addItems. This listener does not check
     * for a missing activity before posting to it.
     */
    private Emitter.Listener createResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("CREATE_POST", args[0].toString());
                    if (adapter != null) {
                        addItems(new Model(args[0].toString()), ConstantValues.Socket_CREATE);
                    }
                }
            });
        }
    };

    /**
     * Applies a pushed ad setting at once: C.isAddShow is updated and the ad view is shown or
     * hidden to match.
     */
    private Emitter.Listener adMob = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Admov Response", args[0].toString());
                    Model model = new Model(args[0].toString());
                    C.isAddShow = new Model(model.getAndroid()).getEnableAds();
                    mAdView.setVisibility(C.isAddShow ? View.VISIBLE : View.GONE);
                }
            });

        }
    };

    /**
     * Registered for both the stream-available and the stream-unavailable event. The status in the
     * payload decides whether the banner shows.
     */
    private Emitter.Listener streamAvailable = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("streamAvailable", args[0].toString());
                    Model model = new Model(args[0].toString());
                    setStreamValues(model);
                }
            });
        }
    };

    /**
     * One feed row as built by addItems. `info` keeps the full post JSON for setLikes. Width and
     * height are the post image's dimensions, and a width of 0 means the image view is not sized
     * or shown.
     */
    private class Items {
        private String postId;
        private String postImage;
        private String userName;
        private String title;
        private String appName;
        private String createdOn;
        private int likeCount;
        private int commentCount;
        private String userId;
        private String appId;
        private String info;
        private String userImage;
        private String userMobile;
        private boolean isLike;
        private String type;
        private String thumbNail;
        private int height;
        private int width;

        public Items(String postId, String type, String userName, String userImage, String userMobile,
                     String postImage, String thumbNail, String title, String appName, String createdOn,
                     int commentCount, int likeCount, String userId, String appId, boolean isLike,
                     String info, int height, int width) {
            this.postId = postId;
            this.type = type;
            this.postImage = postImage;
            this.userName = userName;
            this.userMobile = userMobile;
            this.title = title;
            this.appName = appName;
            this.createdOn = createdOn;
            this.likeCount = likeCount;
            this.commentCount = commentCount;
            this.userId = userId;
            this.appId = appId;
            this.info = info;
            this.userImage = userImage;
            this.isLike = isLike;
            this.thumbNail = thumbNail;
            this.height = height;
            this.width = width;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // The ad view exists only after onCreateView, hence the null check.
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    @Override
    public void onStart() {
        // Reads the service socket before super.onStart and calls C.startSocket when there is none
        // yet. The subscriptions themselves are made in socketOn.
        mSocket = BService.mServerSocket;
        if (mSocket == null) {
            C.startSocket();
        }
        super.onStart();
    }

    /**
     * Re-reads the socket from BService and calls C.oFFSockets(true) before subscribing to five
     * events. When no socket exists, only C.startSocket is called, and subscriptions happen only
     * when socketOn runs again, for example from callBackDialog.
     */
    private void socketOn() {
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            C.oFFSockets(true);

            if (!mSocket.connected()) {
                C.startSocket();
                mSocket = BService.mServerSocket; // the socket that replaced the one that was down
            }

            mSocket.on("post:update", saveResponse);
            mSocket.on("post:insert", createResponse);
            mSocket.on("app:enableAds", adMob);
            mSocket.on("streaming:available", streamAvailable);
            mSocket.on("stream-status:unavailable", streamAvailable);
        } else {
            C.startSocket();
        }
    }

    /**
     * Removes the post and ad listeners only. The two stream listeners stay so the live banner
     * keeps updating, and onDestroy removes them.
     */
    private void socketOff() {
        if (mSocket != null) {
            mSocket.off("post:update", saveResponse);
            mSocket.off("post:insert", createResponse);
            mSocket.off("app:enableAds", adMob);
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Teardown drops all five subscriptions: three through socketOff and the two stream events
        // here.
        socketOff();
        if (mSocket != null) {
            mSocket.off("streaming:available", streamAvailable);
            mSocket.off("stream-status:unavailable", streamAvailable);
        }
        super.onDestroy();
    }

    /**
     * Confirms a deletion and then sends the soft-delete request for the given post id.
     */
    private void setDeleteAlertDialog(final String postId) {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeDeletePostRequest(postId);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The socket listeners survive one stop after a child screen was opened; the flag is then
        // set back so the next ordinary stop unsubscribes. Playback always stops, and the server
        // callback is unbound.
        if (needSocketOff) {
            socketOff();
        }

        needSocketOff = true;

        stopPlaybackImmediately();
        BService.bindServerListener(null);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // VideoConstant is told the view is gone before the fragment's own teardown.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why the call is wrapped and the exception ignored.
        VideoConstant.setViewDestroyed(homeView);
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(myReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Reacts only to the DELETE choice. The delete privilege is checked before the confirmation
     * dialog for selectedPostId is shown.
     */
    CallBackDialog chooserBack = new CallBackDialog() {
        @Override
        public void callBack(String value) {
            if (value.equals(ConstantValues.DELETE)) {
                if (AppPrivilege.canDeletePost()) {
                    setDeleteAlertDialog(selectedPostId);
                } else {
                    C.getPermissionTitle(getActivity());
                }
            }
        }
    };


}
