/*
 * Shows a paged, pull-to-refresh vertical list of photo and video albums loaded from the server as
 * JSON arrays, and opens an album's item screen when a row is tapped. onCreateView resets the
 * paging state and calls init, which checks connectivity before requesting page zero behind a
 * progress dialog. onResponse parses each page into Model objects, passes them through addItems
 * into the shared lists, and either builds the adapter or notifies it. The adapter's bind step
 * asks for the next page when the last row of a full page is shown, and the isPagination and
 * isReferesh flags keep requests from overlapping. The socket listeners send insert, update and
 * remove events through addItems on the UI thread, so they change the same list the adapter draws
 * from.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;

import calritra.acumeet.com.weddingdemo.Activity.GalleryItemActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.DisableRecyclerView;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.AppPrivilege;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class GaleryFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONArray>, Response.ErrorListener {
    private DisableRecyclerView albumList;
    private LinearLayoutManager mLayoutManager;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Zero-based page index put into the request URL; it is reset to 0 on create and on refresh,
     * and setPagination sets it to lists.size() / PAGE_SIZE.
     */
    private int PAGE_NUMBER = 0;
    private GalleryAdapter itemAdapter;
    private int selectedPosition;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * The adapter keeps this same list reference, so any change made here shows up only after a
     * notify call on itemAdapter.
     */
    private List<Items> lists = new ArrayList<>();
    /**
     * True while a page request is in flight, and also after a page comes back empty, which stops
     * setPagination from asking for more; errors reset it to false.
     */
    private boolean isPagination;
    /**
     * True from a pull-to-refresh until its response or error; it blocks a second refresh and
     * tells onResponse to drop the old rows first.
     */
    private boolean isReferesh;
    private View failedConnection;
    /**
     * Stays false until setPagination first fires; while false, onResponse builds a new adapter,
     * and afterwards it only notifies the existing one.
     */
    private boolean onFirstLoad = false;
    private ProgressDialog pd;
    private RelativeLayout shagunNotification;
    private TextView noItem;
    private Context context;
    private TextView title;
    private Socket mSocket;

    public GaleryFragment() {

    }

    /**
     * Passes the title view to C.getViewArguments and stores the result as the fragment arguments;
     * onCreateView reads argument 0 back through C.getArgumentView when the title field is null.
     */
    public GaleryFragment(Context context, TextView title) {
        this.context = context;
        this.title = title;
        setArguments(C.getViewArguments(title));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.galery_frag, container, false);

        albumList = (DisableRecyclerView) view.findViewById(R.id.galleryview);
        // The title field is null when the no-argument constructor was used, so the view is taken
        // from the arguments instead.
        if (title == null)
            title = (TextView) C.getArgumentView(this, 0);
        title.setText(C.getFixedText(ConstantValues.GALLERY));
        shagunNotification = (RelativeLayout) view.findViewById(R.id.shagun);

        failedConnection = view.findViewById(R.id.failed_connection);

        noItem = (TextView) view.findViewById(R.id.not_item);
        noItem.setTypeface(C.getBlackToBlackFont(getActivity()));


        view.findViewById(R.id.retry).setOnClickListener(this);


        C.loadAnimationForShagun();

        // Clearing the list and resetting the page and first-load flag makes a recreated view
        // start again from page zero with a fresh adapter.
        if (lists.size() > 0) {
            lists.clear();
        }
        PAGE_NUMBER = 0;
        onFirstLoad = false;

        init();

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a refresh is already pending; no progress dialog is shown
                // because the pull indicator already shows activity.
                if (!isReferesh) {
                    isReferesh = true;
                    PAGE_NUMBER = 0;
                    makeGetGelleryRequest(false);
                }
            }
        });

        return view;
    }


    /**
     * Sends a request only when a network is available; otherwise it shows the failed-connection
     * view, whose retry button calls init again through onClick.
     */
    private void init() {

        if (C.isNetworkAvailable(getActivity())) {
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.GONE);
            makeGetGelleryRequest(true);
        } else {
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.retry) {
            init();
        }
    }

    /**
     * Builds a new adapter over the shared list, which also resets its lastPosition, so the entry
     * animations play again; the overscroll effect is set up only when there is at least one row.
     */
    private void setGalleryAdapter() {
        itemAdapter = new GalleryAdapter(lists);

        int resId = R.anim.layout_animation_scroll_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), resId);
        albumList.setLayoutAnimation(animation);
        albumList.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(mLayoutManager);
        albumList.setAdapter(itemAdapter);
        if (itemAdapter.getItemCount() > 0) {
            OverScrollDecoratorHelper.setUpOverScroll(albumList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }


    /**
     * Only the first load passes true, so refreshes and next-page requests run without a dialog;
     * this fragment handles both the response and the error callbacks.
     */
    private void makeGetGelleryRequest(boolean isPD) {
        if (isPD) {
            pd = C.getProgressDialog(getActivity());
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(RequestParams.SORT_BY, RequestParams.CREATED_ON);
        hashMap.put(RequestParams.ORDER, "-1");
        // The thumbnail width is the dp87 dimension converted to pixels and sent as a float
        // string, and PW is the screen width.
        hashMap.put(RequestParams.TW, "" + getResources().getDimension(R.dimen.dp87));
        hashMap.put(RequestParams.PW, "" + C.getScreenWidth(getActivity()));

        // The URL format is filled with the app id, the current PAGE_NUMBER and the page size.
        String url = C.BASE_URL + String.format(ApiName.GET_GALLERY_API, C.APP_ID, PAGE_NUMBER, ConstantValues.PAGE_SIZE);
        Net.makeGetJSONArrayRequest(url, hashMap, this, this);

    }

    /**
     * Hides whichever spinner is showing, reports the error, and clears both flags so a later pull
     * or scroll can try again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingViewRef != null)
            loadingViewRef.setVisibility(View.GONE);
        if (pd != null) {
            pd.dismiss();
        }
        C.getResponseError(error, getActivity());
        isReferesh = false;
        isPagination = false;
        pullRefreshLayout.setRefreshing(false);
    }


    /**
     * The footer spinner of the row that started the latest page request, kept so the response or
     * error can hide it.
     */
    private SpinKitView loadingViewRef;

    @Override
    public void onResponse(JSONArray response) {
        if (loadingViewRef != null)
            loadingViewRef.setVisibility(View.GONE);

        if (pd != null)
            pd.dismiss();

        // A refresh replaces the list: the old rows are cleared and the adapter is told before the
        // fresh first page is appended.
        if (isReferesh) {
            if (lists.size() > 0)
                lists.clear();

            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();

            isReferesh = false;
            pullRefreshLayout.setRefreshing(false);
        }

        // The status code comes from a static getter on CustomJsonArrayRequest; on any other code
        // nothing is parsed and the list stays as it was.
        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model[] gallery = new Model().getArray(response.toString());

            // An empty page sets the flag, which blocks further page requests; a non-empty page
            // clears it so the next page can load.
            isPagination = gallery.length <= 0;

            for (Model model : gallery) {
                // An empty socket name selects the plain append branch, which still skips ids that
                // are already listed.
                addItems(model, "");
            }

            if (!onFirstLoad)
                setGalleryAdapter();
            else
                itemAdapter.notifyDataSetChanged();

            if (lists.size() > 0)
                noItem.setVisibility(View.GONE);
            else
                noItem.setVisibility(View.VISIBLE);

        }
    }


    /**
     * The work is posted to the UI thread because it changes lists and itemAdapter, which the
     * RecyclerView reads there.
     */
    private Emitter.Listener createSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Event Update", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_GALLERY_CREATE);
                }
            });
        }
    };

    private Emitter.Listener updateSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Event Update", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_GALLERY_UPDATE);
                }
            });

        }
    };


    private Emitter.Listener removeSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Event Update", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_GALLERY_REMOVE);
                }
            });
        }
    };

    /**
     * A create event inserts at the top and notifies position 0; update and remove events go to
     * itemUpdate; any other name appends without a notify, leaving onResponse to refresh the
     * adapter in bulk.
     */
    private void addItems(Model model, String socketName) {
        if (socketName.equals(ConstantValues.SOCKET_GALLERY_CREATE)) {
            if (isValidAdd(model)) {
                lists.add(0, new Items(model.getId(), model.getName(),
                        model.getPath(), model.getThumbnail(),
                        "" + model.getImageCount(),
                        "" + model.getVideoCount(),
                        model.getModificationOn(),
                        model.getJsonObject().toString()));
                itemAdapter.notifyItemInserted(0);
            }
        } else if (socketName.equals(ConstantValues.SOCKET_GALLERY_UPDATE)) {
            itemUpdate(model, ConstantValues.SOCKET_GALLERY_UPDATE);
        } else if (socketName.equals(ConstantValues.SOCKET_GALLERY_REMOVE))
            itemUpdate(model, ConstantValues.SOCKET_GALLERY_REMOVE);
        else {
            if (isValidAdd(model)) {
                lists.add(new Items(model.getId(), model.getName(),
                        model.getPath(), model.getThumbnail(),
                        "" + model.getImageCount(),
                        "" + model.getVideoCount(),
                        model.getModificationOn(),
                        model.getJsonObject().toString()));
            }
        }

    }

    /**
     * Builds a temporary Items only so that contains can use its id-based equals, which rejects
     * any model whose id is already in the list.
     */
    private boolean isValidAdd(Model model) {
        return !lists.contains(new Items(model.getId(), model.getName(),
                model.getPath(), model.getThumbnail(),
                "" + model.getImageCount(),
                "" + model.getVideoCount(),
                model.getModificationOn(),
                model.getJsonObject().toString()));
    }

    /**
     * Scans the list for rows whose id matches; an update replaces the row only when
     * C.isNeedUpdate accepts the stored and incoming modification values, and a remove deletes the
     * row and notifies that position.
     */
    private void itemUpdate(Model model, String socketName) {
        for (int i = 0; i < lists.size(); i++) {
            Items items = lists.get(i);
            if (items.id.equals(model.getId())) {
                if (socketName.equals(ConstantValues.SOCKET_GALLERY_UPDATE)) {
                    if (C.isNeedUpdate(items.modificationOn, model.getModificationOn())) {
                        lists.set(i, new Items(model.getId(), model.getName(),
                                model.getPath(), model.getThumbnail(),
                                "" + model.getImageCount(),
                                "" + model.getVideoCount(),
                                model.getModificationOn(),
                                model.getJsonObject().toString()));

                        itemAdapter.notifyDataSetChanged();
                    }
                } else if (socketName.equals(ConstantValues.SOCKET_GALLERY_REMOVE)) {
                    lists.remove(i);
                    itemAdapter.notifyItemRemoved(i);
                }
            }
        }
    }


    /**
     * Caches the row's views; loadingView is the per-row spinner shown while the next page loads.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView content;
        private ImageView collectionImage;
        private SpinKitView loadingView;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            collectionImage = (ImageView) view.findViewById(R.id.collectionpic);
            loadingView = (SpinKitView) view.findViewById(R.id.loading);
        }
    }


    private class GalleryAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<Items> source;
        /**
         * Highest position animated so far, so rows animate only the first time scrolling reaches
         * them, not when scrolling back.
         */
        int lastPosition = -1;

        public GalleryAdapter(List<Items> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_grid_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final Items items = source.get(position);
            holder.content.setTypeface(C.getRobotoRegularFont(getActivity()));
            holder.name.setText(items.name);
            holder.content.setText(items.imageCount + " photos | " + items.videoCount + " Videos");

            if (!TextUtils.isEmpty(items.image)) {
                Glide.with(getActivity()).load(items.image)
                        .placeholder(R.drawable.frame_placeholder)
                        .error(R.drawable.frame_placeholder)
                        .into(holder.collectionImage);
            } else {
                holder.collectionImage.setImageResource(R.drawable.frame_placeholder);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens only with the album privilege; otherwise a short toast shows
                    // the permission title.
                    if (AppPrivilege.isAlbumItemShowPrivilege()) {

                        // The counts are strings made from the model's counts in addItems; the
                        // album opens only if it holds at least one photo or video.
                        if (Integer.parseInt(items.imageCount) > 0 || Integer.parseInt(items.videoCount) > 0)
                            startActivity(new Intent(getActivity(), GalleryItemActivity.class)
                                    .putExtra(ConstantValues.ID, items.id)
                                    .putExtra(ConstantValues.NAME, items.name)
                            );
                    } else {
                        Toast.makeText(getActivity(), ConstantValues.PERMISSION_TITLE, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
                lastPosition = position;
            }
            setPagination(holder, position);
        }

        // Requests the next page once the last item of a full page is bound.
        private void setPagination(MyViewHolder holder, int position) {
            // Worked example with PAGE_SIZE 10: after page 0 returns 10 rows, binding position 9
            // passes 10 >= 10 * 1, so PAGE_NUMBER becomes 10 / 10 = 1. If page 1 then adds only 4
            // rows, 14 < 10 * 2 and no further request is made.
            if ((position + 1) == lists.size()) {
                if (!isPagination) {
                    if (lists.size() >= (ConstantValues.PAGE_SIZE * (PAGE_NUMBER + 1))) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                        // The row's spinner is remembered so onResponse or onErrorResponse can
                        // hide it once the page arrives.
                        loadingViewRef = holder.loadingView;
                        isPagination = true;
                        onFirstLoad = true;
                        PAGE_NUMBER = lists.size() / ConstantValues.PAGE_SIZE;
                        makeGetGelleryRequest(false);
                    }
                }
            } else {
                // Rows other than the last hide the spinner, since a recycled holder may still
                // show it from an earlier binding.
                holder.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    /**
     * One album row: the counts are kept as display strings, and info keeps the model's JSON text.
     */
    private class Items {
        public String image;
        public String id;
        public String name;
        public String videoCount;
        public String imageCount;
        public String path;
        public String info;
        public String modificationOn;

        public Items(String id, String name, String path, String image, String imageCount, String videoCount, String modificationOn, String info) {
            this.name = name;
            this.image = image;
            this.id = id;
            this.info = info;
            this.imageCount = imageCount;
            this.videoCount = videoCount;
            this.path = path;
            this.modificationOn = modificationOn;
        }

        // the same album, whatever its fields hold now
        @Override
        public boolean equals(Object o) {
            return o instanceof Items && ((Items) o).id.equals(id);
        }

        /**
         * Hashes only the id, matching equals, so lookups by album id agree.
         */
        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Takes the shared socket from BService, calls C.oFFSockets(true), and then registers the
     * insert listener on the "album:insert" event.
     */
    private void socketOn() {
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            C.oFFSockets(true);
            mSocket.on("album:insert", createSocket);
        }
    }

    /**
     * Removes the same insert listener from the socket saved by socketOn, and does nothing if no
     * socket was found there.
     */
    private void socketOff() {
        if (mSocket != null) {
            mSocket.off("album:insert", createSocket);
        }
    }
}
