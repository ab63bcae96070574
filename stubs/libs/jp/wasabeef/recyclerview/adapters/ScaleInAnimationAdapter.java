// Stand-in for recyclerview-animators' ScaleInAnimationAdapter (not served by any registry): wraps an adapter; items show without the scale-in.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }
}
