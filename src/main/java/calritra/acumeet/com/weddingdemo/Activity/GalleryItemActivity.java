/*
 * Shows one album's photos and videos in a three-column staggered grid, loaded page by page from a
 * JSON array endpoint. On create it first requests the album's background audio, and both the
 * audio success listener and its error listener then issue the first gallery page request. Each
 * gallery response appends to one shared list that the adapter reads directly. The first response
 * builds the adapter and layout, and later ones only notify it. Binding the last item of a full
 * page requests the next page, and pull-to-refresh resets paging so the next response replaces the
 * list. Tapping a tile opens either an image viewer with the whole list or a video player.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.GalleryItems;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class GalleryItemActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONArray>, Response.ErrorListener {
    private RecyclerView gallerylist;
    /**
     * Zero-based page index put into the gallery URL; when more is loaded it is recomputed as list
     * size divided by page size.
     */
    private int PAGE_NUMBER = 0;
    private ArrayList<GalleryItems> galleryItems = new ArrayList<GalleryItems>();
    /**
     * True while a page request is pending or after an empty page, which blocks next-page loads.
     * It starts true so nothing loads before the first response, and onResponse re-enables loading
     * only when a page has data.
     */
    private boolean isPagination = true;
    /**
     * Stays false until a next-page load starts; onResponse uses it to choose between building the
     * adapter and notifying the existing one.
     */
    private boolean onFirstLoad = false;
    private StaggeredGridLayoutManager mLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private CheckAdapter adapter;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Set by pull-to-refresh; it blocks overlapping refreshes, skips the progress dialog and makes
     * the next response clear the list first.
     */
    private boolean isReferesh;
    /**
     * Each request stores its dialog here, and whichever callback runs next dismisses the one
     * currently held.
     */
    private ProgressDialog pd;
    /**
     * Filled from the audio response and handed to the image viewer when a photo is opened.
     */
    private String audioPath = "";
    /**
     * Items per page, sent in the gallery URL and used by the adapter's next-page check.
     */
    private int pageSize = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_gallery_item);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(ConstantValues.NAME));

        ((TextView) findViewById(R.id.backText)).setText(C.getFixedText("Gallery"));

        gallerylist = findViewById(R.id.gallerylist);
        C.getAppID();
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
        findViewById(R.id.bactto).setOnClickListener(this);

        pullRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        // The list is not cleared here but in onResponse, so the old grid stays visible until the
        // first page comes back. imageCount restarts so image positions begin again at 0.
        pullRefreshLayout.setOnRefreshListener(
                new PullRefreshLayout.OnRefreshListener(){
                    @Override
                    public void onRefresh() {
                        if (!isReferesh){
                            isReferesh = true;
                            PAGE_NUMBER =0;
                            imageCount =0;
                            makeGalleryItemRequest();
                        }
                    }
                }
        );

        // Only audio is requested here; the gallery request is chained from the audio callbacks.
        makeAudioRequest();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bactto) {


            // When opened with a TYPE extra, the home screen is launched instead of simply
            // finishing.
            if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                finish();
            }
        }
    }

    /**
     * Scroll-driven next-page trigger; it reads mLayoutManager, which exists only after
     * setCheckAdapter has run.
     */
    private void makePagination() {

        gallerylist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // A staggered grid reports one first-visible position per span; only the first
                // span's value is used.
                firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisiblesItems = firstVisibleItems[0];
                }

                // A page is requested only when the visible end reaches the total and the total
                // exactly fills every page so far. For example, if PAGE_SIZE were 20 and
                // PAGE_NUMBER 0, a total of 20 would set PAGE_NUMBER to 1, while 17 would mean the
                // last page was short and nothing more loads.
                if (!isPagination && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    if (totalItemCount == (ConstantValues.PAGE_SIZE * (PAGE_NUMBER + 1))) {
                        Log.d("tag", "LOAD NEXT ITEM");
                        isPagination = true;
                        Log.e("totalItemCount", "" + totalItemCount);
                        onFirstLoad = true;

                        PAGE_NUMBER = totalItemCount / ConstantValues.PAGE_SIZE;
                        makeGalleryItemRequest();
                    }
                }
            }
        });
    }

    /**
     * Results are sorted by creation time with order "-1". The thumbnail width is a third of the
     * screen to match the three grid columns, and the full screen size is sent for previews. The
     * URL combines the album ID extra, the app ID, the page number and pageSize, and this activity
     * receives both the success and error callbacks.
     */
    private void makeGalleryItemRequest() {
        // During a refresh the pull spinner is the only indicator.
        if (!isReferesh)
            pd = C.getProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put(RequestParams.SORT_BY, RequestParams.CREATED_ON);
        params.put(RequestParams.ORDER, "-1");
        params.put(RequestParams.TW, "" + (getScreenWidth() / 3));
        params.put(RequestParams.PW, "" + (getScreenWidth()));
        params.put(RequestParams.PH, "" + (getScreenHeight()));
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.GET_GALLERY_INNER_API, getIntent().getStringExtra(ConstantValues.ID), C.APP_ID,PAGE_NUMBER,pageSize), params, this, this);
    }

    private void makeAudioRequest() {
        pd = C.getProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        // Failures go to the shared error handler, and then the gallery is still requested, so a
        // missing audio track does not leave the grid empty.
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.AUDIO_API, C.APP_ID, C.APP_ID), params, audioResponse, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GalleryItemActivity.this.onErrorResponse(error);
                makeGalleryItemRequest();
            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the refresh flag and spinner lets the user pull again after a failure.
        pd.dismiss();
        C.getResponseError(error, this);
        isReferesh = false;
        pullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        // On refresh the list is cleared and notified before the status check, so a refresh whose
        // status is not success leaves the grid empty.
        if (isReferesh) {
            if (galleryItems.size() > 0) {
                galleryItems.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isReferesh=false;

        }
        pullRefreshLayout.setRefreshing(false);
        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model[] data = new Model().getArray(response.toString());
            // An empty page sets the flag and stops further loads; a page with data allows the
            // next one.
            isPagination = !(data.length > 0);
            for (Model value : data) {
                addItems(value,"");
            }
            // The first response builds the adapter around the list; later responses notify the
            // whole data set after appending.
            if (!onFirstLoad)
                setCheckAdapter();
            else {
                if (adapter.getItemCount() > 0)
                    adapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * Running index counted over images only; for items video, image, image it yields -1, 0 and 1.
     * Only a refresh resets it.
     */
    int imageCount =0;
    // Videos get position -1; images are numbered for the image viewer
    private void addItems(Model value,String type) {
        // A socket insert goes to the top and is notified at once, so the adapter must already
        // exist. The plain append below does not notify, because onResponse notifies after its
        // loop.
        if (type.equals(ConstantValues.SOCKET_GALLERY_CREATE)){
            galleryItems.add(0,new GalleryItems(value.getId(), value.getType(), value.getPath(), value.getThumbnail(), value.getName(), value.getWidth(), value.getHeight(),value.getType().equals("video")?-1:imageCount++));
            adapter.notifyItemInserted(0);
        }else if (type.equals(ConstantValues.SOCKET_GALLERY_REMOVE))
            itemUpdate(value);
        else
            galleryItems.add(new GalleryItems(value.getId(), value.getType(), value.getPath(), value.getThumbnail(), value.getName(), value.getWidth(), value.getHeight(),value.getType().equals("video")?-1:imageCount++));
    }

    /**
     * Removes every entry whose id matches and notifies the grid at each removed index.
     */
    private void itemUpdate(Model value) {
        for (int i = 0; i < galleryItems.size(); i++) {
            if (galleryItems.get(i).id.equals(value.getId())) {
                galleryItems.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    private void setCheckAdapter() {
        // The adapter is given the activity's own list reference, so appends to galleryItems are
        // what it displays.
        adapter = new CheckAdapter(galleryItems);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(GalleryItemActivity.this, R.anim.layout_animation_scroll_from_bottom);

        gallerylist.setLayoutAnimation(controller);
        gallerylist.setItemAnimator(new DefaultItemAnimator());
        // Three vertical spans; each tile's width is fixed at a third of the screen in
        // onBindViewHolder.
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        gallerylist.setLayoutManager(mLayoutManager);
        gallerylist.setAdapter(adapter);

    }
    private int getScreenWidth() {
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        return mdispSize.x;
    }
    private int getScreenHeight() {
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        return mdispSize.y;
    }
    /**
     * Scales height to keep the item's aspect ratio, using integer arithmetic. For example, a
     * 360-pixel column and a 1000x1500 item give 360*1500/1000 = 540. A width of zero throws
     * ArithmeticException.
     */
    private int getImageHeight(int measuredWidth, int w, int h) {
        return measuredWidth * h / w;
    }
    private class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the thumbnail and the overlay that is shown only for videos.
         */
        private ImageView colImg,video;

        public MyViewHolder(View view) {
            super(view);
            colImg = view.findViewById(R.id.singlepic);
            video = view.findViewById(R.id.video);
        }
    }


    private class CheckAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Highest position animated so far, so scrolling back up does not replay the entry
         * animation.
         */
        int lastPosition = -1;
        private List<GalleryItems> source;

        public CheckAdapter(List<GalleryItems> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_custom_grid, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, int i) {
            final GalleryItems items = source.get(i);
            Glide.with(GalleryItemActivity.this).load(items.thumbnail).into(viewHolder.colImg);
            // Height is derived from the item's stored width and height, so tiles keep their shape
            // before the image loads.
            viewHolder.colImg.getLayoutParams().height = getImageHeight(getScreenWidth()/3,items.width,items.height);
            viewHolder.colImg.getLayoutParams().width = getScreenWidth()/3;
            viewHolder.video.setVisibility(items.type.equals("video")? View.VISIBLE:View.GONE);
            Glide.with(GalleryItemActivity.this).load(items.path);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Images open the viewer with the full list, this image's index among images
                    // only, and the audio path. Videos open the player with their thumbnail and
                    // path.
                    if (!items.type.equals("video")) {
                        startActivity(new Intent(GalleryItemActivity.this, GalleryShowNewActivity.class).putParcelableArrayListExtra("images", galleryItems).putExtra(ConstantValues.POSITION, items.imagePosition).putExtra(ConstantValues.PATH, audioPath));
                    }
                    else {
                        startActivity(new Intent(GalleryItemActivity.this,PlayVideoActivity.class).putExtra(ConstantValues.THUMBNAIL,items.thumbnail).putExtra(ConstantValues.PATH,items.path));
                    }
                }
            });
            if (i > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(GalleryItemActivity.this, R.anim.up_from_bottom);
                viewHolder.itemView.startAnimation(animation);
                lastPosition = i;
            }

            // Last item of a full page bound: load the next page
            if (i + 1 == galleryItems.size() && !isPagination && galleryItems.size() >= pageSize *(PAGE_NUMBER +1)) {
                // Setting the flag before the request stops rebinding of the same last item from
                // firing a duplicate. With pageSize 100, PAGE_NUMBER 0 and 100 items, binding
                // position 99 sets PAGE_NUMBER to 100/100 = 1.
                isPagination = true;
                onFirstLoad = true;
                PAGE_NUMBER = galleryItems.size() / pageSize;
                makeGalleryItemRequest();
            }
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }
    /**
     * On success it reads the audio path and starts playback on a new thread. This happens only
     * when C.isMediaPrepared is false or C.AUDIO_PATH differs, so reopening an album with the same
     * track does not restart it.
     */
    private Response.Listener<JSONObject> audioResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            Log.e("audio", response.toString());
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                Model model = new Model(response.toString());
                audioPath = model.getAudio();
                if (!C.isMediaPrepared || !C.AUDIO_PATH.equals(audioPath)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BService.playPauseMedia(audioPath);
                        }
                    }).start();
                }
            }
            // Runs whatever the status code, so the gallery always loads after the audio reply.
            makeGalleryItemRequest();
        }
    };
    private Socket mSocket;
    /**
     * Attaches the three album-item handlers to the service's socket when one exists; socketOFF
     * detaches the same listener instances, so these fields must not be replaced in between.
     */
    private void socketOn() {
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            mSocket.on("album-item:update", updateSocket);
            mSocket.on("album-item:insert", createSocket);
            mSocket.on("album-item:remove", removeSocket);
        }
    }
    private void socketOFF() {
        if (mSocket != null) {
            mSocket.off("album-item:update", updateSocket);
            mSocket.off("album-item:insert", createSocket);
            mSocket.off("album-item:remove", removeSocket);

        }

    }

    private Emitter.Listener createSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO delivers events off the main thread, so list and adapter changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("gallery inner create", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_GALLERY_CREATE);

                }
            });

        }
    };
    private Emitter.Listener updateSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update events are only logged, and the grid stays unchanged.
                    Log.e("gallery inner Update", args[0].toString());
                }
            });

        }
    };

    private Emitter.Listener removeSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("gallery inner remove", args[0].toString());
                    // The payload is parsed into a Model, and its id selects which entries
                    // itemUpdate removes.
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_GALLERY_REMOVE);

                }
            });

        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a launch from a notification also opens the home
        // screen.
        if (getIntent().getStringExtra(ConstantValues.NOTIFICATION) != null) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the socket only when the service has none yet.
        if (BService.mServerSocket==null)
            C.startSocket();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
