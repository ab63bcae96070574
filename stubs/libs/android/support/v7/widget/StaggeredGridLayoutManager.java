// Stand-in for the Android support library's StaggeredGridLayoutManager (not served by any registry): lays a RecyclerView's items out in spans (columns when vertical), item i in span i % spanCount.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int mSpanCount;
    private int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            relayout();
        }
    }

    // The first item on screen in each span (NO_POSITION for a span showing none).
    public int[] findFirstVisibleItemPositions(int[] into) {
        if (into == null) {
            into = new int[mSpanCount];
        }
        for (int span = 0; span < mSpanCount; span++) {
            into[span] = mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.visibleRange(span)[0];
        }
        return into;
    }

    @Override
    int orientation() {
        return mOrientation;
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }
}
