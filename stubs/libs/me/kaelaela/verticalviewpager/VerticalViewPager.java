// Stand-in for kaelaela's VerticalViewPager (not served by any registry): a ViewPager whose swipes go up and down.
package me.kaelaela.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends ViewPager {

    /**
     * Pages still move sideways; the library's transformer slides them vertically.
     */
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Swaps x and y, so the pager's horizontal swipe handling sees a vertical swipe.
    private MotionEvent swapTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = super.onInterceptTouchEvent(swapTouchEvent(event));
        swapTouchEvent(event);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapTouchEvent(event));
    }
}
