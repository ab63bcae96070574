/*
 * Resets a password in two stages, chosen by the launching intent's "from" extra. In the phone
 * stage, makeForgotPasswordRequest posts the entered mobile number to the OTP-login API when
 * "from" is "otp", or to the forgot-password API otherwise. On success,
 * AccountVerificationActivity receives the response, the request body and the same "from" value.
 * In the "verification" stage, the phone form is hidden; makeChangePasswordRequest adds the new
 * password to the JSON passed as "response" and sends it with PUT, and success opens
 * DigitalLoginActivity. Both stages share pd and map with onResponse and onErrorResponse, and
 * success is judged by the status code CustomJsonRequest stored, not by the body.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {


    private EditText phoneNumber, password, retype_password;
    private LinearLayout submit_password;
    private Button submit;
    private ProgressDialog pd;
    /**
     * Holds the last request body; onResponse forwards it to the verification screen as the
     * "request" extra.
     */
    private JSONObject map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set full screen mode, removing status bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);

        phoneNumber = (EditText) findViewById(R.id.phonenumber);
        password = (EditText) findViewById(R.id.password);
        retype_password = (EditText) findViewById(R.id.retype_password);
        submit = (Button) findViewById(R.id.submit);
        submit_password = (LinearLayout) findViewById(R.id.submit_password);


        /**
         * set typeface to views
         */
        ((TextView) findViewById(R.id.enter_mobile_number)).setTypeface(C.getRobotoMediumFont(this));
        ((TextView) findViewById(R.id.reset_pawssword)).setTypeface(C.getUbuntuMediumFont(this));
        ((TextView) findViewById(R.id.submittext)).setTypeface(C.getRobotoMediumFont(this));

        // The "from" extra must be present, because calling equals on a null extra throws; only
        // "verification" switches the screen to the new-password form.
        if (getIntent().getStringExtra("from").equals("verification")) {
            findViewById(R.id.reset_password_view).setVisibility(View.VISIBLE);
            findViewById(R.id.enter_mobile_number_view).setVisibility(View.GONE);
        }

        findViewById(R.id.backto).setOnClickListener(this);
        password.setOnFocusChangeListener(this);
        phoneNumber.setOnFocusChangeListener(this);
        retype_password.setOnFocusChangeListener(this);
        submit.setOnClickListener(this);
        submit_password.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.password:
                setRenderFields();
                password.setBackgroundResource(R.drawable.login_field_drawable);
                break;
            case R.id.phonenumber:
                setRenderFields();
                phoneNumber.setBackgroundResource(R.drawable.login_field_drawable);
                break;
            case R.id.retype_password:
                setRenderFields();
                retype_password.setBackgroundResource(R.drawable.login_field_drawable);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backto:
                finish();
                break;
            case R.id.submit:
                // Only emptiness is checked here; the number's format is left to the server.
                if (!TextUtils.isEmpty(phoneNumber.getText().toString())) {
                    makeForgotPasswordRequest();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter phone number", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.submit_password:
                // The checks run in order, empty password, then empty retype, then mismatch, so
                // only the first failing rule shows a toast and no request is sent.
                if (TextUtils.isEmpty(password.getText().toString())) {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter password", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(retype_password.getText().toString())) {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter retype password", Toast.LENGTH_LONG).show();
                } else if (!password.getText().toString().equals(retype_password.getText().toString())) {
                    Toast.makeText(ForgotPasswordActivity.this, "password not matched", Toast.LENGTH_LONG).show();
                } else {
                    makeChangePasswordRequest();
                }
                break;
        }
    }

    private void setRenderFields() {
        phoneNumber.setBackgroundResource(R.drawable.login_grey_drawable);
        password.setBackgroundResource(R.drawable.login_grey_drawable);
        retype_password.setBackgroundResource(R.drawable.login_grey_drawable);
    }

    private void makeForgotPasswordRequest() {
        // The dialog is kept in pd so that both response callbacks can dismiss it.
        pd = C.getProgressDialog(this);
        map = new JSONObject();
        try {
            map.put(ConstantValues.MOBILE, phoneNumber.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same phone body goes to one of two endpoints, chosen by the "from" extra.
        if (getIntent().getStringExtra("from").equals("otp")) {
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.LOGIN_WITH_OTP_API, map.toString(), this, this);
        } else {
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.FORGOT_PASSWORD_API, map.toString(), this, this);
        }
    }


    private void makeChangePasswordRequest() {
        pd = C.getProgressDialog(this);
        try {
            // The body is the earlier server response passed in through the intent, extended with
            // the new password, not a new object.
            map = new JSONObject(getIntent().getStringExtra("response"));
            map.put(RequestParams.PASSWORD, password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Net.makeRequest(Request.Method.PUT, C.LOGIN_BASE_URL + ApiName.CHANGE_PASSWORD_API, map.toString(), this, this);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is closed before the error is reported, so the user can act on the message.
        pd.dismiss();
        C.getResponseError(error, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
        // A non-success status closes the dialog and shows nothing else, leaving the user on this
        // screen.
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            if (getIntent().getStringExtra("from").equals("verification")) {
                Toast.makeText(ForgotPasswordActivity.this, "Your password changed Successfully", Toast.LENGTH_LONG).show();
                startActivity(new Intent(ForgotPasswordActivity.this, DigitalLoginActivity.class));
            } else {
                // Passes the server response, the request body from map and the original "from"
                // value, so the verification screen can come back here in the right stage.
                startActivity(new Intent(ForgotPasswordActivity.this, AccountVerificationActivity.class).putExtra("response", response.toString())
                        .putExtra("request", map.toString()).putExtra("from", getIntent().getStringExtra("from")));
            }
        }
    }
}
