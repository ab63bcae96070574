// Stand-in for overscroll-decor's IOverScrollDecoratorAdapter (not served by any registry): tells a decorator the view it decorates.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter {

    View getView();
}
