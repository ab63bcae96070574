/*
 * Shows a centred profile dialog for one user, filled with the name, phone, team and photo strings
 * passed to the constructor. During onCreate it looks up userId in the shared
 * C.USER_WITH_CHAT_ROOM map. A hit builds the model and user fields, and a miss hides the chat
 * button. Taps then dial the number, open the photo, close the dialog or start a chat, and the
 * chat path reads the fields that onCreate set.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import calritra.acumeet.com.weddingdemo.Activity.ChatActivity;
import calritra.acumeet.com.weddingdemo.Activity.ImageZoomActivity;
import calritra.acumeet.com.weddingdemo.Activity.MessageActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Model.Model;
import calritra.acumeet.com.weddingdemo.R;

public class UserProfile extends Dialog implements View.OnClickListener {


    private Context context;

    private String name, userImage, mobile, teamNaame, userId;

    /**
     * Both stay null unless onCreate found userId in the chat-room map; onClick reads them only
     * after the same key check.
     */
    private Model model, user;

    public UserProfile(@NonNull Context context, String name, String userImage, String mobile, String teamNaame, String userId) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.name = name;
        this.userImage = userImage;
        this.mobile = mobile;
        this.teamNaame = teamNaame;
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // The attributes are edited and then written back, because changing wlp alone would not
        // move the window.
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        setCanceledOnTouchOutside(true);
        // A null or empty URL skips Glide and leaves the layout's own image, while a failed load
        // falls back to the placeholder.
        if (!TextUtils.isEmpty(userImage))
            Glide.with(context).load(userImage).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).dontAnimate().into((CircleImageView) findViewById(R.id.userimage));
        ((TextView) findViewById(R.id.name)).setText(C.toTitleCase(name));
        ((TextView) findViewById(R.id.mobilenumber)).setText(mobile);
        ((TextView) findViewById(R.id.teamname)).setText(teamNaame);
        ((TextView) findViewById(R.id.name)).setTypeface(C.getRobotoRegularFont(context));
        ((TextView) findViewById(R.id.mobilenumber)).setTypeface(C.getRobotoRegularFont(context));
        ((TextView) findViewById(R.id.teamname)).setTypeface(C.getRobotoRegularFont(context));
        ((TextView) findViewById(R.id.ct)).setTypeface(C.getRobotoMediumFont(context));

        // Example: if the map holds userId, model wraps its value and user wraps
        // model.getUserId(); otherwise the chat button is set INVISIBLE, so it keeps its layout
        // space.
        if (C.USER_WITH_CHAT_ROOM.size() > 0) {
            if (C.USER_WITH_CHAT_ROOM.containsKey(userId)) {
                model = new Model(C.USER_WITH_CHAT_ROOM.get(userId));
                user = new Model(model.getUserId());
            } else
                findViewById(R.id.chat).setVisibility(View.INVISIBLE);
        } else
            findViewById(R.id.chat).setVisibility(View.INVISIBLE);

        findViewById(R.id.chat).setOnClickListener(this);
        findViewById(R.id.mobilenumber).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.userimage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobilenumber:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so mobile "12345" becomes tel:12345; an empty number does nothing.
                if (!TextUtils.isEmpty(mobile)) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mobile));
                    context.startActivity(callIntent);
                }
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.userimage:
                if (!TextUtils.isEmpty(userImage))
                    context.startActivity(new Intent(context, ImageZoomActivity.class).putExtra(ConstantValues.PATH, userImage));
                break;
            case R.id.chat:
                // The map is checked again at click time: a present key opens ChatActivity, an
                // absent key with a non-empty map opens MessageActivity, and an empty map starts
                // nothing. The dialog is dismissed in every case.
                if (C.USER_WITH_CHAT_ROOM.size() > 0) {
                    if (C.USER_WITH_CHAT_ROOM.containsKey(userId)) {
                        // This separate Model, built from the app id, supplies only the IS_ONLINE
                        // flag.
                        Model model1 = new Model(model.getUserAppId());
                        // The extras carry the room's id, the name as "first last", an empty app
                        // name, and the raw map entry under INFO.
                        context.startActivity(new Intent(context, ChatActivity.class)
                                .putExtra(ConstantValues.ID, new Model(model.getRoomId()).getId())
                                .putExtra(ConstantValues.NAME, user.getFirstName() + " " + user.getLastName())
                                .putExtra(ConstantValues.APP_NAME, "")
                                .putExtra(ConstantValues.INFO, C.USER_WITH_CHAT_ROOM.get(userId))
                                .putExtra(ConstantValues.IS_ONLINE, model1.isOnline()));
                    } else
                        context.startActivity(new Intent(context, MessageActivity.class));
                }
                dismiss();
                break;
        }


    }


}
