/*
 * Adapts a NestedScrollView to the overscroll library's decorator interface and hands over the
 * wrapped view through getView.
 */
package calritra.acumeet.com.weddingdemo.Constant;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class NestedScrollViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    private final NestedScrollView mView;

    public NestedScrollViewOverScrollDecorAdapter(NestedScrollView view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }
}
