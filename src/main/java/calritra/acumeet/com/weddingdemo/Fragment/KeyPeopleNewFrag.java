/*
 * Shows the key people of up to two groups as a scrolling list with a pair of group tabs above it.
 * onCreateView resets state and calls init, which checks the network and requests the group list.
 * onResponse labels the tabs, stores each group id as the tab's tag and loads the first group's
 * members. memberResponse turns member pages into KeyPeopleItems in the shared lists field and
 * builds or refreshes the adapter. Tab clicks, pull-to-refresh and scrolling to the last row all
 * go back through makeKeyMemberRequest, steered by PAGE_NUMBER, groupId and the isReferesh,
 * isPagination, onFirstLoad and apiType flags, while socket listeners apply insert, update and
 * remove events for the shown group.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import calritra.acumeet.com.weddingdemo.Activity.KeyPeopleNewActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.KeyPeopleItems;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * Serves as the click listener for both tabs and the retry button, the success listener for the
 * group list request and the error listener for both the group and the member requests.
 */
public class KeyPeopleNewFrag extends Fragment implements View.OnClickListener,Response.Listener<JSONArray>,Response.ErrorListener {
    private RecyclerView keyPeopleItems;
    private KeyPeopleAdapter adapter;
    /**
     * Backing list for the adapter, which holds this same reference, so every change here must be
     * followed by an adapter notify call; it is also handed whole to the detail activity.
     */
    private ArrayList<KeyPeopleItems>  lists = new ArrayList<>();
    private RelativeLayout groupOneborder,groupTwoBorder;
    private TextView groupOne,groupTwo;
    /**
     * Zero-based page index put into the request URLs; reset to 0 on refresh and tab switch, and
     * recomputed from the list size when paging forward.
     */
    private int PAGE_NUMBER = 0;
    private LinearLayout addGroup;
    private LinearLayoutManager layoutManager;
    private View gt_shadow_one,gt_shadow_two,go_shadow_one,go_shadow_two,failedConnection;
    /**
     * True from the start of a pull-to-refresh until its response or error; it blocks overlapping
     * refreshes and makes memberResponse clear the list before adding the new page.
     */
    private boolean isReferesh;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Blocks a second page request while one is in flight; memberResponse also sets it when a page
     * comes back empty, which stops any further paging.
     */
    private boolean isPagination;
    /**
     * Spinner of the row that started the current page request, hidden again on response or error.
     */
    private SpinKitView loadingViewRef;
    private TextView title;
    private ProgressDialog pd;
    private String teamInfo = "";
    /**
     * Id of the group whose members are listed; paging and refresh reuse it, and socket events are
     * matched against it.
     */
    private String groupId = "";
    private  Socket mSocket;
    /**
     * False until the adapter is first built, so memberResponse knows whether to create the
     * adapter or only notify it.
     */
    private boolean onFirstLoad = false;
    private  int selectedPosition;
    /**
     * Set to CLEAR by a tab click so the next member response replaces the list instead of
     * appending to it.
     */
    private String apiType = "";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must remain.
     */
    public KeyPeopleNewFrag(){
    }

