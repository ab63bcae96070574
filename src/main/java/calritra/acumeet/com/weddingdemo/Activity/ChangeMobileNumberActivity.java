/*
 * Lets the user replace the mobile number in the sign-up request received in the "request" extra.
 * It re-posts that request to the sign-up API and, on success, returns the updated request and the
 * server response to the caller with result code SUCCESS_CODE, then closes. The caller reads both
 * in its onActivityResult and uses them for later resends and verification.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class ChangeMobileNumberActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private EditText phoneNumber;
    private JSONObject map;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make the activity on full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_mobile_number);
        ((TextView) findViewById(R.id.change_mobile_number)).setTypeface(C.getRobotoMediumFont(this));
        phoneNumber = findViewById(R.id.phonenumber);
        phoneNumber.setTypeface(C.getRobotoRegularFont(this));
        ((Button) findViewById(R.id.submit)).setTypeface(C.getRobotoMediumFont(this));
        findViewById(R.id.backto).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        phoneNumber.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backto:
                // Leaves without setting a result, so the caller keeps its current request and
                // response.
                finish();
                overridePendingTransition(0, R.anim.exit_to_right);
                break;
            case R.id.submit:
                if (!TextUtils.isEmpty(phoneNumber.getText().toString()))
                    makeSignUpRequest();
                else
                    Toast.makeText(this, "Please enter phone number", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        switch (view.getId()) {
            case R.id.phonenumber:
                if (hasfocus) {
                    phoneNumber.setBackgroundResource(R.drawable.login_field_drawable);
                } else {
                    phoneNumber.setBackgroundResource(R.drawable.login_grey_drawable);
                }
                break;
        }
    }

    /**
     * Rebuilds the body from the caller's request, keeping every field except "mobile", which
     * takes the typed number. The map field keeps this body so onResponse can return it.
     */
    private void makeSignUpRequest() {
        pd = C.getProgressDialog(this);
        try {
            map = new JSONObject(getIntent().getStringExtra("request"));
            map.remove("mobile");
            map.put("mobile", phoneNumber.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Net.makeRequest(C.LOGIN_BASE_URL + ApiName.SIGN_UP_API, map.toString(), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
        // Only ConstantValues.SUCCESS counts as success here. On any other status the screen stays
        // open with pd dismissed.
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS) {
            // SUCCESS_CODE is used as the result code because the caller checks resultCode against
            // that value.
            setResult(ConstantValues.SUCCESS_CODE, new Intent().putExtra("request", map.toString()).putExtra("response", response.toString()));
            finish();
        }
    }
}
