/*
 * Shows a newest-first, paged list of announcements and post notifications for the current user,
 * fetched as JSON arrays over Volley and kept live through socket events. onCreate wires
 * pull-to-refresh, retry and back, then asks initAnnouncement for page 0. onResponse turns each
 * page into Items through insertData, builds the adapter on the first successful page and only
 * then subscribes to the shared socket. The adapter requests the next page when the last row
 * binds. Tapping an unread row first sends a read PUT, and the post or announcement dialog opens
 * only in that PUT's success callback.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Dialog.AnnounceMentDialog;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * The activity is itself the success and error listener for page requests and read PUTs, so the
 * first load, refresh and pagination all arrive in the same onResponse and onErrorResponse.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONArray>, Response.ErrorListener {

    private CommentAdapter adapter;
    private RecyclerView anouncelist;
    /**
     * Single backing list that the adapter also reads: refresh clears it, pages append to it,
     * socket inserts prepend to it and socket updates replace rows in place, so changes show only
     * after a notify call.
     */
    private List<Items> lists = new ArrayList<>();
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Zero-based page index formatted into the announcement URL; refresh resets it to 0 and
     * setPagination recomputes it from the list size.
     */
    private int PAGE_NUMBER = 0;
    private View failedConnectionView;
    private ProgressDialog pd;
    /**
     * False until the first successful page builds the adapter and opens the socket; later pages
     * only notify the existing adapter.
     */
    private boolean onFirstLoad = false;
    /**
     * Set by pull-to-refresh so that the next response drops the old rows before it appends the
     * new page.
     */
    private boolean isReferesh = false;
    /**
     * Makes the user fetch and intent dialog triggered by a TYPE extra run at most once for this
     * activity.
     */
    private boolean isAnnouncementShown;
    private int selectedPosition;
    /**
     * True while a next-page request is pending, or after a page came back empty; either case
     * stops setPagination from asking again.
     */
    private boolean isPagination;
    private LinearLayoutManager mLayoutManager;
    /**
     * Spinner of the row that started the current page request; hidden on both response and error.
     */
    private SpinKitView loadingViewRef;
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        Fabric.with(this, new Crashlytics());
        anouncelist = (RecyclerView) findViewById(R.id.anounccelist);
        failedConnectionView = findViewById(R.id.failed_connection);
        findViewById(R.id.retry).setOnClickListener(this);
        findViewById(R.id.bactto).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Notifications");
        // The token is read from AppStore into the static field before any request below is made.
        C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
        ((TextView) findViewById(R.id.not_item)).setTypeface(C.getBlackToBlackFont(this));
        C.getAppID();
        C.loadAnimationForShagun();
        if (lists.size() > 0) {
            lists.clear();
        }
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // Refresh restarts from page 0 without the progress dialog, because the pull spinner is
        // already visible; isReferesh tells onResponse to drop the old rows first.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isReferesh = true;
                PAGE_NUMBER = 0;
                makeAnouncementRequest(false);
            }
        });
        initAnnouncement();
    }

    /**
     * When offline, no request is sent; the failed-connection view is shown instead, and its retry
     * button calls back here.
     */
    private void initAnnouncement() {
        if (C.isNetworkAvailable(this)) {
            failedConnectionView.setVisibility(View.GONE);
            makeAnouncementRequest(true);
        } else {
            failedConnectionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.retry:
                initAnnouncement();
                break;
            // Back restores NEED_TO_SHOW_SERVER_NOTIFICATION; when the intent carries a TYPE
            // extra, HomeActivity is started before finishing, so leaving this screen lands there.
            case R.id.bactto:
                C.NEED_TO_SHOW_SERVER_NOTIFICATION = true;
                if (getIntent().getStringExtra(ConstantValues.TYPE) != null) {
                    startActivity(new Intent(this, HomeActivity.class));
                }
                finish();
                this.overridePendingTransition(0, R.anim.exit_to_right);
                break;
        }

    }

    /**
     * Called once, on the first successful page; later pages reuse this adapter over the same
     * lists instance, and overscroll is attached only if that first page had rows.
     */
    private void setAnnouncementAdapter() {
        adapter = new CommentAdapter(lists);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_scroll_from_bottom);
        anouncelist.setLayoutAnimation(controller);
        anouncelist.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        anouncelist.setLayoutManager(mLayoutManager);
        anouncelist.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            OverScrollDecoratorHelper.setUpOverScroll(anouncelist, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }

    /**
     * PUTs {"read": read} for the notification record itemId. Only on success does it open
     * SinglePostActivity (isNotification) or the announcement dialog for items. A failure goes to
     * the activity's onErrorResponse, so nothing opens.
     */
    private void setReadNotificationRequest(boolean read, final boolean isNotification, String itemId, final Items items) {
        pd = C.getProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("read", read);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The path is built from the notification record id and the app id, not from the post or
        // announcement id.
        Net.makeRequest(Request.Method.PUT, C.BASE_URL + String.format(ApiName.NOTIFICATION_READ, itemId, C.APP_ID), jsonObject.toString(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        if (isNotification)
                            startActivity(new Intent(NotificationActivity.this, SinglePostActivity.class).putExtra(ConstantValues.POST_ID, items.id).putExtra(ConstantValues.ACTION_NAME, items.action));
                        else
                            new AnnounceMentDialog(NotificationActivity.this, items.message, items.description).show();
                    }
                }, this);

    }

    /**
     * Fetches page PAGE_NUMBER with PAGE_SIZE rows, sorted on the creation field with order -1;
     * showProgress is false for refresh and pagination, which have their own spinners.
     */
    private void makeAnouncementRequest(boolean showProgress) {
        if (showProgress) {
            pd = C.getProgressDialog(this);
        }
        HashMap<String, String> map = new HashMap();
        map.put(RequestParams.SORT_BY, RequestParams.CREATED_ON);
        map.put(RequestParams.ORDER, "-1");
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.ANOUNCEMENT_API, C.APP_ID, PAGE_NUMBER, ConstantValues.PAGE_SIZE), map, this, this);
    }

    /**
     * Fetches the current user and stores it on success; both the success and error paths then
     * show the dialog built from the TITLE and MESSAGES intent extras, so that dialog appears
     * whatever the user request returns.
     */
    private void makeUserRequest() {
        pd = C.getProgressDialog(this);
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID), new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                // The status is read from a static getter on CustomJsonRequest rather than from
                // the response object.
                if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                    new AppStore(NotificationActivity.this).setData(ConstantValues.USER_INFO, response.toString());
                    C.setData(NotificationActivity.this, response.toString());
                }
                new AnnounceMentDialog(NotificationActivity.this, getIntent().getStringExtra(ConstantValues.TITLE), getIntent().getStringExtra(ConstantValues.MESSAGES)).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                new AnnounceMentDialog(NotificationActivity.this, getIntent().getStringExtra(ConstantValues.TITLE), getIntent().getStringExtra(ConstantValues.MESSAGES)).show();
            }
        });
    }

    /**
     * Shared error path for page requests and read PUTs: dismisses whichever dialog pd last
     * pointed to, stops the refresh spinner and hides the pagination spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (pd != null)
            pd.dismiss();

        C.getResponseError(error, this);
        pullRefreshLayout.setRefreshing(false);
        if (loadingViewRef != null) {
            loadingViewRef.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: spinners are hidden first, then old rows are cleared on refresh, so a
     * refreshed first page does not land after stale rows.
     */
    @Override
    public void onResponse(JSONArray response) {
        if (loadingViewRef != null) {
            loadingViewRef.setVisibility(View.GONE);
        }
        if (pd != null)
            pd.dismiss();

        if (isReferesh) {
            if (lists.size() > 0) {
                lists.clear();
                adapter.notifyDataSetChanged();
            }

            isReferesh = false;
            pullRefreshLayout.setRefreshing(false);
        }

        if (CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model model = new Model(response.toString());
            Model[] models = model.getArray(response.toString());
            // An empty page sets isPagination to true, which blocks further page requests; any
            // non-empty page allows paging again.
            isPagination = (!(models.length > 0));
            for (Model md : models) {
                // The empty socket argument puts insertData in append mode.
                insertData(md, "");
            }

            // The socket is subscribed only after the adapter exists, so socket inserts and
            // updates, which call adapter notify methods, never run before the adapter is built.
            if (!onFirstLoad) {
                setAnnouncementAdapter();
                anouncelist.startAnimation(C.FRAGMENT_ANIMATION);
                onFirstLoad = true;
                openSocket();
            } else if (adapter.getItemCount() > 0) {
                adapter.notifyDataSetChanged();
            }

            // The empty-state label follows the list size after each successful page.
            if (lists.size() > 0) {
                findViewById(R.id.not_item).setVisibility(View.GONE);
            } else findViewById(R.id.not_item).setVisibility(View.VISIBLE);
        }

        // This runs on every response, including non-success ones, but the isAnnouncementShown
        // flag limits it to one call.
        if (getIntent().getStringExtra(ConstantValues.TYPE) != null && !isAnnouncementShown) {
            isAnnouncementShown = true;
            makeUserRequest();
        }
    }

    /**
     * An announcement type id takes precedence over a post type id, and records with neither are
     * dropped. socket selects the mode: "" appends, SOCKET_UPDATE replaces the row at position,
     * Socket_CREATE prepends it.
     */
    private void insertData(Model md, String socket) {
        if (!TextUtils.isEmpty(md.getAnnouncementTypeId())) {
            setAnnouncmentData(md, socket, -1);
        } else if (!TextUtils.isEmpty(md.getPostTypeId())) {
            setNotificationData(md, socket, -1);
        }
    }

    /**
     * Each level of the record is parsed from the previous one: announcement type, then
     * announcement and action, then the announcement's user. The row takes its message from the
     * action, its body text and severity from the announcement, and its name from that user; path
     * and thumbnail are empty, so no post image is shown.
     */
    private void setAnnouncmentData(Model md, String socket, int position) {
        Model announcementType = new Model(md.getAnnouncementTypeId());
        Model announcement = new Model(announcementType.getAnnouncementId());
        Model action = new Model(announcementType.getActionId());
        Model user = new Model(announcement.getUserId());
        if (socket.equals("")) {
            lists.add(new Items(md.getId(), announcement.getId(), action.getMessage(), announcement.getText(), user.getFirstName() + " " + user.getLastName(), announcement.getSeverity(), announcement.getCreatedOn(), "", "", md.is_Read(), md.getJsonObject().toString(), ConstantValues.ANNOUNCEMENT, ""));
        } else if (socket.equals(ConstantValues.SOCKET_UPDATE)) {
            // Replaces the row at the position found by updateNotification and redraws the whole
            // list.
            lists.set(position, new Items(md.getId(), announcement.getId(), action.getMessage(), announcement.getText(), user.getFirstName() + " " + user.getLastName(), announcement.getSeverity(), announcement.getCreatedOn(), "", "", md.is_Read(), md.getJsonObject().toString(), ConstantValues.ANNOUNCEMENT, ""));
            adapter.notifyDataSetChanged();
        } else if (socket.equals(ConstantValues.Socket_CREATE)) {
            // A new row goes to index 0 with notifyItemInserted(0), so it appears at the top.
            lists.add(0, new Items(md.getId(), announcement.getId(), action.getMessage(), announcement.getText(), user.getFirstName() + " " + user.getLastName(), announcement.getSeverity(), announcement.getCreatedOn(), "", "", md.is_Read(), md.getJsonObject().toString(), ConstantValues.ANNOUNCEMENT, ""));
            adapter.notifyItemInserted(0);
        }
    }

    /**
     * Post notifications use a fixed "Post" description, which onBindViewHolder colors, and store
     * the action name that SinglePostActivity receives on tap.
     */
    private void setNotificationData(Model md, String socket, int position) {
        Model modelNotification = new Model(md.getPostTypeId());
        Model mUserAction = new Model(modelNotification.getActionId());
        Model post = new Model(modelNotification.getPostId());
        Model user = new Model(modelNotification.getByUser());
        if (socket.equals("")) {
            // For post notifications, id holds the post id that SinglePostActivity opens, and
            // itemId holds the notification record id used for the read PUT and socket matching.
            lists.add(new Items(md.getId(), post.getId(), mUserAction.getMessage(), "Post", user.getFirstName() + " " + user.getLastName(), "", modelNotification.getCreatedOn(), user.getPath(), post.getThumbnail(), md.is_Read(), md.getJsonObject().toString(), ConstantValues.NOTIFICATION, new Model(modelNotification.getActionId()).getName()));
        } else if (socket.equals(ConstantValues.SOCKET_UPDATE)) {
            lists.set(position, new Items(md.getId(), post.getId(), mUserAction.getMessage(), "Post", user.getFirstName() + " " + user.getLastName(), "", modelNotification.getCreatedOn(), user.getPath(), post.getThumbnail(), md.is_Read(), md.getJsonObject().toString(), ConstantValues.NOTIFICATION, new Model(modelNotification.getActionId()).getName()));
            adapter.notifyDataSetChanged();
        } else if (socket.equals(ConstantValues.Socket_CREATE)) {
            lists.add(0, new Items(md.getId(), post.getId(), mUserAction.getMessage(), "Post", user.getFirstName() + " " + user.getLastName(), "", modelNotification.getCreatedOn(), user.getPath(), post.getThumbnail(), md.is_Read(), md.getJsonObject().toString(), ConstantValues.NOTIFICATION, new Model(modelNotification.getActionId()).getName()));
            adapter.notifyItemInserted(0);
        }
    }


    /**
     * Only SOCKET_UPDATE is handled: every row whose itemId equals the incoming id is rebuilt in
     * place, and ids that are not in the list are ignored.
     */
    private void updateNotification(Model model, String event) {
        if (event.equals(ConstantValues.SOCKET_UPDATE)) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).itemId.equals(model.getId())) {
                    if (!TextUtils.isEmpty(model.getAnnouncementTypeId())) {
                        setAnnouncmentData(model, event, i);
                    } else if (!TextUtils.isEmpty(model.getPostTypeId())) {
                        setNotificationData(model, event, i);
                    }

                }
            }
        }
    }

    /**
     * Socket callbacks run on the socket's own thread, so the work is posted to the UI thread
     * before lists or the adapter are touched; args[0] is parsed as the JSON record.
     */
    private Emitter.Listener updateSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNotification(new Model(args[0].toString()), ConstantValues.SOCKET_UPDATE);
                }
            });
        }
    };
    private Emitter.Listener insertSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertData(new Model(args[0].toString()), ConstantValues.Socket_CREATE);
                }
            });
        }
    };

    /**
     * Reuses the socket held statically by BService; if it is null, no live updates arrive. While
     * this screen listens, NEED_TO_SHOW_SERVER_NOTIFICATION is false, and back or onDestroy set it
     * to true again.
     */
    private void openSocket() {
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            C.oFFSockets(true);
            C.NEED_TO_SHOW_SERVER_NOTIFICATION = false;
            mSocket.on("notification:update", updateSocket);
            mSocket.on("notification:insert", insertSocket);
        }
    }

    /**
     * Removes only this activity's two listeners, so other listeners on the shared socket stay
     * attached.
     */
    private void closeSocket() {
        mSocket = BService.mServerSocket;
        if (mSocket != null) {
            mSocket.off("notification:update", updateSocket);
            mSocket.off("notification:insert", insertSocket);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        C.NEED_TO_SHOW_SERVER_NOTIFICATION = true;
        closeSocket();
    }

    /**
     * One list row. type (NOTIFICATION or ANNOUNCEMENT) selects the binding branch, info keeps the
     * raw record JSON, and isRead drives the row tint and whether a tap sends the read PUT first.
     */
    private class Items {
        public String id;
        public String message;
        public String name;
        public String sevrity;
        public String date;
        public String info;
        public String description;
        public String type;
        public String path;
        public String postThumbnail;
        private boolean isRead;
        public String itemId;
        public String action;

        public Items(String itemId, String id, String message, String description, String name, String sevrity, String date, String path, String postThumbnail, boolean isRead, String info, String type, String action) {
            this.id = id;
            this.message = message;
            this.name = name;
            this.sevrity = sevrity;
            this.date = date;
            this.info = info;
            this.description = description;
            this.type = type;
            this.path = path;
            this.postThumbnail = postThumbnail;
            this.isRead = isRead;
            this.itemId = itemId;
            this.action = action;
        }
    }

    /**
     * lastPosition holds the highest position bound so far, so each row plays its entry animation
     * only the first time it is reached while scrolling down.
     */
    private class CommentAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<Items> source;
        int lastPosition = -1;

        public CommentAdapter(List<Items> source) {
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_announcement, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final Items items = source.get(position);
            holder.message.setTypeface(C.getRobotoRegularFont(NotificationActivity.this));
            holder.date.setTypeface(C.getRobotoRegularFont(NotificationActivity.this));
            holder.date.setText(C.setTimeFormat(items.date));
            // Announcement rows always have an empty thumbnail, so this hides the post image for
            // them.
            holder.postImage.setVisibility(TextUtils.isEmpty(items.postThumbnail) ? View.GONE : View.VISIBLE);
            // Unread rows get the primary_transparent tint, and read rows get color 0, which is
            // fully transparent.
            holder.itemView.findViewById(R.id.announce_view).setBackgroundColor(items.isRead ? 0 : getResources().getColor(R.color.primary_transparent));
            if (items.type.equals(ConstantValues.NOTIFICATION)) {
                // The text is name + message + description, and the span offsets use items.name's
                // length, so they line up only when C.toTitleCase keeps that length. With a
                // 7-character name and an 11-character message, 0–7 is primary, 7–18 is grey and
                // 18–22 ("Post") is primary.
                Spannable spannable = new SpannableStringBuilder(C.toTitleCase(items.name) + items.message + items.description);
                spannable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                        0,
                        items.name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.greyTextColor)),
                        items.name.length(),
                        items.name.length() + items.message.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // setNotificationData always sets the description to "Post", so notification rows
                // always get this third span.
                if (items.description.equals("Post"))
                    spannable.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                            items.name.length() + items.message.length(),
                            items.name.length() + items.message.length() + items.description.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                holder.message.setText(spannable);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unread row first sends the read PUT and navigates from its success
                        // callback; a read row navigates directly.
                        if (!items.isRead)
                            setReadNotificationRequest(true, true, items.itemId, items);
                        else
                            startActivity(new Intent(NotificationActivity.this, SinglePostActivity.class).putExtra(ConstantValues.POST_ID, items.id).putExtra(ConstantValues.ACTION_NAME, items.action));
                    }
                });

                // Holders are recycled between both row types, so each branch resets the views the
                // other branch sets: here the description and the severity background.
                holder.description.setVisibility(View.GONE);
                holder.severity.setBackgroundResource(0);

                if (!TextUtils.isEmpty(items.path)) {
                    Glide.with(NotificationActivity.this).load(items.path).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(holder.userImage);
                } else {
                    holder.userImage.setImageResource(R.drawable.user_placeholder);
                }

                if (!TextUtils.isEmpty(items.postThumbnail)) {
                    Glide.with(NotificationActivity.this).load(items.postThumbnail).into(holder.postImage);
                }
            } else if (items.type.equals(ConstantValues.ANNOUNCEMENT)) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(items.description);
                holder.message.setText(items.message);
                // Announcements show the app icon instead of a user avatar.
                holder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!items.isRead)
                            setReadNotificationRequest(true, false, items.itemId, items);
                        else
                            new AnnounceMentDialog(NotificationActivity.this, items.message, items.description).show();
                    }
                });
            }
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
                lastPosition = position;
            }
            setPagination(holder, position);

        }

        @Override
        public int getItemCount() {
            return source.size();
        }


        /**
         * Only binding the last row can trigger a page request, and only when no request is
         * pending and the list fills every page so far. With a page size of 10 and PAGE_NUMBER 0,
         * binding row 9 of 10 sets PAGE_NUMBER to 1 and fetches it; a first page of 7 rows gives 7
         * < 10, so no request is sent.
         */
        private void setPagination(MyViewHolder holder, int position) {
            if ((position + 1) == lists.size()) {
                if (!isPagination && lists.size() >= (ConstantValues.PAGE_SIZE * (PAGE_NUMBER + 1))) {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    loadingViewRef = holder.loadingView;
                    isPagination = true;
                    onFirstLoad = true;
                    PAGE_NUMBER = lists.size() / ConstantValues.PAGE_SIZE;
                    makeAnouncementRequest(false);
                }
            } else {
                // A recycled holder may still show the spinner from a previous last row, so rows
                // that are not last hide it.
                holder.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView message;
        TextView date;
        TextView description;
        CircleImageView userImage;
        RelativeLayout severity;
        ImageView postImage;
        SpinKitView loadingView;

        public MyViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);
            description = (TextView) itemView.findViewById(R.id.description);
            userImage = (CircleImageView) itemView.findViewById(R.id.userimage);
            severity = (RelativeLayout) itemView.findViewById(R.id.severity);
            postImage = (ImageView) itemView.findViewById(R.id.postimg);
            loadingView = (SpinKitView) itemView.findViewById(R.id.loading);
        }
    }
}
