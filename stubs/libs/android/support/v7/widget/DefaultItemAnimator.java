// Stand-in for the Android support library's DefaultItemAnimator (not served by any registry): item changes show at once, without animation.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
