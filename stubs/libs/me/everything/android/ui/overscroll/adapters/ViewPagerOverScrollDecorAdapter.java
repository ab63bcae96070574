// Stand-in for overscroll-decor's ViewPagerOverScrollDecorAdapter (not served by any registry): a pager is at its start on the first page, at its end on the last.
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

    @Override
    public boolean isInAbsoluteStart() {
        return mViewPager.getCurrentItem() == 0;
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return mViewPager.getAdapter() == null
                || mViewPager.getCurrentItem() >= mViewPager.getAdapter().getCount() - 1;
    }
}
