/*
 * Shows a bottom-anchored, full-width list of choices, and the choices depend on the type string
 * passed in. For delete, gallery and transport mode, picking a row hands a value to the
 * CallBackDialog and closes the dialog. For team selection, picking a row instead sends a PUT
 * request. The dialog then stays open until the socket's "team-management:update" event arrives;
 * that event rewrites the shared team fields in C, reports the new team title and closes the
 * dialog. The rows, the adapter and the click handling all share the single list field.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.network.Net;

/**
 * The dialog listens to the Volley callbacks itself, and these only matter for the team-change
 * request.
 */
public class ChooserDialog extends Dialog implements Response.ErrorListener,Response.Listener<JSONObject>{
    /**
     * Read from the service's static socket once in onCreate. It is used only for team selection.
     */
    private Socket mSocket;
    private RecyclerView chooserList;
    private Context context;
    private String type;
    private CallBackDialog chooserBack;
    /**
     * Raw JSON array of teams, read only when the type is "select_team".
     */
    private String info;
    /**
     * Replaced on each team-change request and dismissed by whichever Volley listener runs.
     */
    private ProgressDialog pd;
    /**
     * The adapter holds this same list object, so rows added before the adapter is set are the
     * rows that get shown.
     */
    private ArrayList<Items>lists = new ArrayList<>();

    public ChooserDialog(@NonNull Context context,String type,CallBackDialog cb,String info) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.type = type;
        this.chooserBack = cb;
        this.info = info;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooser);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        this.setCanceledOnTouchOutside(true);
        // Stretches the window to full width and sizes its height to the content, after the bottom
        // gravity has been applied.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        chooserList = (RecyclerView)findViewById(R.id.chooser);
        ((TextView)findViewById(R.id.more)).setTypeface(C.getRobotoMediumFont(context));
        mSocket = BService.mServerSocket;

        // Each recognised type fills the list; any other type leaves it empty, so only the header
        // shows.
        if (type.equals(ConstantValues.DELETE)){
            lists.add(new Items(ConstantValues.DELETE,"Delete",R.drawable.delete));
        }
        else if (type.equals("select_team")){
            ((TextView)findViewById(R.id.more)).setText("Select Team");
            bindTeamData(info);
            // Registered only for team selection. onStop removes it again.
            mSocket.on("team-management:update",socketResponse);
        }
        else if (type.equals(ConstantValues.GALLERY)){
            lists.add(new Items("Save","Download",R.drawable.downloadic));
            lists.add(new Items("Share","Share",R.drawable.shareicon));
        }
        else if (type.equals("rsvp_transport_mode")){
            ((TextView)findViewById(R.id.more)).setText("Mode of transport?");
            // The id values here do not matter, because transport-mode clicks report the row name
            // (FLIGHT, TRAIN or BUS).
            lists.add(new Items("Save","FLIGHT",0));
            lists.add(new Items("Share","TRAIN",0));
            lists.add(new Items("Share","BUS",0));
        }
        // Built after the branch above so that the adapter sees the filled list.
        setChooserAdapter();
    }

    /**
     * Parses the team array and keeps at most two entries: index 0 is stored as the groom team id
     * and index 1 as the bride team id. For example, three teams in the data produce two rows, and
     * the third is ignored.
     */
    private void bindTeamData(String data) {
        Model[] models = new Model().getArray(data);
        for (int i = 0; i < models.length; i++){
           Model m = models[i];
           if (i==0){
               C.GROOM_TEAM_ID = m.getId();
               lists.add(new Items(m.getId(),m.getTitle(),0));
           }
           else if (i==1){
               C.BRIDE_TEAM_ID = m.getId();
               lists.add(new Items(m.getId(),m.getTitle(),0));
           }
        }
    }

    private void setChooserAdapter(){
        ChooserAdapter adapter = new ChooserAdapter(lists);
        chooserList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chooserList.setLayoutManager(layoutManager);
        chooserList.setAdapter(adapter);
    }

    private class ChooserAdapter extends RecyclerView.Adapter<MyViewHolder>{
        private List<Items> source;
        public ChooserAdapter(List<Items> lists) {
            this.source = lists;
        }
        @Override public MyViewHolder onCreateViewHolder
                (ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.custom_item, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reads the outer list rather than source; both refer to the same object.
            final Items items = lists.get(position);
            holder.name.setText(items.name);
            holder.name.setTypeface(C.getRobotoMediumFont(context));
            // A drawable of 0 marks a text-only row, so the icon is hidden.
            if (items.drawable != 0){
                holder.itemIcon.setImageResource(items.drawable);
            }
            else{
                holder.itemIcon.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete and gallery report the row id and transport reports the row name.
                    // Team selection does not dismiss here; it waits for the socket update.
                    if (type.equals(ConstantValues.DELETE)){
                        chooserBack.callBack(items.id);
                        dismiss();
                    }
                    else if (type.equals("select_team")){
                        makeEditTeamRequest(items.id);
                    }
                    else if (type.equals(ConstantValues.GALLERY)){
                        chooserBack.callBack(items.id);
                        dismiss();
                    }
                    else if (type.equals("rsvp_transport_mode")){
                        chooserBack.callBack(items.name);
                        dismiss();
                    }
                }
            });
        }

        @Override public int getItemCount() {
            return source.size();
        }

    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView itemIcon;
        public MyViewHolder(View v) {
            super(v);
            name =  v.findViewById(R.id.item);
            itemIcon =  v.findViewById(R.id.itemicon);
        }
    }

    private class Items {
        int drawable;
        public String name,id;
        public Items(String id,String name,int drawable) {
            this.id = id;
            this.name = name;
            this.drawable = drawable;
        }
    }

    /**
     * Sends a PUT with body {"teamID": teamId} to a URL filled from the current member id, team id
     * and app id held in C. A progress dialog shows until a Volley listener runs.
     */
    private void makeEditTeamRequest(String teamId){
        pd = C.getProgressDialog(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teamID",teamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Net.makeRequest(Request.Method.PUT, C.BASE_URL + String.format(ApiName.CHANGE_TEAM,C.TEAM_MEMBER_ID,C.TEAM_ID,C.APP_ID), jsonObject.toString(),this,this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error,context);
    }

    /**
     * Only the progress dialog closes here. The selection finishes when socketResponse receives
     * the server's update event.
     */
    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
    }

    /**
     * Socket events arrive off the UI thread, so the work is posted through the context, which
     * must therefore be an Activity. args[0] is a team-member record whose teamId field is itself
     * a JSON object. That object gives the new team id and title, while the record's own id
     * becomes the member id.
     */
    private Emitter.Listener socketResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("UPDATE",args[0].toString());
                    Log.e("success",args.toString());
                    Model model = new Model(args[0].toString());
                    C.TEAM_ID = new Model(model.getTeamId()).getId();
                    C.TEAM_MEMBER_ID = model.getId();
                    C.SELECTED_TEAM = new Model(model.getTeamId()).getTitle();
                    chooserBack.callBack(C.SELECTED_TEAM);
                    dismiss();
                }
            });
        }
    };

    /**
     * Unregisters the team listener so that an update arriving after the dialog stops cannot
     * invoke its callback. Removing a listener that was never added does nothing.
     */
    @Override
    protected void onStop() {
        if (mSocket!=null){
            mSocket.off("team-management:update",socketResponse);
        }
    }
}
