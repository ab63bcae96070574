/*
 * Asks the user to confirm logging out. "No" simply closes the dialog, while "Yes" sends a logout
 * request to the login server and keeps a progress dialog up until the reply. On success the
 * shared logout routine in C runs and the dialog closes. On failure the dialog closes and the
 * error is reported.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.network.Net;

public class LogOutDialog extends Dialog implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject> {
    private Context context;
    private ProgressDialog pd;
    public LogOutDialog(@NonNull Context context) {
        // Uses a fade animation style rather than the dialog theme the other dialogs use.
        super(context, R.style.DialogFadeInOutAnim);
        this.context = context;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        ((TextView)findViewById(R.id.yestext)).setTypeface(C.getRobotoMediumFont(context));
        ((TextView)findViewById(R.id.notext)).setTypeface(C.getRobotoMediumFont(context));
        ((TextView)findViewById(R.id.aretext)).setTypeface(C.getRobotoRegularFont(context));
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no:
                dismiss();
                break;
            case R.id.yes:
                makeLogoutRequest();
                break;
        }
    }

    /**
     * Sends the empty parameter map's string form, "{}", as the request body to the logout
     * endpoint on the login base URL.
     */
    private void makeLogoutRequest(){
        pd = C.getProgressDialog(context);
        Map<String, String> params = new HashMap<>();
        Net.makeRequest(C.LOGIN_BASE_URL+ ApiName.LOGOUT_API,params.toString(),this,this);
    }

    /**
     * Both dialogs close before the error is reported, so the user is not left on the confirmation
     * screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        dismiss();
        C.getResponseError(error,context);
    }

    /**
     * The local logout routine runs only after the server confirms the request; the dialog is then
     * dismissed.
     */
    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
        C.logoutTask(context);
        dismiss();
    }
}
