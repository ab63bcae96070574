/*
 * Shows a bottom sheet listing the viewers currently watching a stream. It loads the first
 * snapshot with a GET request for online users, then keeps the list current through three socket
 * events registered in onStart and removed in onStop. Each row shows the user's full name and
 * avatar, plus the number of tokenID entries when that number is above one. The adapter is created
 * lazily, either by the first non-empty response or by the first socket event, so the handlers
 * check whether it is null before refreshing.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * Handles its own clicks and the Volley result for the viewer snapshot.
 */
public class LiveUsersDialog extends Dialog implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONArray> {
    private Context context;
    private RecyclerView userRecycleView;
    private UserAdapter adapter;
    private Socket mSocket;
    /**
     * The single source of rows. It is changed by the snapshot response and by the socket
     * handlers, all of them on the UI thread.
     */
    private List<Items>lists = new ArrayList<>();
    private ProgressDialog pd;
    private LinearLayoutManager mLayoutManager;
    public LiveUsersDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_users);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        this.setCanceledOnTouchOutside(true);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        userRecycleView = (RecyclerView)findViewById(R.id.users);
        findViewById(R.id.liveusersview).setOnClickListener(this);

        makeLiveUsersRequest();
    }

    private void insert(final Model m){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Model userModel = new Model(m.getUserId());
                JSONArray jsonArray = m.getJSONArray("tokenID");
                lists.add(0,new Items(m.getId(),jsonArray.length(),userModel.getFirstName()+" "+userModel.getLastName(),userModel.getPath()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Wraps the shared list in a new adapter and layout manager. The socket handlers call this
     * only while no adapter exists; after that they just notify.
     */
    private void setUserAdapter(){
        adapter = new UserAdapter(lists);
        userRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Passing true for reverseLayout puts position 0 at the bottom, so rows that socket
        // inserts add at index 0 appear there.
        mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setStackFromEnd(true);
        userRecycleView.setLayoutManager(mLayoutManager);
        userRecycleView.setAdapter(adapter);
        // Overscroll is attached only if rows exist when the adapter is first set up.
        if (adapter.getItemCount() > 0) {
            OverScrollDecoratorHelper.setUpOverScroll(userRecycleView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }

    /**
     * Tapping the sheet's outer view closes the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.liveusersview:
                dismiss();
                break;
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<MyViewHolder>{
        private List<Items> source;
        public UserAdapter(List<Items> lists) {
            this.source = lists;
        }
        @Override public MyViewHolder onCreateViewHolder
                (ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.custom_live_users, parent, false);
            return new MyViewHolder(itemView);
        }
        /**
         * Tapping any row also closes the dialog. The count suffix appears only for multiple
         * tokens: a name "Ann Lee" with 3 tokenID entries shows as "Ann Lee (3)", and with 1 entry
         * it shows as just "Ann Lee". An empty image path skips the Glide load.
         */
        @Override public void onBindViewHolder(MyViewHolder holder, int position) {
            Items items = source.get(position);
            holder.userName.setTypeface(C.getRobotoRegularFont(context));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            holder.userName.setText(items.name);
            if (items.userlength > 1){
                holder.userName.setText(items.name + " ("+items.userlength+")");
            }
            if (!TextUtils.isEmpty(items.userImage)) {
                Glide.with(context).load(items.userImage).placeholder(R.drawable.people_placeholder).error(R.drawable.people_placeholder).dontAnimate().into(holder.userImage);
            }
        }

        @Override public int getItemCount() {
            return source.size();
        }

    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        CircleImageView userImage;
        public MyViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            userImage = itemView.findViewById(R.id.userimage);
        }
    }

    /**
     * One viewer row. The id matches the server record id and is used to find rows for updates and
     * removals.
     */
    private class Items {
        public String name,userImage,id;
        /**
         * Length of the record's tokenID array, shown as a count when it is above one.
         */
        private int userlength;
        public Items(String id,int userlength,String name, String userImage) {
            this.name = name;
            this.userImage = userImage;
            this.id = id;
            this.userlength = userlength;
        }
    }

    /**
     * Requests viewers for the current app id with online=true. The progress dialog stays up until
     * one of the Volley listeners dismisses it.
     */
    private void makeLiveUsersRequest(){
        pd = C.getProgressDialog(context);
        Map<String, String> params = new HashMap<>();
        params.put("online","true");
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.WATCH_LIVE_USERS,C.APP_ID),params, this,this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error,context);
    }

    /**
     * Appends the parsed records in server order. The image here comes from getImagePath, while
     * the socket handlers use getPath. An empty array leaves the adapter unset, and the first
     * socket event then creates it.
     */
    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        Model[] models = new Model().getArray(response.toString());
        if (models.length > 0) {
            for (Model m : models) {
                // Skips ids that are already present, for example a viewer that a socket insert
                // added before this response arrived.
                if (indexOf(m.getId()) >= 0) {
                    continue;
                }
                Model userModel = new Model(m.getUserId());
                JSONArray jsonArray = m.getJSONArray("tokenID");
                lists.add(new Items(m.getId(), jsonArray.length(), userModel.getFirstName() + " " + userModel.getLastName(), userModel.getImagePath()));
            }
            setUserAdapter();
        }
    }

    /**
     * Linear search by record id. It returns the first matching position, or -1 when no row
     * matches.
     */
    private int indexOf(String id){
        for (int i =0;i<lists.size();i++){
            if (lists.get(i).id.equals(id)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Listeners are added only if the service socket exists and is connected at this moment. A
     * socket that connects later is not picked up while the dialog is showing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSocket = BService.mServerSocket;
        if (mSocket!=null && mSocket.connected()) {
            mSocket.on("stream-usage-viewers:insert", userinsert);
            mSocket.on("stream-usage-viewers:remove", userRemove);
            mSocket.on("stream-usage-viewers:update", updateUser);
        }
    }

    /**
     * Removes all three listeners whenever the socket exists, whatever its connection state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSocket!=null) {
            mSocket.off("stream-usage-viewers:insert", userinsert);
            mSocket.off("stream-usage-viewers:remove", userRemove);
            mSocket.off("stream-usage-viewers:update", updateUser);
        }
    }

    /**
     * Puts the new viewer at index 0 without checking for an existing id, and builds the adapter
     * if the snapshot never did.
     */
    private Emitter.Listener userinsert = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("insert",args[0].toString());
                    Model model = new Model(args[0].toString());
                        Model userModel = new Model(model.getUserId());
                        JSONArray jsonArray = model.getJSONArray("tokenID");
                        lists.add(0,new Items(model.getId(),jsonArray.length(),userModel.getFirstName()+" "+userModel.getLastName(),userModel.getPath()));
                    if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        setUserAdapter();
                    }
                }
            });

        }
    };

    /**
     * Removes only the first row whose id matches. An unknown id leaves the list unchanged, but
     * the view is still refreshed.
     */
    private Emitter.Listener userRemove = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("userRemove",args[0].toString());
                    Model model = new Model(args[0].toString());
                    for (int i =0;i<lists.size();i++){
                        if (lists.get(i).id.equals(model.getId())){
                            lists.remove(i);
                            break;
                        }
                    }
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        setUserAdapter();
                    }
                }
            });
        }
    };
    /**
     * Replaces the matching row in place with fresh name, avatar and token count. An id that is
     * not in the list is ignored rather than added.
     */
    private Emitter.Listener updateUser = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("insert",args[0].toString());
                    Model model = new Model(args[0].toString());
                    Model userModel = new Model(model.getUserId());
                    JSONArray jsonArray = model.getJSONArray("tokenID");
                    int i = indexOf(model.getId());
                    if (i >= 0){
                        lists.set(i,new Items(model.getId(),jsonArray.length(),userModel.getFirstName()+" "+userModel.getLastName(),userModel.getPath()));
                    }
                    if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        setUserAdapter();
                    }
                }
            });

        }
    };
}
