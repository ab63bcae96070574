package calritra.acumeet.com.weddingdemo.Constant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// The RecyclerView of the albums' and the feed's lists.
public class DisableRecyclerView extends RecyclerView {

    public DisableRecyclerView(Context context) {
        super(context);
    }

    public DisableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
