package calritra.acumeet.com.weddingdemo.Constant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A RecyclerView whose scrolling can be switched off (while a video plays full screen over it). */
public class DisableRecyclerView extends RecyclerView {
    private boolean enableScroll = true;

    public DisableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !enableScroll || super.dispatchTouchEvent(ev);
    }
}
