// Stand-in for overscroll-decor's HorizontalOverScrollBounceEffectDecorator (not served by any registry): a horizontal bounce decorator that attaches without animating.
package me.everything.android.ui.overscroll;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        super(viewAdapter);
    }
}
