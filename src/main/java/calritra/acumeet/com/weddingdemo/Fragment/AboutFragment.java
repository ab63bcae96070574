/*
 * Builds the About screen: it inflates the layout, sets fonts on its text views, writes "About
 * App" through C.getFixedText into a title view owned by the host, and starts C.FRAGMENT_ANIMATION
 * on the root. The title view comes from the constructor, or from the fragment's arguments when
 * that field is null.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.R;

public class AboutFragment extends Fragment {

    private TextView title, dp;

    /**
     * When the framework recreates the fragment it uses this no-argument constructor, so title
     * stays null until onCreateView recovers it.
     */
    public AboutFragment() {
    }

    /**
     * The view is kept in the field and also put into the arguments, so that a recreated instance
     * can get it back.
     */
    public AboutFragment(TextView title) {
        this.title = title;
        setArguments(C.getViewArguments(title));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView madeText = (TextView) view.findViewById(R.id.madetext);
        dp = (TextView) view.findViewById(R.id.dp);
        desc.setTypeface(C.getRobotoRegularFont(getActivity()));
        madeText.setTypeface(C.getUbuntuMediumFont(getActivity()));
        dp.setTypeface(C.getUbuntuMediumFont(getActivity()));
        // Example: after recreation, title is null and argument index 0 supplies it.
        if (title == null)
            title = (TextView) C.getArgumentView(this, 0);
        title.setText(C.getFixedText("About App"));
        ((TextView) view.findViewById(R.id.privacy)).setTypeface(C.getRobotoRegularFont(getActivity()));
        ((TextView) view.findViewById(R.id.terms)).setTypeface(C.getRobotoRegularFont(getActivity()));
        view.findViewById(R.id.aboutfrag).startAnimation(C.FRAGMENT_ANIMATION);
        return view;
    }

}