    /**
     * Also stores the title view through C.getViewArguments, so onCreateView can get it back
     * through C.getArgumentView when a re-created instance has a null title field.
     */
    public KeyPeopleNewFrag (TextView textView){
        this.title = textView;
        setArguments(C.getViewArguments(textView));
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Fabric.with(getActivity(),new Crashlytics());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.key_people_new_frg, container, false);
        keyPeopleItems = (RecyclerView) view.findViewById(R.id.keyitems);
        addGroup = (LinearLayout) view.findViewById(R.id.add);
        groupOne = (TextView) view.findViewById(R.id.groupone);
        groupTwo = (TextView) view.findViewById(R.id.grouptwo);
        groupOneborder = (RelativeLayout) view.findViewById(R.id.grouponeborder);
        groupTwoBorder = (RelativeLayout) view.findViewById(R.id.grouptwoborder);
        if (title == null)
            title = (TextView) C.getArgumentView(this, 0);
        title.setText(C.getFixedText(ConstantValues.KEY_PEOPLE));
        groupOne.setTypeface(C.getRobotoMediumFont(getActivity()));
        groupTwo.setTypeface(C.getRobotoMediumFont(getActivity()));
        gt_shadow_one = view.findViewById(R.id.gt_shone);
        gt_shadow_two = view.findViewById(R.id.gt_shtwo);
        go_shadow_two = view.findViewById(R.id.gone_shadowtwo);
        go_shadow_one = view.findViewById(R.id.gone_shadowone);
        failedConnection = view.findViewById(R.id.failed_connection);
        // Fields survive when the view is rebuilt on the same instance, so paging state and old
        // items are reset here; otherwise the first load would append to stale rows.
        onFirstLoad = false;
        groupId = "";
        PAGE_NUMBER = 0;
        if(lists.size() > 0){
            lists.clear();
        }
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // A pull while a refresh is still running is ignored; otherwise page 0 of the current
        // group is reloaded without a dialog, and memberResponse clears the list because
        // isReferesh is set.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isReferesh){
                    isReferesh = true;
                    PAGE_NUMBER = 0;
                    makeKeyMemberRequest(groupId,false);
                }
            }
        });
        view.findViewById(R.id.grouponeclick).setOnClickListener(this);
        view.findViewById(R.id.grouptwoclick).setOnClickListener(this);
        view.findViewById(R.id.retry).setOnClickListener(this);
        init();
        return view;
    }
    /**
     * Shows the failed-connection view when there is no network, otherwise hides it and starts the
     * group request; the retry button calls this again.
     */
    private void init(){
        if(C.isNetworkAvailable(getActivity())){
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.GONE);
            makeKeyPeopleGroupRequest();
        }else{
            failedConnection.findViewById(R.id.failed_connection).setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.grouponeclick:
                // A tab gets its tag only when the group response fills it, so clicks before
                // loading, or on a second tab the server did not supply, do nothing.
                if (groupOne.getTag() == null) break;
                removeShadow();
                go_shadow_one.setVisibility(View.VISIBLE);
                go_shadow_two.setVisibility(View.VISIBLE);
                groupTwoBorder.setBackgroundResource(0);
                groupOneborder.setBackgroundResource(R.drawable.gallery_frame);
                groupOne.setTextColor(getResources().getColor(R.color.colorPrimary));
                groupTwo.setTextColor(getResources().getColor(R.color.greyTextColor));
                // CLEAR makes memberResponse drop the old group's rows before adding the new ones,
                // and page 0 restarts paging for the new group.
                apiType = ConstantValues.CLEAR;
                PAGE_NUMBER = 0;
                // Appending an empty string turns the tag object into the id string that the URL
                // needs.
                makeKeyMemberRequest(groupOne.getTag()+"",true);
                break;
            case R.id.grouptwoclick:
                if (groupTwo.getTag() == null) break;
                removeShadow();
                gt_shadow_one.setVisibility(View.VISIBLE);
                gt_shadow_two.setVisibility(View.VISIBLE);
                groupOneborder.setBackgroundResource(0);
                groupTwoBorder.setBackgroundResource(R.drawable.gallery_frame);
                groupOne.setTextColor(getResources().getColor(R.color.greyTextColor));
                groupTwo.setTextColor(getResources().getColor(R.color.colorPrimary));
                apiType = ConstantValues.CLEAR;
                PAGE_NUMBER = 0;
                makeKeyMemberRequest(groupTwo.getTag()+"",true);
                break;
            case R.id.retry:
                init();
                break;
        }
    }
    /**
     * Hides all four shadow views so the caller can then show only the selected tab's pair.
     */
    private void removeShadow(){
        gt_shadow_two.setVisibility(View.INVISIBLE);
        gt_shadow_one.setVisibility(View.INVISIBLE);
        go_shadow_two.setVisibility(View.INVISIBLE);
        go_shadow_one.setVisibility(View.INVISIBLE);
    }
    /**
     * Builds a fresh adapter over the shared list with an entry animation and a vertical layout
     * manager; overscroll bounce is added only when there are already items.
     */
    private void setKeypeopleAdapter(){
        adapter = new KeyPeopleAdapter(lists);
        // set a layout animation for the recycler view
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(),
                        R.anim.layout_animation_scroll_from_bottom);
        keyPeopleItems.setLayoutAnimation(controller);
        keyPeopleItems.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        keyPeopleItems.setLayoutManager(layoutManager);
        keyPeopleItems.setAdapter(adapter);
        if(adapter.getItemCount()>0){
            OverScrollDecoratorHelper.setUpOverScroll(keyPeopleItems,
                    OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }
    /**
     * Requests the group list for this app at the current page, sorted by creation time with order
     * -1; the JSON array comes back to this fragment's onResponse.
     */
    private  void makeKeyPeopleGroupRequest(){
        pd = C.getProgressDialog(getActivity());
        HashMap<String,String> map = new HashMap<>();
        map.put(RequestParams.SORT_BY,RequestParams.CREATED_ON);
        map.put(RequestParams.ORDER, "-1");
        Net.makeGetJSONArrayRequest(C.BASE_URL+String.format(ApiName.KEY_PEOPLES_API,C.APP_ID,PAGE_NUMBER,ConstantValues.PAGE_SIZE),map,this,
               this);
    }
    /**
     * Saves groupId first so that paging, refresh and socket filtering later use the same group;
     * the progress dialog appears only when showLoading is true, as for tab switches and the first
     * load.
     */
    private  void makeKeyMemberRequest(String groupId,boolean showLoading){
        this.groupId = groupId;
        if(showLoading){
            pd = C.getProgressDialog(getActivity());
        }
        HashMap<String,String> map = new HashMap<>();
        map.put(RequestParams.SORT_BY,RequestParams.CREATED_ON);
        map.put(RequestParams.ORDER, "-1");
        // getDimension returns pixels as a float, so the width is sent with a decimal part, for
        // example 300.0, while the screen width goes as whatever C.getScreenWidth returns.
        map.put(RequestParams.TW, getResources().getDimension(R.dimen.dp150) + "");
        map.put(RequestParams.PW, C.getScreenWidth(getActivity()) + "");
        // Success goes to memberResponse rather than onResponse, while errors share
        // onErrorResponse with the group request.
        Net.makeGetJSONArrayRequest(C.BASE_URL+String.format(ApiName.KEY_PEOPLE_TEAM_API,groupId,C.APP_ID,PAGE_NUMBER,
                ConstantValues.PAGE_SIZE), map, memberResponse, this);
    }
    //response section
    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingViewRef != null){ loadingViewRef.setVisibility(View.GONE);}
        if (pd != null){ pd.dismiss();}
        C.getResponseError(error,getActivity());
        isReferesh = false;
        isPagination = false;
        pullRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onResponse(JSONArray response) {
        if (pd != null) {pd.dismiss(); }
        // Success is judged by a status code read from a static getter on CustomJsonArrayRequest,
        // not from the response itself.
        if(CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE){
            Model[] array = new Model(response.toString()).getArray(response.toString());
            for (Model model: array) {
               Log.e("jsonobject",model.getJsonObject().toString());
            }
            for(int i = 0;i<array.length;i++){
                Model model = array[i];
                if(i==0){
                    groupOne.setText(model.getName());
                    groupOne.setTag(model.getId());
                    makeKeyMemberRequest(""+model.getId(),true);
                }else if(i==1){
                    groupTwo.setText(model.getName());
                    groupTwo.setTag(model.getId());
                }
            }
        }
        // The add-group bar is shown whether or not the status matched.
        addGroup.setVisibility(View.VISIBLE);
    }
   //Item View Holder
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userName, relation;
        CircleImageView userImage;
        private SpinKitView loadingView;

        public MyViewHolder(View view) {
            super(view);
            userName = (TextView) view.findViewById(R.id.name);
            relation = (TextView) view.findViewById(R.id.relation);
            userImage = (CircleImageView) view.findViewById(R.id.galleryimage);
            loadingView = (SpinKitView) view.findViewById(R.id.loading);
        }
    }
    //Adapter section
    private class KeyPeopleAdapter extends RecyclerView.Adapter<MyViewHolder>{

        private List<KeyPeopleItems> source;
        /**
         * Highest position animated so far, so rows that scroll back into view are not animated
         * again.
         */
        int lastPosition = -1;

        public KeyPeopleAdapter(List<KeyPeopleItems> source){
            this.source = source;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout;
            // getItemViewType returns 0 for items with isRightPosition true, so those use the
            // right-hand layout and all others the left.
            if(viewType == 0){
                layout = R.layout.custom_key_people_right;
            }
            else{
                layout = R.layout.custom_keypople_left;
            }

            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final KeyPeopleItems items = source.get(position);
            // Items with an image address load it through Glide with the people placeholder for
            // loading and errors; items without one show the user placeholder.
            if (!TextUtils.isEmpty(items.userImage)) {
                Glide.with(getActivity()).load(items.userImage).placeholder(R.drawable.people_placeholder)
                        .error(R.drawable.people_placeholder).dontAnimate()
                        .into(holder.userImage);}
            else{
                holder.userImage.setImageResource(R.drawable.user_placeholder);
            }
           holder.relation.setText(items.relation);
           holder.userName.setText(items.name);
            Glide.with(getActivity()).load(items.path);
            holder.relation.setTypeface(C.getRobotoMediumFont(getActivity()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with the whole list and the tapped position, which
                    // lets it page through every loaded person.
                    startActivity(new Intent(getActivity(), KeyPeopleNewActivity.class)
                            .putParcelableArrayListExtra("images",lists)
                            .putExtra(ConstantValues.POSITION, position));
                    getActivity().overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);

                }
            });
            if (position > lastPosition ) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
                lastPosition = position;
            }
            // Runs on every bind, so reaching the last row is what triggers the next page.
            setPagination(holder, position);
        }
        /**
         * When binding the last row, it asks for the next page only if none is in flight and the
         * list fills all pages so far; with a page size of 10 at page 0, 10 items pass (10 >= 10)
         * and PAGE_NUMBER becomes 10 / 10 = 1, while 7 items fail and no request is made.
         */
        private void setPagination(MyViewHolder holder, int position) {
            if ((position + 1) == lists.size()) {
                if (!isPagination && (lists.size() >= ConstantValues.PAGE_SIZE * (PAGE_NUMBER + 1))) {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    loadingViewRef = holder.loadingView;
                    isPagination = true;
                    // Setting onFirstLoad here makes the page response notify the existing adapter
                    // instead of rebuilding it.
                    onFirstLoad = true;
                    PAGE_NUMBER =  lists.size()/ConstantValues.PAGE_SIZE;
                    makeKeyMemberRequest(groupId,false);
                }
            }
            else {
                // Holders are recycled, so every row other than the last must hide a spinner it
                // may have shown before.
                holder.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return !source.get(position).isRightPosition ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    /**
     * The message selects the action: update and remove go to itemUpdate, create inserts at the
     * top and notifies, and the empty message used for page loads appends without notifying,
     * because memberResponse notifies once after the whole page.
     */
    private void addItems(Model model,String message, int position) {
        if (message.equals(ConstantValues.SOCKET_KEYPEOPLE_UPDATE)) {
            itemUpdate(model, ConstantValues.SOCKET_KEYPEOPLE_UPDATE);
        } else if (message.equals(ConstantValues.SOCKET_KEYPEOPLE_REMOVE)) {
            itemUpdate(model, ConstantValues.SOCKET_KEYPEOPLE_REMOVE);
        } else if (message.equals(ConstantValues.SOCKET_KEYPEOPLE_CREATE)) {
            if(isValidAdd(model)){
                lists.add(0,new KeyPeopleItems(model.getId(),model.getName(),model.getThumbnail(),model.getImagePath(),model.getRelation(),model.getP2Id(),
                        model.getModificationOn(),model.getDescription(),true));
                adapter.notifyItemInserted(0);
            }
        }
        else {
            // The side comes from the index within the page: index 0 gives false and the left
            // layout, index 1 gives true and the right, so the alternation restarts with each
            // page.
            if(isValidAdd(model)){
                lists.add(new KeyPeopleItems(model.getId(),model.getName(),model.getThumbnail(),model.getImagePath(),model.getRelation(),model.getP2Id(),
                        model.getModificationOn(),model.getDescription(),position%2 !=0));
            }
        }
    }

    /**
     * Finds entries by id with a linear scan; updates apply only when C.isNeedUpdate accepts the
     * stored and incoming modification times, and the replacement's side is set from the index
     * parity, index 0 giving true.
     */
    private void itemUpdate(Model model, String message) {
        for (int i = 0; i < lists.size(); i++) {
            KeyPeopleItems items = lists.get(i);
            if (items.id.equals(model.getId())) {
                if (message.equals(ConstantValues.SOCKET_KEYPEOPLE_UPDATE)) {
                    if (C.isNeedUpdate(items.modifiedOn,model.getModificationOn())) {
                        lists.set(i,new KeyPeopleItems(model.getId(),model.getName(),model.getThumbnail(),model.getImagePath(),model.getRelation(),model.getP2Id(),
                                model.getModificationOn(),model.getDescription(),i%2 == 0));
                        adapter.notifyDataSetChanged();
                    }

                }
                else if (message.equals(ConstantValues.SOCKET_KEYPEOPLE_REMOVE)) {
                    lists.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }

        }
    }
    /**
     * Probes the list with both side flags, because the same person can be stored with either;
     * whether a probe matches depends on how KeyPeopleItems defines equals.
     */
    private boolean isValidAdd(Model model){
        return !lists.contains(new KeyPeopleItems(model.getId(),model.getName(),model.getThumbnail(),model.getImagePath(),model.getRelation(),model.getP2Id(),
                model.getModificationOn(),model.getJsonObject().toString(),true))
                && !lists.contains(new KeyPeopleItems(model.getId(),model.getName(),model.getThumbnail(),model.getImagePath(),model.getRelation(),model.getP2Id(),
                model.getModificationOn(),model.getDescription(),false));
    }
    //Sockets Section
    private Emitter.Listener createSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO delivers events on its own thread, so parsing and any view work are posted
            // to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("create people", args[0].toString());
                    new Model(args[0].toString());
                }
            });
        }
    };
    /**
     * Handles inserts only for the group currently shown; matching people go to the top of the
     * list through addItems.
     */
    private Emitter.Listener createKeyPeopleSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("create people", args[0].toString());
                    Model model = new Model(args[0].toString());
                    if(model.getP2Id().equals(groupId)){
                        addItems(model,ConstantValues.SOCKET_KEYPEOPLE_CREATE,-1);
                    }
                }
            });
        }
    };
    /**
     * Takes the shared socket from BService and registers the group-rename listener and the three
     * people listeners.
     */
    private void socketOn() {
        mSocket = BService.mServerSocket;
        mSocket.on("key-group:save", updateSocket);
        mSocket.on("key-people:insert", createKeyPeopleSocket);
        mSocket.on("key-people:update", updateKeyPeopleSocket);
        mSocket.on("key-people:remove", removeKeyPeopleSocket);
    }

    /**
     * off needs the same listener instances that on received, which is why the listeners are kept
     * in fields.
     */
    private void socketOff() {
        // Remove socket emitter
        mSocket.off("key-group:save", updateSocket);
        mSocket.off("key-people:insert", createKeyPeopleSocket);
        mSocket.off("key-people:update", updateKeyPeopleSocket);
        mSocket.off("key-people:remove", removeKeyPeopleSocket);
    }

    private Emitter.Listener removeSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("Remove people", args[0].toString());
                    new Model(args[0].toString());
                }
            });
        }
    };
    /**
     * Renames whichever tab's tag equals the saved group's id, so a group name change appears
     * without reloading.
     */
    private Emitter.Listener updateSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("update people", args[0].toString());
                    Model model = new Model(args[0].toString());
                    if(groupOne.getTag().equals(model.getId())){
                        groupOne.setText(model.getName());
                    }else if(groupTwo.getTag().equals(model.getId())){
                        groupTwo.setText(model.getName());
                    }

                }
            });
        }
    };
    /**
     * Removes the matching person only when the event's P2Id matches the group currently shown.
     */
    private Emitter.Listener removeKeyPeopleSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("Remove people", args[0].toString());
                    Model model = new Model(args[0].toString());
                    if(model.getP2Id().equals(groupId)){
                        addItems(model,ConstantValues.SOCKET_KEYPEOPLE_REMOVE,-1);
                    }
                }
            });
        }
    };
    /**
     * Replaces the matching person only when the event's P2Id matches the group currently shown
     * and the change is newer.
     */
    private Emitter.Listener updateKeyPeopleSocket = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("update people", args[0].toString());
                    Model model = new Model(args[0].toString());
                    if(model.getP2Id().equals(groupId)){
                        addItems(model,ConstantValues.SOCKET_KEYPEOPLE_UPDATE,-1);
                    }
                }
            });
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // When BService holds a socket, C.oFFSockets(true) is called each time the fragment
        // starts.
        if (BService.mServerSocket != null) {
          C.oFFSockets(true);
        }
    }

    /**
     * Handles every member page. It hides the spinners and finishes any refresh first, then, on
     * success, clears the list if a tab switch asked for it, appends the parsed people, and either
     * builds the adapter or notifies it.
     */
    private Response.Listener<JSONArray> memberResponse = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            if (loadingViewRef != null){ loadingViewRef.setVisibility(View.GONE);}
            if (pd != null){ pd.dismiss();}
            if (isReferesh) {
                // The clear runs before the status check, so a refresh answered with a non-success
                // status leaves the list empty.
                if(lists.size() > 0 ){
                    lists.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                isReferesh = false;
                pullRefreshLayout.setRefreshing(false);
            }
            if(CustomJsonArrayRequest.getStatusCode() == ConstantValues.SUCCESS_CODE){
                // Keeps the raw JSON of the latest successful member page.
                teamInfo = response.toString();
                 if(apiType.equals(ConstantValues.CLEAR)){
                    lists.clear();
                }
                Model[] array = new Model(response.toString()).getArray(response.toString());
                // An empty page sets isPagination to true so setPagination stops asking for more;
                // a page with any rows sets it back to false.
                isPagination = array.length > 0 ? false : true;
                for(int i= 0;i<array.length;i++){
                    Model model = array[i];
                    // Passing the index within the page gives each item its side through the
                    // position parity in addItems.
                    addItems(model,"",i);
                }
               if(!onFirstLoad){
                   setKeypeopleAdapter();
                   onFirstLoad = true;
               }else{
                   adapter.notifyDataSetChanged();
               }
               // Clearing apiType makes later pages of the same group append instead of replacing.
               apiType = "";
            }
        }
    };
    @Override
    public void onStop() {
        super.onStop();
    }
}
