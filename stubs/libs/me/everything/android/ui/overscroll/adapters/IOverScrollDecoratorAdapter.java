// Stand-in for overscroll-decor's IOverScrollDecoratorAdapter (not served by any registry): tells a decorator its view and whether it is at either end.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter {

    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
