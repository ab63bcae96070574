// Stand-in for the Android support library's SwipeRefreshLayout (not served by any registry): holds its child; pulling the child down from its top shows a spinner and calls the refresh listener.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = .5f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int mTouchSlop;
    private final int mTotalDragDistance;
    private ProgressBar mSpinner;
    private int mSpinnerColor;
    private boolean mHasSpinnerColor;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialMotionY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTotalDragDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    // The spinner takes the first colour.
    public void setColorSchemeResources(int... colorResIds) {
        // Colours after the first are ignored, unlike the library, whose spinner cycles through
        // all of them.
        if (colorResIds.length > 0) {
            mSpinnerColor = getContext().getColor(colorResIds[0]);
            mHasSpinnerColor = true;
            if (mSpinner != null) {
                mSpinner.setIndeterminateTintList(ColorStateList.valueOf(mSpinnerColor));
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (mSpinner == null && refreshing) {
            mSpinner = new ProgressBar(getContext());
            if (mHasSpinnerColor) {
                mSpinner.setIndeterminateTintList(ColorStateList.valueOf(mSpinnerColor));
            }
            addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (mSpinner != null) {
            mSpinner.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinner) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        track(ev);
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialMotionY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The spinner shows only after a release past the distance, and nothing follows
                // the finger during the pull, unlike the library, which draws its circle moving
                // down with the drag.
                if (mBeingDragged && (ev.getY() - mInitialMotionY) * DRAG_RATE > mTotalDragDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
    }
}
