/*
 * Shows a centred announcement popup with a caller-supplied title and description and a single OK
 * button that closes it. The text and fonts are applied in onCreate, and tapping outside the popup
 * also closes it.
 */
package calritra.acumeet.com.weddingdemo.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.R;

public class AnnounceMentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title,description;
    public AnnounceMentDialog(@NonNull Context context, String title, String description) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.title = title;
        this.description = description;
    }
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so this call
        // comes first. The window rejects feature requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Touching outside the dialog cancels it. This gives a second way to close it besides the
        // OK button.
        this.setCanceledOnTouchOutside(true);

        ((TextView)findViewById(R.id.ct)).setTypeface(C.getRobotoMediumFont(context));
        ((TextView)findViewById(R.id.detail)).setTypeface(C.getRobotoRegularFont(context));
        ((TextView)findViewById(R.id.announcement)).setText(title);
        ((TextView)findViewById(R.id.detail)).setText(description);
        // The dialog is its own click listener, and the only button handled closes it.
        findViewById(R.id.ok).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok:
                dismiss();
                break;
        }
    }
}
