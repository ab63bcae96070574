/*
 * Collects first name, last name, phone number and password, checks them locally, and sends a
 * sign-up request. On success it opens AccountVerificationActivity. The activity is its own click
 * listener and its own success and error listener. So onClick, makeSignUpRequest, onResponse and
 * onErrorResponse form one round trip that shares the fields pd and map. map keeps the exact body
 * that was sent, so it can be passed on together with the server's reply.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private EditText firstName, lastName, phoneNumber, password;
    private ProgressDialog pd;
    /**
     * Rebuilt on each submit and read again in onResponse, so it holds the body of the request
     * that just returned.
     */
    private JSONObject map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set: this screen slides in from the right while the previous
        // one holds still.
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        setContentView(R.layout.activity_sign_up);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        phoneNumber = (EditText) findViewById(R.id.phonenumber);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.backto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backto:
                finish();
                break;
            case R.id.submit:
                // Checks run in order and stop at the first failure, so at most one toast shows.
                // Last name may be left empty.
                if (TextUtils.isEmpty(firstName.getText().toString())) {
                    Toast.makeText(this, "Please enter first name", Toast.LENGTH_LONG).show();
                } else if (phoneNumber.getText().toString().length() != 10) {
                    Toast.makeText(this, "Please enter valid phone number", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    Toast.makeText(this, "Please enter password", Toast.LENGTH_LONG).show();
                } else {
                    makeSignUpRequest();
                }
                break;
        }
    }

    private void makeSignUpRequest() {
        pd = C.getProgressDialog(this);
        map = new JSONObject();
        try {
            map.put("firstName", firstName.getText().toString());
            map.put("lastName", lastName.getText().toString());
            map.put(ConstantValues.MOBILE, phoneNumber.getText().toString());
            map.put(RequestParams.PASSWORD, password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sign-up uses LOGIN_BASE_URL, not BASE_URL, and puts no app id in the path.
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
        // Success is judged by the static status code from CustomJsonRequest, not by the response
        // body. Only SUCCESS (201) moves on; any other code leaves the form shown with no message.
        if (CustomJsonRequest.getStatusCode() == ConstantValues.SUCCESS) {
            // The verification screen gets from="signup" plus the sent body and the reply, both as
            // JSON strings. This activity is not finished, so going back returns to the filled
            // form.
            startActivity(new Intent(this, AccountVerificationActivity.class).putExtra("from", "signup")
                    .putExtra("request", map.toString()).putExtra("response", response.toString()));
        }
    }
}
