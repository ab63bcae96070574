/*
 * Shows the login confirmation text, set in the font returned by C.getUbuntuMediumFont. Tapping
 * get started calls HandleRequest.makeUserRequest with this activity as context.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.HandleRequest;

public class LoginSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        ((TextView) findViewById(R.id.success_text)).setTypeface(C.getUbuntuMediumFont(this));
        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen does nothing else on the tap; what happens next, including leaving
                // this screen, is up to makeUserRequest.
                HandleRequest.makeUserRequest(LoginSuccessActivity.this);
            }
        });
    }
}
