/*
 * Shows a reply in a dialog built from a raw JSON string. onCreate parses that string with Model
 * and fills in the name, mobile and message fields, so a missing key shows as blank text rather
 * than causing a failure.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;

/**
 * The host's answer to the guest's pickup request: who picks the guest up, their mobile and message.
 */
public class RsvpResponseDialog extends Dialog {
    private Context context;
    private String response;

    public RsvpResponseDialog(@NonNull Context context, String response) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.response = response;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsvp_response);
        setCanceledOnTouchOutside(true);
        // Parsing waits until onCreate, so the response text passed to the constructor is read
        // only when the dialog is first shown.
        Model model = new Model(response);
        ((TextView) findViewById(R.id.name)).setText(model.getName());
        ((TextView) findViewById(R.id.name)).setTypeface(C.getRobotoMediumFont(context));
        ((TextView) findViewById(R.id.mobile)).setText(model.getMobile());
        ((TextView) findViewById(R.id.message)).setText(model.getMessage());
    }
}
