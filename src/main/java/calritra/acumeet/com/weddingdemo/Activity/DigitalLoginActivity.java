/*
 * This is a login screen that takes a phone number and password, or a phone number alone for OTP
 * login or password reset, and posts JSON to the login server through Net.makeRequest. Every
 * request waits for a device token. If none has arrived yet, the click records LOGIN_TYPE and
 * LOGIN_WITH and starts the registration service. The receiver registered in onResume then replays
 * the pending request on either RegistrationSuccess or RegistrationError. A verified login stores
 * the token and isLogin in AppStore, and any other successful reply goes to
 * AccountVerificationActivity with both request and response JSON.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.GCMRegistrationIntentService;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class DigitalLoginActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject>,
        View.OnFocusChangeListener {
    private EditText phoneNumber, password;
    private ProgressDialog pd;
    /**
     * Holds the body of the last request sent; the response listeners forward it as the "request"
     * extra, so it must be built before any response arrives.
     */
    private JSONObject map;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Stays empty until a RegistrationSuccess broadcast carries a non-empty token, and
     * makeLoginParams sends it only when non-empty.
     */
    private String deviceToken = "";
    /**
     * Set only by a successful token broadcast; once true, clicks send their request at once
     * instead of restarting the registration service.
     */
    private boolean isTokenReceived;
    /**
     * Records the pending action for the receiver to replay: LOGIN_TYPE is "login_with_password"
     * or "login_with_other", and LOGIN_WITH is "otp" or "" for password reset.
     */
    private String LOGIN_TYPE = "", LOGIN_WITH = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_digital_login);


        phoneNumber = (EditText) findViewById(R.id.phonenumber);
        password = (EditText) findViewById(R.id.password);

        ((TextView) findViewById(R.id.signup)).setTypeface(C.getUbuntuMediumFont(this));
        ((TextView) findViewById(R.id.text1)).setTypeface(C.getRobotoLightFont(this));
        phoneNumber.setTypeface(C.getRobotoRegularFont(this));
        password.setTypeface(C.getRobotoRegularFont(this));
        ((Button) findViewById(R.id.forgot_password)).setTypeface(C.getRobotoLightFont(this));
        ((Button) findViewById(R.id.with_otp)).setTypeface(C.getRobotoLightFont(this));
        ((TextView) findViewById(R.id.logintext)).setTypeface(C.getRobotoMediumFont(this));
        ((TextView) findViewById(R.id.dtetxt)).setTypeface(C.getUbuntuMediumFont(this));

        C.getAppID();
        // With a stored login, the saved token is copied into C.GET_TOKEN before makeUserRequest,
        // so the request goes out with that token without showing the form's result.
        if ("true".equals(new AppStore(this).getData("isLogin"))) {
            C.GET_TOKEN = new AppStore(this).getData(ConstantValues.TOKEN);
            HandleRequest.makeUserRequest(this);
        }

        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.with_otp).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.phonenumber).setOnFocusChangeListener(this);
        findViewById(R.id.password).setOnFocusChangeListener(this);
        // The receiver object must exist before onResume registers it for the token broadcasts.
        receiveBroadCastReceiver();
        registerServiceForDeviceToken();
        // On API 23 and above these permissions are granted at runtime, so they are requested
        // under code 100 whenever C.checkPermission reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!C.checkPermission(this))
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA, android.Manifest.permission.MEDIA_CONTENT_CONTROL, android.Manifest.permission.READ_SMS,
                        android.Manifest.permission.RECEIVE_MMS, android.Manifest.permission.RECORD_AUDIO}, 100);
        }
    }


    @Override
    public void onClick(View v) {
        // Forgot password and OTP need only a non-empty phone number, while password login goes
        // through the full checkValidation.
        switch (v.getId()) {
            case R.id.forgot_password:
                if (mobileNumberValidation())
                    makeForgotPasswordRequest("");
                break;
            case R.id.with_otp:
                if (mobileNumberValidation())
                    makeForgotPasswordRequest("otp");
                break;
            case R.id.login:
                if (checkValidation())
                    makeLoginRequest();
                break;
            case R.id.signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }

    /**
     * Each call starts the service again; both request paths call this whenever no token has
     * arrived yet.
     */
    private void registerServiceForDeviceToken() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

    private void receiveBroadCastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A success broadcast with an empty token changes nothing, so the pending request
                // keeps waiting for another broadcast.
                if (intent.getAction().equals("RegistrationSuccess")) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("token"))) {
                        isTokenReceived = true;
                        deviceToken = intent.getStringExtra("token");
                        // Resume the request that was waiting for the device token
                        if (LOGIN_TYPE.equals("login_with_password"))
                            makeLoginParams();
                        else if (LOGIN_TYPE.equals("login_with_other"))
                            makeRequestParams(LOGIN_WITH);
                    }
                } else if (intent.getAction().equals("RegistrationError")) {
                    // Without a device token the waiting request goes on all the same
                    if (LOGIN_TYPE.equals("login_with_password"))
                        makeLoginParams();
                    else if (LOGIN_TYPE.equals("login_with_other"))
                        makeRequestParams(LOGIN_WITH);
                }
            }
        };
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, since hasFocus is ignored: both fields turn grey,
        // then the field whose focus changed gets the login highlight.
        switch (v.getId()) {
            case R.id.phonenumber:
                setRenderView();
                phoneNumber.setBackgroundResource(R.drawable.login_field_drawable);
                break;

            case R.id.password:
                setRenderView();
                password.setBackgroundResource(R.drawable.login_field_drawable);
                break;
        }
    }

    /**
     * Adds the ANDROID_ID and the current device token to the reply before forwarding it. A failed
     * put is swallowed, and the screen still opens with "from" set to "otp". Here map is the
     * mobile-only body from makeRequestParams.
     */
    private Response.Listener<JSONObject> otp_login = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                try {
                    response.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    response.put("deviceToken", deviceToken);
                } catch (Exception e) {}
                startActivity(new Intent(DigitalLoginActivity.this, AccountVerificationActivity.class).putExtra("response",
                        response.toString()).putExtra("request", map.toString()).putExtra("from", "otp"));
            }
        }
    };

    /**
     * Forwards the reply unchanged; on a non-success status the dialog is only dismissed and the
     * user stays on this screen.
     */
    private Response.Listener<JSONObject> forgot_password = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE)
                startActivity(new Intent(DigitalLoginActivity.this, AccountVerificationActivity.class).putExtra("response",
                        response.toString()).putExtra("request", map.toString()).putExtra("from", "forgot_password"));
        }
    };

    /**
     * Checks run in order: empty phone, empty password, then length. For example "98765" passes
     * the first two checks but fails the third, because only a count of exactly 10 characters is
     * accepted here.
     */
    private boolean checkValidation() {
        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            Toast.makeText(this, "Please enter phone number", Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_LONG).show();
            return false;
        } else if (phoneNumber.getText().toString().length() != 10) {
            Toast.makeText(this, "Please enter valid phone number", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Checks emptiness only, so a short entry such as "123" passes and is sent.
     */
    private boolean mobileNumberValidation() {
        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            Toast.makeText(this, "Please enter phone number", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void setRenderView() {
        phoneNumber.setBackgroundResource(R.drawable.login_grey_drawable);
        password.setBackgroundResource(R.drawable.login_grey_drawable);
    }

    /**
     * LOGIN_TYPE is set before the network check, so it is recorded even when the request is not
     * sent. Without a token, the receiver later calls makeRequestParams with the saved LOGIN_WITH.
     */
    private void makeForgotPasswordRequest(String loginWith) {
        LOGIN_WITH = loginWith;
        LOGIN_TYPE = "login_with_other";
        if (C.isNetworkAvailable(this))
            if (isTokenReceived) {
                makeRequestParams(loginWith);
            } else {
                registerServiceForDeviceToken();
            }
        else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
    }

    /**
     * The parameter shadows the field of the same name. "otp" selects the OTP endpoint, and any
     * other value, including "", selects the forgot-password endpoint.
     */
    private void makeRequestParams(String LOGIN_WITH) {
        pd = C.getProgressDialog(this);
        map = new JSONObject();
        try {
            map.put(ConstantValues.MOBILE, phoneNumber.getText().toString());
        } catch (JSONException ex) {ex.printStackTrace();}

        if (LOGIN_WITH.equals("otp"))
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.LOGIN_WITH_OTP_API, map.toString(), otp_login, this);
        else
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.FORGOT_PASSWORD_API, map.toString(), forgot_password, this);
    }

    /**
     * LOGIN_TYPE is set only on the waiting branch, since with a token the login is sent right
     * away.
     */
    private void makeLoginRequest() {
        if (C.isNetworkAvailable(this))
            if (isTokenReceived) {
                makeLoginParams();
            } else {
                LOGIN_TYPE = "login_with_password";
                registerServiceForDeviceToken();
            }
        else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
    }

    /**
     * The progress dialog created here is dismissed by whichever listener answers. String.format
     * inserts C.APP_ID into the concatenated URL pattern. On the RegistrationError path the token
     * is empty, so the body has no deviceToken key.
     */
    private void makeLoginParams() {
        pd = C.getProgressDialog(this);
        map = new JSONObject();
        try {
            map.put("mobile", phoneNumber.getText().toString());
            map.put("password", password.getText().toString());
            map.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            if (!TextUtils.isEmpty(deviceToken))
                map.put("deviceToken", deviceToken);
            Net.makeRequest(String.format(C.LOGIN_BASE_URL + ApiName.LOGIN_API, C.APP_ID), map.toString(), this, this);
        } catch (JSONException ex) {ex.printStackTrace();}
    }

    /**
     * All three requests share this error listener, which closes the dialog their builder opened
     * and leaves error reporting to C.getResponseError.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, this);
    }


    @Override
    public void onResponse(JSONObject response) {
        // Success is judged by the static status code from CustomJsonRequest, not by the response
        // body.
        pd.dismiss();
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model model = new Model(response.toString());
            if (model.isVarified()) {
                // A verified login saves the token and isLogin "true", so the next onCreate sends
                // the user request straight away; an unverified one opens verification with "from"
                // set to "login".
                C.GET_TOKEN = model.getToken();

                AppStore as = new AppStore(this);
                as.setData(ConstantValues.TOKEN, model.getToken());
                as.setData("isLogin", "true");
                C.startSocket();
                HandleRequest.makeUserRequest(this);

            } else {
                startActivity(new Intent(this, AccountVerificationActivity.class).putExtra("response", response.toString()).putExtra("request", map.toString()).putExtra("from", "login"));
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver listens only while the screen is in the foreground, so broadcasts sent
        // while paused are not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once for each action, each with its own single-action
        // filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
    }


}
