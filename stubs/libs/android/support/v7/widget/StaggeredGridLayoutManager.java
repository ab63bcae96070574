// Stand-in for the Android support library's StaggeredGridLayoutManager (not served by any registry): lays a RecyclerView's items out in spans (columns when vertical), item i in span i % spanCount.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mSpanCount;
    private int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation.");
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            relayout();
        }
    }

    // The first item on screen in each span (NO_POSITION for a span showing none).
    public int[] findFirstVisibleItemPositions(int[] into) {
        if (into == null) {
            into = new int[mSpanCount];
        } else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + mSpanCount + ", array size:" + into.length);
        }
        for (int span = 0; span < mSpanCount; span++) {
            into[span] = mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.visibleRange(false, span)[0];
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
