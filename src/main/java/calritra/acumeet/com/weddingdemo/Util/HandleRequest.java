/*
 * Issues a few shared server calls through Net and hands the results back either by moving to
 * another screen or through a HandleResponse callback. makeUserRequest fetches the current user,
 * stores the JSON and opens HomeActivity. The other two methods pass the status code and the body
 * text to the caller, with an empty body on error.
 */
package calritra.acumeet.com.weddingdemo.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Interface.HandleResponse;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.network.CustomJsonArrayRequest;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class HandleRequest {

    public static void makeUserRequest(final Activity activity) {
        // Dismissed on both the success path and the error path, so it does not stay on screen
        // after the call ends.
        final ProgressDialog pd = C.getProgressDialog(activity);
        Net.makeGetRequest(C.BASE_URL + String.format(ApiName.USER_ME_API, C.APP_ID), new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                // Stored under USER_INFO so it outlives the process, and also handed to C.setData
                // for immediate use.
                new AppStore(activity).setData(ConstantValues.USER_INFO, response.toString());
                C.setData(activity, response.toString());
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so pressing
                // back from HomeActivity does not return to this screen.
                activity.startActivity(new Intent(activity, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                C.getResponseError(error, activity);
            }
        });
    }

    /**
     * Starts as the application context and is overwritten with the caller's context on each
     * makeGetTeamMemberRequest call.
     */
    public static Context context_m = MyApplication.getAppContext();

    public static void makeGetTeamMemberRequest(Context context, final HandleResponse handleResponse) {
        context_m = context;
        Net.makeGetJSONArrayRequest(C.BASE_URL + String.format(ApiName.TEAM_USERS, C.APP_ID), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                handleResponse.callBackResponse(CustomJsonArrayRequest.getStatusCode(), response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply with an HTTP error status passes that status on; a failure with no
                // response at all, such as a lost connection, passes ConstantValues.FAIL.
                handleResponse.callBackResponse(error.networkResponse == null ? ConstantValues.FAIL : error.networkResponse.statusCode, "");
            }
        });
    }

    public static void makeLikeRequest(String appId, String postId, final HandleResponse handleResponse) {
        // The second placeholder is filled with C.USER_ID, and the request body is an empty
        // string.
        Net.makeRequest(C.BASE_URL + String.format(ApiName.POST_LIKE_API, postId, C.USER_ID), "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse.callBackResponse(CustomJsonRequest.getStatusCode(), response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure reports ConstantValues.FAIL, whatever status the server returned,
                // unlike the team request above.
                handleResponse.callBackResponse(ConstantValues.FAIL, "");
            }
        });
    }
}
