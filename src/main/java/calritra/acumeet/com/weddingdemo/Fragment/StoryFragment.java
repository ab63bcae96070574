/*
 * Shows a vertically paged feed of stories that is loaded page by page from the backend and kept
 * current by socket events. onCreateView resets the list and page counter and calls init, which
 * requests page 0 when the network is available. onResponse appends each page to the shared lists
 * field, attaches StoryAdapter the first time only, and later just notifies it. Reaching the last
 * page in the pager asks for the next page when the previous one was full. Between onStart and
 * onStop, socket listeners insert, replace or remove stories in the same list; Item equality by
 * story id keeps those edits from duplicating entries.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;

import me.kaelaela.verticalviewpager.VerticalViewPager;

import org.json.JSONArray;

import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class StoryFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONArray>, Response.ErrorListener {
    private TextView title;
    private TextView nextStoryName;
    private VerticalViewPager viewPager;
    private StoryAdapter storyAdapter;
    private ArrayList<Item> lists = new ArrayList<>();
    /**
     * Zero-based page index sent to the server; it only increases while the pager reaches the last
     * item.
     */
    private int pageNumber = 0;
    /**
     * Decides whether onResponse attaches the adapter (first response) or only notifies it (later
     * pages).
     */
    private boolean onFirstLoad = true;
    /**
     * False once a page comes back empty; onResponse then hides the slide-up bar.
     */
    private boolean isPagination = true;
    private TextView notItem;
    private View failedConnection;
    /**
     * Set by socketOn from BService.mServerSocket and reused by socketOff, so onStop does nothing
     * when onStart never registered.
     */
    private Socket mSocket;

    private LinearLayout slideUpView;
    private ProgressDialog pd;

    public StoryFragment() {
    }

    public StoryFragment(TextView title) {
        this.title = title;
        setArguments(C.getViewArguments(title));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.story, container, false);
        TextView nextText = (TextView) view.findViewById(R.id.next);
        nextStoryName = (TextView) view.findViewById(R.id.next_name);
        viewPager = (VerticalViewPager) view.findViewById(R.id.vertical_viewpager);
        slideUpView = (LinearLayout) view.findViewById(R.id.slideup);
        notItem = (TextView) view.findViewById(R.id.not_item);
        failedConnection = view.findViewById(R.id.failed_connection);

        nextText.setTypeface(C.getRobotoMediumFont(getActivity()));
        nextStoryName.setTypeface(C.getBlackToBlackFont(getActivity()));

        if (title == null)
            title = (TextView) C.getArgumentView(this, 0);
        title.setText(C.getFixedText(ConstantValues.OUR_STORY));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        storyAdapter = new StoryAdapter();
        slideUpView.setVisibility(View.GONE);
        notItem.setTypeface(C.getBlackToBlackFont(getActivity()));
        // The page listener is installed before any data arrives, so it already works when the
        // first page fills the pager.
        makePagination();
        view.findViewById(R.id.slideup).setOnClickListener(this);
        view.findViewById(R.id.retry).setOnClickListener(this);
        // The fragment instance can outlive its view, so old stories and the page counter are
        // reset before page 0 is requested again.
        if (lists.size() > 0) {
            lists.clear();
        }
        pageNumber = 0;
        init();
        return view;
    }

    /**
     * With no network it only shows the failure view; the retry button calls this again.
     */
    private void init() {
        if (C.isNetworkAvailable(getActivity())) {
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.GONE);
            onFirstLoad = true;
            makeOurStoryRequest();
        } else {
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.VISIBLE);
        }
    }

    private void makePagination() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last loaded item the next-story bar is hidden and more data may be
                // requested; on any other item it shows the next story's title.
                if (position == (lists.size() - 1)) {
                    slideUpView.setVisibility(View.GONE);
                    // A page is fetched only if every page so far came back full. If the page size
                    // were 10, 10 stories after page 0 give 10 >= 10 × 1 and page 1 is requested;
                    // if that page returns 4, 14 < 20 and no further request is made.
                    if (lists.size() >= (ConstantValues.PAGE_SIZE  * (pageNumber + 1))) {
                        pageNumber++;
                        makeOurStoryRequest();
                    }
                } else {
                    slideUpView.setVisibility(View.VISIBLE);
                    // Safe because position is not the last index here, so position + 1 is still
                    // within the list.
                    Item item = lists.get(position + 1);
                    nextStoryName.setText(item.storyTitle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideup:
                // Advances the pager by one item; a target past the last index is left to the
                // pager.
                if (viewPager.getCurrentItem() != lists.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.retry:
                init();
                break;
        }
    }


    /**
     * Uses the current pageNumber, so callers must set the page before calling; the URL carries
     * C.APP_ID, pageNumber and ConstantValues.PAGE_SIZE, in that order.
     */
    private void makeOurStoryRequest() {
        pd = C.getProgressDialog(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put(RequestParams.SORT_BY, RequestParams.CREATED_ON);
        // Sorted by creation time with order "-1", together with the RequestParams.CREATED_ON sort
        // key.
        params.put(RequestParams.ORDER, "-1");
        // The server receives the dp87 dimension in pixels as TW and the screen width as PW.
        params.put(RequestParams.TW, "" + getResources().getDimension(R.dimen.dp87));
        params.put(RequestParams.PW, "" + C.getScreenWidth(getActivity()));
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.GET_OUR_STORIES_API, C.APP_ID, pageNumber, ConstantValues.PAGE_SIZE)
                , params, this, this);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, getActivity());
    }

    /**
     * Only a success code changes the list; any other code just dismisses the dialog.
     */
    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        // The status comes from a static getter on CustomJsonArrayRequest, not from the response
        // array.
        int code = CustomJsonArrayRequest.getStatusCode();
        if (code == ConstantValues.SUCCESS_CODE) {
            Model model = new Model(response.toString());
            Model[] modelItem = model.getArray(response.toString());
            isPagination = modelItem.length > 0;
            for (Model item : modelItem) {
                lists.add(new Item(item.getId(), item.getTitle(), item.getDescription(), item.getImagePath(), item.getThumbnail(), item.getModificationOn()));
            }
            // The adapter is attached on the first successful response, so getCount first runs
            // with data already in the list.
            if (onFirstLoad) {
                onFirstLoad = false;
                viewPager.setAdapter(storyAdapter);
                viewPager.startAnimation(C.FRAGMENT_ANIMATION);
                // The first page opens on story 0, so the bar names modelItem[1], the next one
                // down; a single story leaves the bar hidden.
                if (modelItem.length > 1) {
                    slideUpView.setVisibility(View.VISIBLE);
                    nextStoryName.setText(modelItem[1].getTitle());
                }
            } else {
                // A later page is only fetched while the user is on the last loaded story, so the
                // story that comes next is the first of the new page.
                if (modelItem.length > 0) {
                    slideUpView.setVisibility(View.VISIBLE);
                    nextStoryName.setText(modelItem[0].getTitle());
                }
                storyAdapter.notifyDataSetChanged();
            }
            // Applied after the branches above, so an empty page hides the bar even if it was
            // shown before.
            if (!isPagination) {
                slideUpView.setVisibility(View.GONE);
            }
            // The empty-state label shows only when no story has loaded at all, including after an
            // empty first page.
            if (lists.size() > 0) {
                notItem.setVisibility(View.GONE);
            } else {
                notItem.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Reads the outer lists field for its count and content, so list edits show up once
     * notifyDataSetChanged is called.
     */
    private class StoryAdapter extends PagerAdapter {
        LayoutInflater inflater;


        public StoryAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Item item = lists.get(position);
            View imgDisplay = inflater.inflate(R.layout.custom_story, container, false);
            TextView tTitle = (TextView) imgDisplay.findViewById(R.id.titlestory);
            TextView sTitle = (TextView) imgDisplay.findViewById(R.id.storytext);
            ImageView displayImage = (ImageView) imgDisplay.findViewById(R.id.storyimg);

            sTitle.setTypeface(C.getRobotoRegularFont(getActivity()));

            tTitle.setText(C.getFixedText(item.storyTitle));
            sTitle.setText(item.storyDescription);
            // storyImage, filled from the model's thumbnail, is shown in the page, and the frame
            // placeholder is used both while loading and on failure.
            Glide.with(getActivity()).load(item.storyImage).placeholder(R.drawable.frame_placeholder).error(R.drawable.frame_placeholder).centerCrop().into(displayImage);

            Glide.with(getActivity()).load(item.path);

            displayImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom screen receives the full image path, not the thumbnail shown in the
                    // page.
                    startActivity(new Intent(getActivity(), ImageZoomActivity.class).putExtra(ConstantValues.PATH, item.path));
                }
            });
            ((ViewPager) container).addView(imgDisplay);
            return imgDisplay;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        // Rebuild every page whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Routes a socket event by name: update and remove go to itemUpdate, create puts a new story
     * at the front of the list unless one with the same id is already there.
     */
    private void addItems(Model item, String socketName) {
        if (socketName.equals(ConstantValues.SOCKET_STORY_UPDATE)) {
            itemUpdate(item, socketName);
        } else if (socketName.equals(ConstantValues.SOCKET_STORY_REMOVE)) {
            itemUpdate(item, ConstantValues.SOCKET_STORY_REMOVE);
        } else if (socketName.equals(ConstantValues.SOCKET_STORY_CREATE)) {
            if (isValidAdd(item)) {
                lists.add(0, new Item(item.getId(), item.getTitle(), item.getDescription(), item.getImagePath(), item.getThumbnail(), item.getModificationOn()));
            }
            // Notified even when the add was skipped; with POSITION_NONE in the adapter every page
            // is rebuilt.
            storyAdapter.notifyDataSetChanged();
        } else {
            if (isValidAdd(item)) {
                lists.add(new Item(item.getId(), item.getTitle(), item.getDescription(), item.getImagePath(), item.getThumbnail(), item.getModificationOn()));
            }
        }
    }

    /**
     * Scans the whole list for stories whose id matches the event's id and applies the update or
     * removal to them.
     */
    private void itemUpdate(Model item, String socketName) {
        for (int i = 0; i < lists.size(); i++) {
            Item dataItem = lists.get(i);
            if (dataItem.storyId.equals(item.getId())) {
                if (socketName.equals(ConstantValues.SOCKET_STORY_UPDATE)) {
                    // A matching story is replaced only when C.isNeedUpdate accepts the stored and
                    // incoming modificationOn values; otherwise the old entry stays.
                    if (C.isNeedUpdate(dataItem.modificationOn, item.getModificationOn())) {
                        lists.set(i, new Item(item.getId(), item.getTitle(), item.getDescription(), item.getImagePath(), item.getThumbnail(), item.getModificationOn()));
                    }
                    storyAdapter.notifyDataSetChanged();
                } else if (socketName.equals(ConstantValues.SOCKET_STORY_REMOVE)) {
                    lists.remove(i);
                    storyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Because Item.equals compares only storyId, this reports false whenever any stored story has
     * the same id, whatever the other fields hold.
     */
    private boolean isValidAdd(Model item) {
        return !lists.contains(new Item(item.getId(), item.getTitle(), item.getDescription(), item.getImagePath(), item.getThumbnail(), item.getModificationOn()));
    }

    /**
     * Socket callbacks are moved onto the UI thread with runOnUiThread, because addItems changes
     * lists and notifies the adapter.
     */
    private Emitter.Listener updateSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Story Update", args[0].toString());
                    // UPDATE SOCKET
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_STORY_UPDATE);
                }
            });
        }
    };
    private Emitter.Listener createSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Story Update", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_STORY_CREATE);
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
                    Log.e("Story Update", args[0].toString());
                    addItems(new Model(args[0].toString()), ConstantValues.SOCKET_STORY_REMOVE);
                }
            });
        }
    };


    /**
     * The three event names each map to one listener; socketOff must remove the same listener
     * instances, which is why they are fields.
     */
    private void socketOn() {
        mSocket = BService.mServerSocket;
        mSocket.on("our-story:update", updateSocket);
        mSocket.on("our-story:insert", createSocket);
        mSocket.on("our-story:remove", removeSocket);
    }

    private void socketOff() {
        mSocket.off("our-story:update", updateSocket);
        mSocket.off("our-story:insert", createSocket);
        mSocket.off("our-story:remove", removeSocket);
    }

    /**
     * Listeners are registered only when the service socket exists; C.oFFSockets(true) is called
     * just before.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (BService.mServerSocket != null) {
            C.oFFSockets(true);
            socketOn();
        }
    }

    /**
     * Unregisters the listeners so socket events stop changing the list while the fragment is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSocket != null) {
            socketOff();
        }
    }


    /**
     * One story in the pager; equals and hashCode use only storyId.
     */
    private class Item {
        public String storyId;
        public String storyDescription;
        public String storyImage;
        public String storyTitle;
        public String modificationOn;
        public String path;

        /**
         * The order differs from the field order: callers pass the model's image path as path and
         * its thumbnail as storyImage.
         */
        public Item(String storyId, String storyTitle, String storyDescription, String path, String storyImage, String modificationOn) {
            this.storyId = storyId;
            this.storyDescription = storyDescription;
            this.storyImage = storyImage;
            this.storyTitle = storyTitle;
            this.modificationOn = modificationOn;
            this.path = path;
        }

        // the same story, whatever its fields hold now
        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).storyId.equals(storyId);
        }

        /**
         * Built from storyId alone so it agrees with equals, keeping hash-based collections
         * consistent with contains.
         */
        @Override
        public int hashCode() {
            return storyId.hashCode();
        }


    }
}
