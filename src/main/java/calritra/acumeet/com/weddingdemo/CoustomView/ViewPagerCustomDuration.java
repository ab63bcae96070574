package calritra.acumeet.com.weddingdemo.CoustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// The slideshow's ViewPager: its page changes may be slowed by a factor. The ViewPager here switches pages without
// a scroll animation, so the factor is kept but has no animation to stretch.
public class ViewPagerCustomDuration extends ViewPager {
    private double scrollDurationFactor = 1;

    public ViewPagerCustomDuration(Context context) {
        super(context);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scrollDurationFactor = scrollFactor;
    }
}
