// Stand-in for ShimmerRecyclerView (not served by any registry): shows rows of a demo layout while loading, then the real adapter; the shimmer animation is left out.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("rawtypes")
public class ShimmerRecyclerView extends RecyclerView {

    private static final int DEFAULT_CHILD_COUNT = 10;

    private int mDemoLayout;
    private int mChildCount = DEFAULT_CHILD_COUNT;
    private RecyclerView.Adapter mActualAdapter;
    private LayoutManager mActualLayoutManager;
    private ShimmerAdapter mShimmerAdapter;
    private LayoutManager mShimmerLayoutManager;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's layout attributes (shimmer_demo_layout, shimmer_demo_child_count), read where a layout names them.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("shimmer_demo_layout".equals(name)) {
                    mDemoLayout = attrs.getAttributeResourceValue(i, 0);
                } else if ("shimmer_demo_child_count".equals(name)) {
                    mChildCount = attrs.getAttributeIntValue(i, DEFAULT_CHILD_COUNT);
                }
            }
        }
        showShimmerAdapter();
    }

    public void showShimmerAdapter() {
        if (mShimmerAdapter == null) {
            mShimmerAdapter = new ShimmerAdapter();
            // The library picks a linear, grid or horizontal manager from its layout-manager-type
            // attribute, but this stub always uses a vertical LinearLayoutManager.
            mShimmerLayoutManager = new LinearLayoutManager(getContext());
        }
        super.setLayoutManager(mShimmerLayoutManager);
        super.setAdapter(mShimmerAdapter);
    }

    public void hideShimmerAdapter() {
        super.setLayoutManager(mActualLayoutManager);
        super.setAdapter(mActualAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager manager) {
        mActualLayoutManager = manager;
        super.setLayoutManager(manager);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mActualAdapter = adapter;
        super.setAdapter(adapter);
    }

    private class ShimmerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (mDemoLayout != 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(mDemoLayout, parent, false);
            } else {
                // With no demo layout named, the library inflates its own sample layout, while
                // this stub shows a light-grey block 100dp high.
                view = new View(parent.getContext());
                view.setBackgroundColor(Color.LTGRAY);
                int height = (int) (100 * parent.getResources().getDisplayMetrics().density);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mChildCount;
        }
    }
}
