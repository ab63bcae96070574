// Stand-in for the Android support library's LinearLayoutManager (not served by any registry): lays a RecyclerView's items out in one line, vertical or horizontal, and answers which items are on screen.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation;
    private boolean mReverseLayout;
    private boolean mStackFromEnd;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    /**
     * Any int is taken here and by the constructor, unlike the library, which throws
     * IllegalArgumentException for anything but HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            relayout();
        }
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        if (stackFromEnd != mStackFromEnd) {
            mStackFromEnd = stackFromEnd;
            relayout();
        }
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.visibleRange(-1)[0];
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.visibleRange(-1)[1];
    }

    @Override
    int orientation() {
        return mOrientation;
    }

    @Override
    boolean reverse() {
        return mReverseLayout;
    }

    @Override
    boolean stackFromEnd() {
        return mStackFromEnd;
    }
}
