/*
 * Loads the users who liked the post named by the POST_ID extra from the likes list API, one page
 * at a time, and lists them in a vertical RecyclerView. The first successful response builds the
 * adapter, and scrolling to the bottom of a full page requests the next page, whose rows are
 * appended to the same list and announced with notifyDataSetChanged. PAGE_NUMBER, isPagination and
 * onFirstLoad are shared by the scroll listener and the two Volley callbacks: they pick the page
 * to fetch, block overlapping requests and choose between building and refreshing the adapter.
 * Tapping a row opens a UserProfile dialog.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class LikesActivity extends AppCompatActivity implements Response.Listener<JSONArray>, Response.ErrorListener {
    private RecyclerView likesList;
    private LikesAdapter adapter;
    /**
     * Handed to LikesAdapter by reference, so appending here and notifying the adapter is enough
     * to show a new page.
     */
    private List<Items> lists = new ArrayList<>();
    private int pastVisiblesItems, visibleItemCount, totalItemCount, selectedPosition;
    private ProgressDialog pd;
    /**
     * Zero-based page index sent with each request, set from the loaded row count before a
     * follow-up request and stepped back after a failed one.
     */
    private int PAGE_NUMBER = 0;
    /**
     * True while a follow-up page request is in flight, so later scroll events do not send it
     * again.
     */
    private boolean isPagination;
    private LinearLayoutManager mLayoutManager;
    /**
     * Stays false until the first scroll-triggered request, so only the first response creates the
     * adapter and later ones refresh it.
     */
    private boolean onFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_likes);

        likesList = (RecyclerView) findViewById(R.id.likeslist);
        TextView title = (TextView) findViewById(R.id.title);

        title.setTypeface(C.getBlackToBlackFont(this));
        title.setText(C.getFixedText("Likes"));

        findViewById(R.id.bactto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.bottom_down);
            }
        });

        makeLikeRequest();
        makePagination();
    }

    private void makePagination() {
        likesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // mLayoutManager is set only in setLikesAdapter, which runs once the first
                    // page has arrived, and upward scrolls (dy <= 0) are ignored.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // True when the last loaded row is on screen, for example 10 rows with 6
                    // visible starting at index 4.
                    if (!isPagination && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        // Only request more when every loaded page came back full
                        if (totalItemCount == (ConstantValues.PAGE_SIZE * (PAGE_NUMBER + 1))) {
                            isPagination = true;
                            Log.e("totalItemCount", totalItemCount + "");
                            Log.v("...", "Last Item Wow !");
                            onFirstLoad = true;
                            // With a page size of 10 and 10 rows loaded, PAGE_NUMBER becomes 1 and
                            // the next request asks for the second page. A short page such as 7
                            // rows fails the check above, so no further requests follow.
                            PAGE_NUMBER = totalItemCount / ConstantValues.PAGE_SIZE;
                            makeLikeRequest();
                        }
                    }
                }
            }
        });
    }

    private void setLikesAdapter() {
        adapter = new LikesAdapter(lists);
        likesList.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        likesList.setLayoutManager(mLayoutManager);
        likesList.setAdapter(adapter);

        // The bounce effect is added only when the first page had rows.
        if (adapter.getItemCount() > 0)
            OverScrollDecoratorHelper.setUpOverScroll(likesList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void makeLikeRequest() {
        // Each request gets a new dialog from C.getProgressDialog, and both callbacks dismiss it.
        pd = C.getProgressDialog(this);
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.LIKES_LIST_API,
                getIntent().getStringExtra(ConstantValues.POST_ID), C.APP_ID,
                PAGE_NUMBER, ConstantValues.PAGE_SIZE), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        // The row count does not change after a failure, so the full-page check passes again on
        // the next scroll and recomputes the same page.
        if (isPagination)
            PAGE_NUMBER--; // the page failed: ask for it again on the next scroll
        isPagination = false;
        C.getResponseError(error, this);
    }

    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        isPagination = false;
        // The status code comes from a static on CustomJsonArrayRequest, not from the response
        // body, and on any other code the list and adapter stay as they are.
        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            List<Model> userLists = Arrays.asList(new Model().getArray(response));
            for (Model like : userLists) {
                // A Model built from each like's user id supplies the name, image path and mobile,
                // while the like itself supplies the time shown.
                Model model = new Model(like.getUserId());
                lists.add(new Items(model.getId(), model.getFirstName() + " " + model.getLastName(),
                        model.getImagePath(), model.getMobileNumber(), like.getCreatedOn()));
            }

            // An empty first page still builds an adapter, just with no rows.
            if (!onFirstLoad) {
                setLikesAdapter();
            } else {
                if (adapter.getItemCount() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class LikesAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<Items> source;

        public LikesAdapter(List<Items> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_likes, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Items items = source.get(position);
            holder.userName.setTypeface(C.getRobotoRegularFont(LikesActivity.this));

            holder.userName.setText(C.toTitleCase(items.name));
            holder.time.setText(C.setTimeFormat(items.time));

            if (!TextUtils.isEmpty(items.userImage) && items.userImage != null) {
                Glide.with(LikesActivity.this)
                        .load(items.userImage)
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .into(holder.userImage);
            } else {
                // Holders are recycled, so without this reset a row with no image would keep the
                // previous row's picture.
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The team argument is C.SELECTED_TEAM when the row's user id equals
                    // C.USER_ID, and otherwise the C.USER_WITH_TEAM value for that id.
                    new UserProfile(LikesActivity.this, items.name, items.userImage,
                            items.userMobile, C.USER_ID.equals(items.userId) ?
                            C.SELECTED_TEAM : C.USER_WITH_TEAM.get(items.userId), items.userId).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userName, time;
        CircleImageView userImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userImage = (CircleImageView) itemView.findViewById(R.id.userimage);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Row data built in onResponse, and time holds the raw created-on value, which is formatted
     * only when bound.
     */
    private class Items {
        private String name, userImage, userId, userMobile, time;

        public Items(String userId, String name, String userImage, String mobile, String time) {
            this.name = name;
            this.userImage = userImage;
            this.userId = userId;
            this.userMobile = mobile;
            this.time = time;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Pairs with the slide-in animation from onCreate, so leaving slides the screen down.
        overridePendingTransition(0, R.anim.bottom_down);
    }
}
