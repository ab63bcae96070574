// Stand-in for overscroll-decor's OverScrollDecoratorHelper (not served by any registry): puts a bounce decorator on a list or scroll view.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            return new HorizontalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView, false));
        }
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView, true));
    }

    public static IOverScrollDecor setUpOverScroll(ScrollView scrollView) {
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(scrollView, true));
    }

    private static class ScrollingViewAdapter implements IOverScrollDecoratorAdapter {

        private final View view;
        private final boolean vertical;

        ScrollingViewAdapter(View view, boolean vertical) {
            this.view = view;
            this.vertical = vertical;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public boolean isInAbsoluteStart() {
            return vertical ? !view.canScrollVertically(-1) : !view.canScrollHorizontally(-1);
        }

        @Override
        public boolean isInAbsoluteEnd() {
            return vertical ? !view.canScrollVertically(1) : !view.canScrollHorizontally(1);
        }
    }
}
