/*
 * Verifies a one-time code for the sign-up, login, forgot-password and OTP-login flows, chosen by
 * the "from" extra. onCreate reads the earlier request and server response from the intent. It
 * then starts an SMS listener that fills in the code, a 60-second countdown that gates resending,
 * and a device-token registration service whose result arrives through a local broadcast.
 * Submitting merges the code into the stored response JSON, and outside forgot-password also the
 * device token and Android ID, then posts it. A verified reply saves the token and moves on to the
 * next screen.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Interface.SmsListener;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Service.GCMRegistrationIntentService;
import calritra.acumeet.com.weddingdemo.Service.SmsReceiver;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class AccountVerificationActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener, View.OnFocusChangeListener {
    private EditText code;
    private LinearLayout submit;
    private TextView timer;
    /**
     * Becomes true only when the countdown reaches zero, and false again after a successful
     * resend. While it is false, taps on "send again" are ignored.
     */
    private boolean isResend;
    private TextView loginWithPWD, sendAgain;
    /**
     * Set by the broadcast receiver when a token arrives before the user submits.
     * makeVerifyRequest then uses deviceToken directly instead of waiting.
     */
    private boolean isTokenReceived;
    private String deviceToken = "";
    /**
     * Set when the user submits before any token has arrived. The next successful token broadcast
     * then sends the verify request itself instead of only storing the token.
     */
    private boolean tokenRequestFromApi;
    /**
     * Matches runs of one to six digits. readSms keeps the last match in the message.
     */
    public static final String OTP_REGEX = "[0-9]{1,6}";
    private ProgressDialog pd;
    /**
     * The JSON request and response from the previous screen. Resend and verify build their bodies
     * from them, and they are replaced after a number change or a successful resend.
     */
    private String signupRequest, signupResponse;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Holds the most recent countdown so onDestroy can cancel it. The field is reassigned each
     * time setTimer runs.
     */
    private Timer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make the activity on full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_account_verification);
        code = findViewById(R.id.code);
        submit = findViewById(R.id.submit);
        loginWithPWD = findViewById(R.id.login_with_password);
        timer = findViewById(R.id.time);
        signupResponse = getIntent().getStringExtra("response");
        signupRequest = getIntent().getStringExtra("request");
        sendAgain = findViewById(R.id.send_again);
        ((TextView) findViewById(R.id.account_verification_text)).setTypeface(C.getUbuntuMediumFont(this));
        ((TextView) findViewById(R.id.receive_a_code)).setTypeface(C.getRobotoLightFont(this));
        ((TextView) findViewById(R.id.enter_a_code)).setTypeface(C.getRobotoLightFont(this));
        ((TextView) findViewById(R.id.dont_receive)).setTypeface(C.getRobotoLightFont(this));
        ((TextView) findViewById(R.id.phonenumber)).setTypeface(C.getRobotoRegularFont(this));
        try {
            ((TextView) findViewById(R.id.phonenumber)).setText(new JSONObject(getIntent().getStringExtra("request")).getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "from" extra must be present: every branch here and in the request methods compares
        // it with equals.
        findViewById(R.id.chanemobileview).setVisibility(getIntent().getStringExtra("from").equals("signup") ? View.VISIBLE : View.GONE);
        loginWithPWD.setVisibility(getIntent().getStringExtra("from").equals("otp") ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.account_verification_text)).setText(getIntent().getStringExtra("from").equals("otp") ? "OTP Verification" : "Login with OTP");
        ((TextView) findViewById(R.id.account_verification_text)).setText(getIntent().getStringExtra("from").equals("forgot_password") || getIntent().getStringExtra("from").equals("otp") ? "OTP Verification" : "Account Verification");
        findViewById(R.id.backtologin).setVisibility(getIntent().getStringExtra("from").equals("forgot_password") ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.change_mobile_number)).setTypeface(C.getRobotoMediumFont(this));
        ((TextView) findViewById(R.id.wrong)).setTypeface(C.getRobotoMediumFont(this));
        sendAgain.setTypeface(C.getRobotoMediumFont(this));
        code.setTypeface(C.getRobotoRegularFont(this));
        ((TextView) findViewById(R.id.subtext)).setTypeface(C.getRobotoMediumFont(this));
        timer.setTypeface(C.getRobotoRegularFont(this));
        loginWithPWD.setTypeface(C.getRobotoRegularFont(this));
        submit.setOnClickListener(this);
        sendAgain.setOnClickListener(this);
        loginWithPWD.setOnClickListener(this);
        code.setOnFocusChangeListener(this);
        findViewById(R.id.change_mobile_number).setOnClickListener(this);
        findViewById(R.id.backtologin).setOnClickListener(this);
        // Dims "send again" to half opacity until the countdown finishes and restores full alpha.
        sendAgain.setTextColor(sendAgain.getTextColors().withAlpha(128));
        readSms();
        setTimer();
        // Creates the receiver here so it exists before onResume registers it with
        // LocalBroadcastManager.
        receiveBroadCastReceiver();
        registerServiceForDeviceToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_with_password:
            // Both links simply close this screen with the exit animation, returning to whatever
            // started it.
            case R.id.backtologin:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
                break;
            case R.id.change_mobile_number:
                // The new number comes back through onActivityResult, which only acts when the
                // result code is ConstantValues.SUCCESS_CODE.
                startActivityForResult(new Intent(this, ChangeMobileNumberActivity.class).putExtra("request", signupRequest), ConstantValues.SUCCESS_CODE);
                break;
            case R.id.submit:
                if (!TextUtils.isEmpty(code.getText().toString()))
                    makeVerifyRequest();
                else
                    Toast.makeText(this, "Please enter code", Toast.LENGTH_LONG).show();
                break;
            case R.id.send_again:
                if (isResend)
                    makereSendRequest();
                break;

        }
    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        switch (view.getId()) {
            case R.id.code:
                if (hasfocus)
                    code.setBackgroundResource(R.drawable.login_field_drawable);
                else
                    code.setBackgroundResource(R.drawable.login_grey_drawable);
                break;
        }
    }

    private void registerServiceForDeviceToken() {
        Intent mServiceIntent = new Intent(this, GCMRegistrationIntentService.class);
        startService(mServiceIntent);
    }

    private void receiveBroadCastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("RegistrationSuccess")) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("token"))) {
                        if (!tokenRequestFromApi) {
                            isTokenReceived = true;
                            deviceToken = intent.getStringExtra("token");
                        } else {
                            try {
                                JSONObject o = new JSONObject(signupResponse);
                                o.put("OTP", code.getText().toString());
                                o.put("deviceToken", intent.getStringExtra("token"));
                                o.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                Net.makeRequest(String.format(C.LOGIN_BASE_URL + ApiName.ACCOUNT_VERIFY_API, C.APP_ID), o.toString(), AccountVerificationActivity.this, AccountVerificationActivity.this);
                            } catch (Exception e) {

                            }
                        }
                    }
                } else if (intent.getAction().equals("RegistrationError")) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                } else {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ConstantValues.SUCCESS_CODE) {
            signupResponse = data.getStringExtra("response");
            signupRequest = data.getStringExtra("request");
            ((TextView) findViewById(R.id.phonenumber)).setText(new Model(signupRequest).getMobile());
        }
    }

    private void readSms() {
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Every run of up to six digits is a match, and the loop keeps only the last. For
                // "Code 482913" the field gets "482913"; for a message with no digits it is set to
                // an empty string.
                Pattern pattern = Pattern.compile(OTP_REGEX);
                Matcher matcher = pattern.matcher(messageText);
                String otp = "";
                while (matcher.find()) {
                    otp = matcher.group();
                }
                code.setText(otp);
            }
        });
    }

    private void setTimer() {

        // A one-element array lets the anonymous tasks change the count while still capturing a
        // final variable.
        final int[] TimeCounter = {60};
        final Timer t = countDown = new Timer();
        // Fires immediately and then every 1000 ms. Each tick is posted to the UI thread, because
        // the TextView may only be changed there.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the display has stepped from 60 down to 1, this tick shows "0 :
                        // 00", stops the timer and enables resending, about 60 seconds after the
                        // start.
                        if (TimeCounter[0] == 0) {
                            t.cancel();
                            isResend = true;
                            AccountVerificationActivity.this.timer.setText("0 : 00");
                            sendAgain.setTextColor(sendAgain.getTextColors().withAlpha(255));
                        } else {
                            if (TimeCounter[0] == 60) {
                                AccountVerificationActivity.this.timer.setText("1 : 00");
                            } else {
                                // Pads single digits, so a count of 7 shows as "0 : 07" rather
                                // than "0 : 7".
                                if (TimeCounter[0] < 10) {
                                    AccountVerificationActivity.this.timer.setText("0 : " + "0" + String.valueOf(TimeCounter[0]));
                                } else {
                                    AccountVerificationActivity.this.timer.setText("0 : " + String.valueOf(TimeCounter[0]));
                                }
                            }
                            TimeCounter[0]--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Resends to the endpoint that produced the first code: login posts to the formatted
     * LOGIN_API, signup to SIGN_UP_API, and forgot_password or otp to FORGOT_PASSWORD_API. Each
     * uses signupRequest unchanged as the body. Any other "from" value sends nothing.
     */
    private void makereSendRequest() {
        pd = C.getProgressDialog(this);
        if (getIntent().getStringExtra("from").equals("login"))
            Net.makeRequest(String.format(C.LOGIN_BASE_URL + ApiName.LOGIN_API, C.APP_ID), signupRequest, resend, this);
        else if (getIntent().getStringExtra("from").equals("signup"))
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.SIGN_UP_API, signupRequest, resend, this);
        else if (getIntent().getStringExtra("from").equals("forgot_password") || getIntent().getStringExtra("from").equals("otp"))
            Net.makeRequest(C.LOGIN_BASE_URL + ApiName.FORGOT_PASSWORD_API, signupRequest, resend, this);
    }

    /**
     * Picks one of three paths. Forgot-password PUTs the code to its own endpoint. A stored
     * response that already carries deviceToken is posted as is. Otherwise the body needs a token:
     * if one has arrived it is added with the Android ID, and if not the service is restarted and
     * the broadcast receiver finishes the request.
     */
    private void makeVerifyRequest() {
        pd = C.getProgressDialog(this);
        try {
            JSONObject o = new JSONObject(signupResponse);
            o.put("OTP", code.getText().toString());
            if (getIntent().getStringExtra("from").equals("forgot_password"))
                Net.makeRequest(Request.Method.PUT, C.LOGIN_BASE_URL + ApiName.FORGOT_PASSWORD_OTP_API, o.toString(), forgot_password_otp, this);
            else if (o.has("deviceToken"))
                Net.makeRequest(String.format(C.LOGIN_BASE_URL + ApiName.ACCOUNT_VERIFY_API, C.APP_ID), o.toString(), this, this);
            else {
                if (isTokenReceived) {
                    o.put("deviceToken", deviceToken);
                    o.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    Net.makeRequest(String.format(C.LOGIN_BASE_URL + ApiName.ACCOUNT_VERIFY_API, C.APP_ID), o.toString(), this, this);
                } else {
                    tokenRequestFromApi = true;
                    registerServiceForDeviceToken();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts either success status. It then restarts the countdown and dims the button, and keeps
     * the new response so the next verify uses it.
     */
    private Response.Listener<JSONObject> resend = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE || CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS) {
                isResend = false;
                sendAgain.setTextColor(sendAgain.getTextColors().withAlpha(128));
                setTimer();
                signupResponse = response.toString();
            }
        }
    };

    /**
     * On success, opens the password screen with "from" set to "verification" and passes the
     * server response along.
     */
    private Response.Listener<JSONObject> forgot_password_otp = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pd.dismiss();
            if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
                startActivity(new Intent(AccountVerificationActivity.this, ForgotPasswordActivity.class).putExtra("from", "verification").putExtra("response", response.toString()));
            }

        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, this);
    }

    /**
     * Only SUCCESS_CODE replies are handled. Any other status just dismisses pd. A verified reply
     * stores the token both in C.GET_TOKEN and in AppStore, along with the login flag, before
     * navigating.
     */
    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS_CODE) {
            Model mdl = new Model(response.toString());
            if (mdl.isVarified()) {
                C.GET_TOKEN = mdl.getToken();
                AppStore store = new AppStore(this);
                store.setData(ConstantValues.TOKEN, mdl.getToken());
                store.setData("isLogin", "true");
                // OTP logins continue with HandleRequest.makeUserRequest. The other flows open
                // LoginSuccessActivity.
                if (getIntent().getStringExtra("from").equals("otp")) {
                    HandleRequest.makeUserRequest(this);
                } else
                    startActivity(new Intent(this, LoginSuccessActivity.class));
            } else {
                Toast.makeText(this, "Account not verified try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering removes this receiver for both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its tasks stop touching views after the activity is gone.
        countDown.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
        // register GCM registration error receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
    }
}
