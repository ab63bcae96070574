// Stand-in for recyclerview-animators' AlphaInAnimationAdapter (not served by any registry): wraps an adapter; items show without the fade.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }
}
