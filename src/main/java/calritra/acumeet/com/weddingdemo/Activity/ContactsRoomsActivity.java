/*
 * Lists the chat rooms that the user can open, with tabs for all rooms, the bride team and the
 * groom team, and a name search. Team data comes from the cached C.TEAM_NAMES_RESPONSE or from a
 * team-member request, and setTeams turns it into a user-id to team-title map. setSocketConnection
 * then builds the rows from the cached C.ALL_ROOMS_CHAT_SOCKET_RESPONSE, or from the reply to a
 * "getAllRooms" emit on BService.mChatSocket, and setEmitResponse puts them into lists. The team
 * tabs rebuild brideList and groomList from lists by matching each row's team name against the tab
 * labels. Tapping a row opens ChatActivity, and tapping an avatar opens a UserProfile dialog.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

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
import calritra.acumeet.com.weddingdemo.Dialog.UserProfile;
import calritra.acumeet.com.weddingdemo.Interface.HandleResponse;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class ContactsRoomsActivity extends AppCompatActivity implements View.OnClickListener,
        Response.ErrorListener,Response.Listener<JSONArray>{

    private RecyclerView messageList;
    private MessageAdapter adapter;
    private LinearLayout searchUserView;
    private EditText search;
    private ImageView searchIcon;
    private TextView brideText, groomText;
    private ProgressDialog pd;
    private Socket mSocket;

    private int PAGE_NUMBER=0;
    /**
     * Every room row built by setEmitResponse; the team lists and search results are drawn from
     * these same Items objects.
     */
    private ArrayList<Items> lists=new ArrayList<>();
    /**
     * Rebuilt by updateTeamMember each time the team tabs or online states change; holds the rows
     * from lists whose team name equals the bride tab label.
     */
    private ArrayList<Items> brideList=new ArrayList<>();
    private ArrayList<Items> groomList=new ArrayList<>();
    private ArrayList<Items> onlineLists=new ArrayList<>();
    private ArrayList<Items> offlinelists=new ArrayList<>();
    /**
     * Maps a user id to a team title. It is filled by setTeams or onResponse and read through
     * getTeamName, so it must be filled before rows are built or their team names are null.
     */
    private HashMap<String,String> hashMap=new HashMap<>();

    /**
     * Callback for the team-member request. Only SUCCESS_CODE leads on to setTeams and the room
     * load; any other code leaves the list empty.
     */
    HandleResponse handleResponse =new HandleResponse() {
        @Override
        public void callBackResponse(int code, String response) {
            if (code== ConstantValues.SUCCESS_CODE){
                setTeams(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        setContentView(R.layout.activity_contacts_rooms);
        messageList=(RecyclerView)findViewById(R.id.message);
        search=(EditText)findViewById(R.id.searchuser);
        searchIcon=(ImageView)findViewById(R.id.search);
        brideText=(TextView)findViewById(R.id.bride);
        groomText=(TextView)findViewById(R.id.groom);
        searchIcon.setVisibility(View.VISIBLE);
        searchUserView=(LinearLayout)findViewById(R.id.searchuserview);
        ((TextView) findViewById(R.id.title)).setText("Start new conversation");
        brideText.setTypeface(C.getRobotoMediumFont(this));
        groomText.setTypeface(C.getRobotoMediumFont(this));
        ((TextView) findViewById(R.id.all)).setTypeface(C.getRobotoMediumFont(this));
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.bacttomessage).setOnClickListener(this);
        findViewById(R.id.alltemclick).setOnClickListener(this);
        findViewById(R.id.brideteamclick).setOnClickListener(this);
        findViewById(R.id.groomteamclick).setOnClickListener(this);
        // The stored token is copied into the shared C.GET_TOKEN before any request below runs.
        C.GET_TOKEN=new AppStore(this).getData(ConstantValues.TOKEN);

        // Clears all three tab highlights and then marks "all" as the active tab, the same as the
        // alltemclick branch but without building an adapter.
        renderViewForFilter();
        ((TextView)findViewById(R.id.all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.grouponeborder).setBackgroundResource(R.drawable.gallery_frame);
        findViewById(R.id.gone_shadowone).setVisibility(View.VISIBLE);
        findViewById(R.id.gone_shadowtwo).setVisibility(View.VISIBLE);

        searchIcon.setOnClickListener(this);
        setEditFocus();

        // A cached team response skips the network request; both paths end in setTeams.
        if (!TextUtils.isEmpty(C.TEAM_NAMES_RESPONSE)){
            setTeams(C.TEAM_NAMES_RESPONSE);
        }else{
            makeTeamRequest();
        }

        // groomText is marked selected only by the groom tab branch and cleared everywhere else.
        groomText.setSelected(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alltemclick:
                groomText.setSelected(false);
                renderViewForFilter();
                ((TextView)findViewById(R.id.all)).setTextColor(getResources().getColor(R.color.colorPrimary));
                findViewById(R.id.grouponeborder).setBackgroundResource(R.drawable.gallery_frame);
                findViewById(R.id.gone_shadowone).setVisibility(View.VISIBLE);
                findViewById(R.id.gone_shadowtwo).setVisibility(View.VISIBLE);
                // A fresh adapter over the full lists, with the search watcher bound to lists so
                // typing filters all rooms.
                adapter=new MessageAdapter(lists);
                messageList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                addTextListener(lists);
                break;

            case R.id.bactto:
                // With no TYPE extra the screen just closes. With CHAT_NOTIFICATION, HomeActivity
                // is started first so that leaving this screen lands on home. Any other TYPE value
                // leaves the activity open and only overrides the transition.
                if(getIntent().getStringExtra(ConstantValues.TYPE)==null)
                    finish();
                else if(getIntent().getStringExtra(ConstantValues.TYPE).equals(ConstantValues.CHAT_NOTIFICATION)){
                    startActivity(new Intent(ContactsRoomsActivity.this,HomeActivity.class));
                    finish();
                    }
                overridePendingTransition(0, R.anim.bottom_down);
                break;
            case R.id.bacttomessage:
                // ViewAnimationUtils.createCircularReveal exists only from API 21, so older
                // devices hide the search bar directly.
                if (Build.VERSION.SDK_INT >= 21) {
                    circleReveal(R.id.searchuserview, 1, true, false);
                } else
                    searchUserView.setVisibility(View.GONE);
                break;
            case R.id.brideteamclick:
                groomText.setSelected(false);
                renderViewForFilter();
                findViewById(R.id.brideborder).setBackgroundResource(R.drawable.gallery_frame);
                findViewById(R.id.teamtwoborder_one).setVisibility(View.VISIBLE);
                findViewById(R.id.teamtwoborder_two).setVisibility(View.VISIBLE);
                brideText.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The team lists are rebuilt before the adapter is made, so brideList reflects the
                // current lists and the current tab label.
                updateTeamMember();
                adapter=new MessageAdapter(brideList);
                messageList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                addTextListener(brideList);
                break;
            case R.id.groomteamclick:
                groomText.setSelected(true);
                renderViewForFilter();
                findViewById(R.id.groomborder).setBackgroundResource(R.drawable.gallery_frame);
                findViewById(R.id.teamthreeborder_one).setVisibility(View.VISIBLE);
                findViewById(R.id.teamthreeborder_two).setVisibility(View.VISIBLE);
                groomText.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The same rebuild as the bride branch, here feeding groomList to the adapter and
                // the search watcher.
                updateTeamMember();
                adapter=new MessageAdapter(groomList);
                messageList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                addTextListener(groomList);
                break;
            case R.id.search:
                if (Build.VERSION.SDK_INT >= 21) {
                    circleReveal(R.id.searchuserview, 1, true, true);
                } else
                    searchUserView.setVisibility(View.VISIBLE);
                // Taking focus sets off the listener from setEditFocus, which shows the soft
                // keyboard.
                search.requestFocus();
                break;
            default:break;
        }
    }

    /**
     * The keyboard call is posted to the field's queue so that it runs after the focus change has
     * finished. Gaining focus shows the keyboard implicitly and losing it hides it through the
     * field's window token.
     */
    private void setEditFocus(){
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                search.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (hasFocus)
                            inputMethodManager.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);

                        else
                            inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                });
            }
        });
    }

    private void makeTeamRequest(){
        HandleRequest.makeGetTeamMemberRequest(this,handleResponse);
    }

    /**
     * Parses the team array and expects at least two entries: index 0 titles the bride tab and
     * index 1 the groom tab. Each id in a team's "userID" array is mapped to that team's title.
     * For example, a title "Bride side" with userID ["u1","u2"] gives u1→Bride side and u2→Bride
     * side. The rooms are loaded only once the map is filled.
     */
    private void setTeams(String response){
        Model[] models=new Model().getArray(response);
        brideText.setText(models[0].getTitle());
        groomText.setText(models[1].getTitle());
        for (int i=0;i<models.length;i++){
            Model model=models[i];
            JSONArray array= model.getJSONArray("userID");
            for (int j=0;j<array.length();j++){
                // A JSONException is caught for each entry, so one unreadable id is skipped and
                // the rest are still mapped.
                try {
                    hashMap.put(array.get(j).toString(),model.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        setSocketConnection();

    }

    /**
     * Shows the progress dialog that the Volley listeners dismiss. It then requests the first page
     * (offset 0, PAGE_SIZE rows) of team members for C.APP_ID, sorted by createdOn. Success goes
     * to responseSet and errors go to onErrorResponse.
     */
    private void getTeamRequest(){
        pd= C.getProgressDialog(this);
        HashMap<String,String> map=new HashMap<>();
        map.put(RequestParams.SORT_BY,RequestParams.CREATED_ON);
        map.put(RequestParams.ORDER,"-1");

        Net.makeGetJSONArrayRequest(C.BASE_URL+String.format(ApiName.TEAM_MEMBERS_API,C.APP_ID,0,
                ConstantValues.PAGE_SIZE),map,responseSet,this);
    }

    /**
     * The cached rooms response is used when present. Otherwise the shared chat socket is asked
     * for all rooms, and once() registers the reply handler so it runs a single time per request.
     * If the socket is not connected, the user gets a toast and no rows are built.
     */
    private void setSocketConnection(){
        if (TextUtils.isEmpty(C.ALL_ROOMS_CHAT_SOCKET_RESPONSE)){
            mSocket=BService.mChatSocket;
            if (mSocket.connected()){
                mSocket.emit("getAllRooms","");
                mSocket.once("getAllRooms",rooms);
                onSockets();
            }else{
                Toast.makeText(this,"Please try again.",Toast.LENGTH_LONG).show();
                onSockets();
            }
        }else setEmitResponse(C.ALL_ROOMS_CHAT_SOCKET_RESPONSE);

    }

    /**
     * Dismisses the dialog created in getTeamRequest, then passes the error to C.getResponseError
     * for reporting.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error,this);
    }

    /**
     * The status code is read from CustomJsonArrayRequest's static getter, not from the response.
     * Each member's user id is mapped to the title parsed from its P6ID object, then the rooms are
     * loaded and the team request is made.
     */
    @Override
    public void onResponse(JSONArray response) {
        pd.dismiss();
        if (CustomJsonArrayRequest.getStatusCode()== ConstantValues.SUCCESS_CODE){
            Model[] models=new Model().getArray(response.toString());
            for (Model model:models){
                hashMap.put(model.getUserId(),new Model(model.getP6ID()).getTitle());
            }

            setSocketConnection();
            getTeamRequest();
        }
    }

    /**
     * Listener for the team request. Entry 0 sets C.BRIDE_TEAM_ID and the bride tab label, entry 1
     * sets C.GROOM_TEAM_ID and the groom tab label, and further entries are ignored.
     */
    private Response.Listener<JSONArray> responseSet=new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            pd.dismiss();
            if (CustomJsonArrayRequest.getStatusCode()== ConstantValues.SUCCESS_CODE){
                Model[] models=new Model().getArray(response.toString());
                for (int i=0;i<models.length;i++){
                    Model model=models[i];
                    if (i==0){
                        C.BRIDE_TEAM_ID=model.getId();
                        brideText.setText(model.getTitle());
                    }else if (i==1){
                        C.GROOM_TEAM_ID=model.getId();
                        groomText.setText(model.getTitle());}
                }

            }
        }
    };

    private void onSockets(){
        if (mSocket!=null){
        }
    }

    private void offSockets(){
        if (mSocket!=null){
        }
    }

    /**
     * Socket callbacks arrive off the main thread, so the rows and views are touched only inside
     * runOnUiThread. args[0] carries the rooms payload that is also accepted in cached string
     * form.
     */
    private Emitter.Listener rooms=new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("success", args.toString());
                    setEmitResponse(args[0].toString());
                }
            });
        }
    };

    /**
     * Expects a JSONObject in args[0] describing one room. Only its online state is applied,
     * through addItems on the UI thread.
     */
    private Emitter.Listener updateUser=new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object=(JSONObject)args[0];
                    Model model=new Model(object.toString());
                    addItems(model,ConstantValues.SOCKET);
                }
            });
        }
    };

    /**
     * For each room object, the nested user, app and user-app objects are parsed and combined into
     * one Items row. The room id comes from roomId, the name is first plus last name, the team
     * comes from hashMap and the last message text and time come from the room's lastMessage. Rows
     * are appended to lists. Then search and the adapter are bound.
     */
    private void setEmitResponse(String response){
        Model[] models=new Model(response).getArray(response);
        for (Model model:models){
            Model usersModel=new Model(model.getUserId());
            Model appModel=new Model(model.getAppId());
            Model userAppModel=new Model(model.getUserAppId());
            Items items=new Items(new Model(model.getRoomId()).getId(),
                    usersModel.getId(),
                    usersModel.getMobileNumber(),
                    usersModel.getFirstName()+" "+usersModel.getLastName(),
                    getTeamName(usersModel.getId()),
                    appModel.getName(),userAppModel.getUserAppId(),
                    usersModel.getImagePath(),
                    getLastMessage(new Model(model.getRoomId())),
                    getLastMessageTime(new Model(model.getRoomId())),
                    userAppModel.isOnline(),model.getUnreadCount(),
                    model.getJsonObject().toString());
            lists.add(items);
        }

        addTextListener(lists);
        setMessageAdapter();

    }

    /**
     * Returns null for a user who is in no team; such rows have an empty team name and appear only
     * under the "all" tab.
     */
    private String getTeamName(String userId){
        return hashMap.get(userId);
    }

    /**
     * The room's lastMessage is itself an object, so it is parsed again to read its text.
     */
    private String getLastMessage(Model model){
        return new Model(model.getLastMessage()).getText();
    }

    private String getLastMessageTime(Model model){
        return new Model(model.getLastMessage()).getCreatedOn();
    }


    /**
     * Finds the first row whose room id matches and copies the user-app online flag onto it. The
     * team lists are then rebuilt, and the current adapter is refreshed only when it already shows
     * rows.
     */
    private void addItems(Model model,String origin){

        Model usersModel=new Model(model.getUserId());
        Model userAppModel=new Model(model.getUserAppId());

        for (Items items:lists){
            if (items.id.equals(model.getRoomId())){
                // The list holds the same Items objects as brideList and groomList, so this single
                // write is seen by every tab.
                lists.get(lists.indexOf(items)).isOnline=userAppModel.isOnline();
                break;
            }

        }
        if (adapter!=null){
            updateTeamMember();
            if (adapter.getItemCount()>0){
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Resets all three tabs to grey text with no border and hidden shadows; each caller then
     * highlights one tab.
     */
    private void renderViewForFilter(){
        ((TextView)findViewById(R.id.all)).setTextColor(getResources().getColor(R.color.greyTextColor));
        findViewById(R.id.grouponeborder).setBackgroundResource(0);
        findViewById(R.id.gone_shadowone).setVisibility(View.INVISIBLE);
        findViewById(R.id.gone_shadowtwo).setVisibility(View.INVISIBLE);

        brideText.setTextColor(getResources().getColor(R.color.greyTextColor));
        findViewById(R.id.brideborder).setBackgroundResource(0);
        findViewById(R.id.teamtwoborder_one).setVisibility(View.INVISIBLE);
        findViewById(R.id.teamtwoborder_two).setVisibility(View.INVISIBLE);

        groomText.setTextColor(getResources().getColor(R.color.greyTextColor));
        findViewById(R.id.groomborder).setBackgroundResource(0);
        findViewById(R.id.teamthreeborder_one).setVisibility(View.INVISIBLE);
        findViewById(R.id.teamthreeborder_two).setVisibility(View.INVISIBLE);
    }

    /**
     * Attaches the bottom-up layout animation, the default item animator and a vertical layout
     * manager to the full list. Overscroll bounce is added only when there is at least one row.
     */
    private void setMessageAdapter(){
        adapter=new MessageAdapter(lists);
        LayoutAnimationController controller=AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_scroll_from_bottom);
        messageList.setLayoutAnimation(controller);
        messageList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(adapter);

        if (adapter.getItemCount()>0)
            OverScrollDecoratorHelper.setUpOverScroll(messageList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

    }
    /**
     * Row data for one room: id is the room id, userId the other user's id, and response the
     * room's raw JSON, which is passed on to ChatActivity as INFO.
     */
    private class Items{

        public String id,name, path, response,lastMessage,
                        userId,userMobile,createdOn,appName,appId,teamName;

        /**
         * Changed in place by addItems when a socket update reports the user's online state.
         */
        private boolean isOnline;
        private int unreadCount;

        public Items(String id, String userId, String userMobile, String name, String teamName,
                     String appName, String appId, String path, String lastMessage,
                     String createdOn, boolean isOnline, int unreadCount,String response){
            this.id=id;
            this.name=name;
            this.path=path;
            this.isOnline=isOnline;
            this.unreadCount=unreadCount;
            this.appName=appName;
            this.appId=appId;
            this.teamName=teamName;
            this.lastMessage=lastMessage;
            this.response=response;
            this.userId=userId;
            this.userMobile=userMobile;
            this.createdOn=createdOn;
        }
    }


    /**
     * Caches the row views of custom_guestlist so that binding does not search the layout again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name,lastMessage,time,unreadText;
        CircleImageView userImage;
        private RelativeLayout countView;

        public MyViewHolder(View view){
            super(view);
            name = (TextView) view.findViewById(R.id.user_name);
            userImage=(CircleImageView)view.findViewById(R.id.userimage);
            lastMessage=(TextView)view.findViewById(R.id.lastmessage);
            countView=(RelativeLayout)view.findViewById(R.id.countview);
            unreadText=(TextView)view.findViewById(R.id.count);
            time=(TextView)view.findViewById(R.id.messagetime);
        }
    }

    /**
     * Wraps the given list itself, not a copy, so changes made to lists or the team lists show up
     * after a notify call.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<Items> source;

        public MessageAdapter(List<Items> list) {
            source=list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.custom_guestlist, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Every row hides the last message, time and unread count and shows only the name in title
         * case, the online dot and the avatar. Glide loads the avatar only when a path is present
         * and falls back to the placeholder on error.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Items items = source.get(position);
            holder.name.setTypeface(C.getRobotoRegularFont(ContactsRoomsActivity.this));
            holder.name.setText(C.toTitleCase(items.name));
            holder.lastMessage.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);

            if (items.isOnline){
                holder.itemView.findViewById(R.id.isonline).setVisibility(View.VISIBLE);
            }else holder.itemView.findViewById(R.id.isonline).setVisibility(View.GONE);

            if (!TextUtils.isEmpty(items.path)){
                Glide.with(ContactsRoomsActivity.this).load(items.path)
                        .placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(holder.userImage);
            }
            // Opens the chat for this room with its id, name, app name, online flag and raw room
            // JSON.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ContactsRoomsActivity.this, ChatActivity.class)
                            .putExtra(ConstantValues.ID, items.id)
                            .putExtra(ConstantValues.NAME, items.name)
                            .putExtra(ConstantValues.APP_NAME,items.appName)
                            .putExtra(ConstantValues.IS_ONLINE,items.isOnline)
                            .putExtra(ConstantValues.INFO,items.response));

                }
            });

            // Opens the profile dialog with the row's name, image path, mobile number, team and
            // user id.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserProfile(ContactsRoomsActivity.this,items.name,items.path,items.userMobile,
                            items.teamName,items.userId).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return source.size();
        }
    }

    /**
     * Filters on every keystroke by a case-insensitive substring of the row name; for example,
     * typing "an" keeps "Anita" and "Jordan". Each change builds a new adapter over the matches,
     * so an empty text shows the whole given list again.
     */
    public void addTextListener(final ArrayList<Items> messagelists) {

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String text = sequence.toString().toLowerCase();

                List<Items> list = new ArrayList<>();
                for (int i = 0; i < messagelists.size(); i++) {
                    if (messagelists.get(i).name.toLowerCase().contains(text)) {
                        list.add(messagelists.get(i));
                    }
                }
                // A fresh layout manager is set along with each new adapter.
                messageList.setLayoutManager(new LinearLayoutManager(ContactsRoomsActivity.this));
                adapter = new MessageAdapter(list);
                messageList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties both team lists, then adds each row whose team name equals the current bride or
     * groom tab label. The labels must therefore already hold the team titles. A row that matches
     * both labels is added to both lists.
     */
    private void updateTeamMember(){
        if (brideList.size()>0) brideList.clear();
        if (groomList.size()>0) groomList.clear();
        for (int i=0;i<lists.size();i++){
            if (!TextUtils.isEmpty(lists.get(i).teamName)){
                if (lists.get(i).teamName.equals(brideText.getText().toString()))
                    brideList.add(lists.get(i));
                if (lists.get(i).teamName.equals(groomText.getText().toString()))
                    groomList.add(lists.get(i));
            }
        }
    }

    /**
     * onSockets is called again each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onSockets();
    }

    @Override
    protected void onStop() {
        super.onStop();
        offSockets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offSockets();
    }

    /**
     * Plays a circular reveal or hide on the view, centred vertically near its right edge.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void circleReveal(final int viewId, int posFromRight, final boolean containsOverflow, final boolean isShow) {
        final View myView = findViewById(viewId);

        int width = myView.getWidth();

        // Moves the centre left by posFromRight action-button widths, less half a button. For
        // example, with width 1000, button 100 and posFromRight 1, this gives 1000 − (100 − 50) =
        // 950. An overflow button of 36 would then give 914.
        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) -
                    (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        // The centre x also serves as the radius, so the circle grows from 0 to cx on show and
        // shrinks from cx to 0 on hide.
        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, (float) width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) width, 0);

        // Both reveal and hide last 220 milliseconds.
        anim.setDuration((long) 220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a hide needs an end action; it leaves the bar INVISIBLE, whereas the pre-21
                // path uses GONE.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // make the view visible
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();
    }

}
