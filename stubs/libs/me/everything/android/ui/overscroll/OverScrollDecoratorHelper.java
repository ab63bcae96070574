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
        // Any orientation other than ORIENTATION_HORIZONTAL gets a vertical decorator in this
        // stub; overscroll-decor instead throws IllegalArgumentException for unknown values.
        if (orientation == ORIENTATION_HORIZONTAL) {
            return new HorizontalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView));
        }
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView));
    }

    public static IOverScrollDecor setUpOverScroll(ScrollView scrollView) {
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(scrollView));
    }

    private static class ScrollingViewAdapter implements IOverScrollDecoratorAdapter {

        private final View view;

        ScrollingViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
