/*
 * A submit tap reads the RatingBar, and sendRating puts the value into a one-field JSON body. The
 * body goes to the feedback endpoint for C.APP_ID through Net.makeRequest. Both callbacks dismiss
 * the dialog in pd, and only success closes the screen.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.Net;

/** Asks the guest to rate the app and sends the rating. */
public class RatingActivity extends AppCompatActivity {
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast drops any fraction, so a bar showing 3.5 sends 3. A bar left untouched
                // sends its current value, which may be 0.
                sendRating((int) ratingBar.getRating());
            }
        });
    }

    private void sendRating(int rating) {
        pd = C.getProgressDialog(this);
        JSONObject body = new JSONObject();
        try {
            body.put(RequestParams.RATING, rating);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever the body
            // holds.
            e.printStackTrace();
        }
        Net.makeRequest(C.BASE_URL + String.format(ApiName.FEED_BACK_API, C.APP_ID), body.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Toast.makeText(RatingActivity.this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        // The screen stays open after an error, so submit can be tapped again.
                        C.getResponseError(error, RatingActivity.this);
                    }
                });
    }
}
