// Stand-in for overscroll-decor's OverScrollBounceEffectDecoratorBase (not served by any registry): attaches to the view and turns off its edge glow; the bounce itself is left out.
package me.everything.android.ui.overscroll;

import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor {

    protected final IOverScrollDecoratorAdapter mViewAdapter;

    protected OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        View view = getView();
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }
}
