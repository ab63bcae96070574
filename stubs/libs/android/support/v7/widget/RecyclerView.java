// Stand-in for the Android support library's RecyclerView (not served by any registry): creates and binds a view for every item of its adapter and shows them, in the layout manager's orientation and spans, inside a scroller.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    @SuppressWarnings("rawtypes")
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private OnScrollListener mScrollListener;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();

    // The scroller (a ScrollView or HorizontalScrollView) holds one line of views per span.
    private FrameLayout mScroller;
    private LinearLayout mContent;
    private LinearLayout[] mLanes;
    private String mShape;
    private boolean mVertical = true;
    private boolean mFromEnd;

    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final Map<Integer, ArrayDeque<ViewHolder>> mPool = new HashMap<>();
    private boolean mPopulating;
    private boolean mRepopulatePosted;
    private boolean mDetached;

    // Scrolls asked for before the views were laid out.
    private int mPendingPosition = NO_POSITION;
    private int mPendingSnap;
    private boolean mPendingKeep;
    private int mKeepOffset;
    private int mSeenFirst = NO_POSITION;
    private int mSeenLast = NO_POSITION;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        clearItems();
        mPool.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        startFromTop();
        populate();
    }

    @SuppressWarnings("rawtypes")
    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        // A manager already attached to another RecyclerView is taken over without a check here,
        // and that view keeps its reference to it, while the library throws
        // IllegalArgumentException.
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        populate();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    // Item changes show at once, without animation.
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        scrollToItem(position, LinearSmoothScroller.SNAP_TO_ANY);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mScroller != null && mScroller.canScrollVertically(direction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyPendingScroll();
        int[] range = visibleRange(-1);
        if (range[0] != mSeenFirst || range[1] != mSeenLast) {
            dispatchOnScrolled(0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDetached) {
            mDetached = false;
            populate();
        }
    }

    // ---- item views ----

    @SuppressWarnings({"rawtypes", "unchecked"})
    void populate() {
        if (mPopulating) {
            // The adapter changed while binding: show the change once this pass is done.
            if (!mRepopulatePosted) {
                mRepopulatePosted = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mRepopulatePosted = false;
                        populate();
                    }
                });
            }
            return;
        }
        if (mAdapter == null || mLayout == null) {
            clearItems();
            return;
        }
        if (mDetached) {
            // Off screen (its page was replaced): bound again when it comes back, as RecyclerView lays out only when attached.
            return;
        }
        mPopulating = true;
        try {
            ensureScroller();
            if (!mPendingKeep && mPendingPosition == NO_POSITION && viewportSize() > 0) {
                mPendingKeep = true;
                mKeepOffset = mFromEnd ? contentSize() - viewportSize() - scrollOffset() : scrollOffset();
            }
            // Every holder goes back to the pool and every position is bound again on each pass,
            // unlike the library, which binds only the items it lays out in view.
            for (ViewHolder holder : mHolders) {
                holder.mPosition = NO_POSITION;
                detach(holder.itemView);
                ArrayDeque<ViewHolder> free = mPool.get(holder.mItemViewType);
                if (free == null) {
                    free = new ArrayDeque<>();
                    mPool.put(holder.mItemViewType, free);
                }
                free.add(holder);
            }
            mHolders.clear();
            boolean reverse = mLayout.reverse();
            int count = mAdapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int type = mAdapter.getItemViewType(position);
                ArrayDeque<ViewHolder> free = mPool.get(type);
                ViewHolder holder = free == null ? null : free.poll();
                if (holder == null) {
                    holder = mAdapter.onCreateViewHolder(this, type);
                    holder.mItemViewType = type;
                }
                holder.mPosition = position;
                mHolders.add(holder);
                mAdapter.onBindViewHolder(holder, position);
                // Item i goes to lane i % spans, so with 3 spans item 4 lands in lane 1 whatever
                // the heights, unlike the library's staggered grid, which puts each item in the
                // span whose end is nearest.
                LinearLayout lane = mLanes[position % mLanes.length];
                detach(holder.itemView);
                lane.addView(holder.itemView, reverse ? 0 : lane.getChildCount());
            }
        } finally {
            mPopulating = false;
        }
        requestLayout();
    }

    private void clearItems() {
        for (ViewHolder holder : mHolders) {
            holder.mPosition = NO_POSITION;
            detach(holder.itemView);
        }
        mHolders.clear();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void ensureScroller() {
        int orientation = mLayout.orientation();
        int spans = Math.max(1, mLayout.spanCount());
        boolean fromEnd = mLayout.reverse() ^ mLayout.stackFromEnd();
        String shape = orientation + "/" + spans + "/" + fromEnd;
        if (shape.equals(mShape)) {
            return;
        }
        clearItems();
        if (mScroller != null) {
            removeView(mScroller);
        }
        mShape = shape;
        mVertical = orientation == LinearLayoutManager.VERTICAL;
        mFromEnd = fromEnd;
        Context context = getContext();
        if (mVertical) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.setFillViewport(true);
            mScroller = scrollView;
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setFillViewport(true);
            mScroller = scrollView;
        }
        mScroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                dispatchOnScrolled(x - oldX, y - oldY);
            }
        });
        int line = mVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        int endGravity = mVertical ? android.view.Gravity.BOTTOM : android.view.Gravity.END;
        mContent = new LinearLayout(context);
        mLanes = new LinearLayout[spans];
        if (spans == 1) {
            mContent.setOrientation(line);
            mLanes[0] = mContent;
        } else {
            mContent.setOrientation(mVertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            for (int i = 0; i < spans; i++) {
                LinearLayout lane = new LinearLayout(context);
                lane.setOrientation(line);
                mContent.addView(lane, mVertical
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                mLanes[i] = lane;
            }
        }
        if (fromEnd) {
            for (LinearLayout lane : mLanes) {
                lane.setGravity(endGravity);
            }
        }
        mScroller.addView(mContent, new FrameLayout.LayoutParams(
                mVertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                mVertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
        addView(mScroller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startFromTop();
    }

    // The next layout shows the list from its first item (its last one when laid out from the end).
    private void startFromTop() {
        mPendingPosition = NO_POSITION;
        mPendingKeep = true;
        mKeepOffset = 0;
    }

    // ---- scrolling and positions ----

    private int viewportSize() {
        if (mScroller == null) {
            return 0;
        }
        return mVertical
                ? mScroller.getHeight() - mScroller.getPaddingTop() - mScroller.getPaddingBottom()
                : mScroller.getWidth() - mScroller.getPaddingLeft() - mScroller.getPaddingRight();
    }

    private int scrollOffset() {
        return mVertical ? mScroller.getScrollY() : mScroller.getScrollX();
    }

    private int contentSize() {
        return mVertical ? mContent.getHeight() : mContent.getWidth();
    }

    private void scrollScrollerTo(int offset) {
        if (mVertical) {
            mScroller.scrollTo(0, offset);
        } else {
            mScroller.scrollTo(offset, 0);
        }
    }

    // Start and end of an item view along the scroll axis, in the scroller's content coordinates.
    private int[] extent(View view) {
        int start = 0;
        View v = view;
        while (v != null && v != mScroller) {
            start += mVertical ? v.getTop() : v.getLeft();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        int size = mVertical ? view.getHeight() : view.getWidth();
        return new int[]{start, start + size};
    }

    // First and last adapter positions on screen (of one lane, or of all when lane is -1).
    int[] visibleRange(int lane) {
        int first = NO_POSITION;
        int last = NO_POSITION;
        int size = viewportSize();
        if (size <= 0 || mLanes == null) {
            return new int[]{first, last};
        }
        int viewStart = scrollOffset() + (mVertical ? mScroller.getPaddingTop() : mScroller.getPaddingLeft());
        int viewEnd = viewStart + size;
        for (ViewHolder holder : mHolders) {
            View view = holder.itemView;
            if (view.getParent() == null || (lane >= 0 && view.getParent() != mLanes[lane])) {
                continue;
            }
            int[] e = extent(view);
            if (e[0] < viewEnd && Math.max(e[1], e[0] + 1) > viewStart) {
                if (first == NO_POSITION || holder.mPosition < first) {
                    first = holder.mPosition;
                }
                if (holder.mPosition > last) {
                    last = holder.mPosition;
                }
            }
        }
        return new int[]{first, last};
    }

    int visibleCount() {
        int[] range = visibleRange(-1);
        return range[0] == NO_POSITION ? 0 : range[1] - range[0] + 1;
    }

    int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    View viewAt(int position) {
        return position >= 0 && position < mHolders.size() ? mHolders.get(position).itemView : null;
    }

    void scrollToItem(int position, int snap) {
        mPendingPosition = position;
        mPendingSnap = snap;
        mPendingKeep = false;
        if (isLaidOut() && !isLayoutRequested()) {
            applyPendingScroll();
        } else {
            requestLayout();
        }
    }

    private void applyPendingScroll() {
        if (mScroller == null || viewportSize() <= 0) {
            return;
        }
        if (mPendingPosition != NO_POSITION) {
            View view = viewAt(mPendingPosition);
            int snap = mPendingSnap;
            mPendingPosition = NO_POSITION;
            mPendingKeep = false;
            if (view != null) {
                int[] e = extent(view);
                int viewStart = scrollOffset();
                int size = viewportSize();
                if (snap == LinearSmoothScroller.SNAP_TO_ANY) {
                    snap = e[0] < viewStart ? LinearSmoothScroller.SNAP_TO_START
                            : e[1] > viewStart + size ? LinearSmoothScroller.SNAP_TO_END : 0;
                }
                if (snap == LinearSmoothScroller.SNAP_TO_START) {
                    scrollScrollerTo(e[0]);
                } else if (snap == LinearSmoothScroller.SNAP_TO_END) {
                    scrollScrollerTo(e[1] - size);
                }
            }
        } else if (mPendingKeep) {
            mPendingKeep = false;
            scrollScrollerTo(mFromEnd ? contentSize() - viewportSize() - mKeepOffset : mKeepOffset);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        int[] range = visibleRange(-1);
        mSeenFirst = range[0];
        mSeenLast = range[1];
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, dx, dy);
        }
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A duplicate is ignored here, while the library throws IllegalStateException for an
            // observer that is already registered.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Removing an observer that is not registered does nothing here, while the library
            // throws IllegalStateException.
            mObservers.remove(observer);
        }

        // Every change binds all items again.
        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged();
            }
        }

        /**
         * The position is ignored and observers get onChanged, where the library sends
         * onItemRangeInserted, or onItemRangeRemoved for a removal.
         */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;

        abstract int orientation();

        int spanCount() {
            return 1;
        }

        boolean reverse() {
            return false;
        }

        boolean stackFromEnd() {
            return false;
        }

        // Lays the items out again after a setting changed.
        void relayout() {
            if (mRecyclerView != null) {
                mRecyclerView.populate();
            }
        }

        // The item views on screen.
        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.visibleCount();
        }

        public int getItemCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.itemCount();
        }

        public View findViewByPosition(int position) {
            // Any bound position gives its view here, even when it is off screen, because every
            // item has one, while the library returns null for a position with no laid-out child.
            return mRecyclerView == null ? null : mRecyclerView.viewAt(position);
        }

        // Only the app's vertical feed scrolls so: the target lands as the scroller's vertical snap preference says.
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (mRecyclerView == null) {
                return;
            }
            // The target is reached at once, or at the next layout, with no animation, unlike the
            // library's smooth scroller, and the horizontal snap preference is never read.
            int snap = LinearSmoothScroller.SNAP_TO_ANY;
            if (smoothScroller instanceof LinearSmoothScroller) {
                snap = ((LinearSmoothScroller) smoothScroller).getVerticalSnapPreference();
            }
            mRecyclerView.scrollToItem(smoothScroller.getTargetPosition(), snap);
        }
    }

    public abstract static class SmoothScroller {

        private int mTargetPosition = NO_POSITION;

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return mTargetPosition;
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {

        /**
         * This is never called in this stub, while the library calls it as scrolling moves between
         * the dragging, settling and idle states.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
