/*
 * Draws the like heart and tints it to show its state. setLiked changes both the tint and the
 * stored flag, while setAnim only plays the pop, so a visible toggle needs both calls.
 */
package calritra.acumeet.com.weddingdemo.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import calritra.acumeet.com.weddingdemo.R;

/** The like heart: grey until liked, then in the app's colour; setAnim plays the like pop. */
public class LikeButton extends ImageView {
    private boolean liked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.like_heart);
        setLiked(false);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setColorFilter(getContext().getColor(liked ? R.color.colorPrimary : R.color.greyTextColor));
    }

    public boolean isLiked() {
        return liked;
    }

    public void setAnim() {
        // Scales from 1 to 1.4 around the centre for 150 ms, then the one reversed repeat shrinks
        // it back over another 150 ms, so the pop lasts 300 ms and ends at normal size.
        ScaleAnimation pop = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        startAnimation(pop);
    }
}
