// Stand-in for overscroll-decor's ViewPagerOverScrollDecorAdapter (not served by any registry): hands a decorator the pager.
package me.everything.android.ui.overscroll.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {

    protected final ViewPager mViewPager;

    public ViewPagerOverScrollDecorAdapter(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public View getView() {
        return mViewPager;
    }
}
