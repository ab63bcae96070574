/*
 * Shows the people passed in the "images" intent extra as full-screen pages of a vertical pager,
 * one person per page, starting at the page given by the POSITION extra. A tappable bar under the
 * pager names the next person and moves one page down, and it is hidden on the last page.
 * makePagination registers the page listener before addInformation sets the adapter and the start
 * page, so the listener also sees that first jump. Tapping a photo opens ImageZoomActivity with
 * that person's path.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter;
import me.kaelaela.verticalviewpager.VerticalViewPager;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Constant.KeyPeopleItems;
import calritra.acumeet.com.weddingdemo.R;

public class KeyPeopleNewActivity extends AppCompatActivity implements View.OnClickListener {
    private VerticalViewPager viewPager;
    private TextView nextName;
    private LinearLayout slideUpView;
    /**
     * Replaced in onCreate by the list read from the intent, and both the adapter and the page
     * listener read that same list.
     */
    private ArrayList<KeyPeopleItems> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_key_people_new);

        ((TextView) findViewById(R.id.title)).setText("");
        ((TextView) findViewById(R.id.title)).setTypeface(C.getBlackToBlackFont(this));
        ((TextView) findViewById(R.id.next)).setTypeface(C.getRobotoMediumFont(this));

        viewPager = (VerticalViewPager) findViewById(R.id.vertical_viewpager);
        nextName = (TextView) findViewById(R.id.next_name);
        slideUpView = (LinearLayout) findViewById(R.id.slideup);

        lists = getIntent().getParcelableArrayListExtra("images");
        findViewById(R.id.bactto).setOnClickListener(this);
        findViewById(R.id.slideup).setOnClickListener(this);

        // The listener must exist before addInformation calls setCurrentItem, or a start position
        // other than 0 would leave the bar naming the person at index 1.
        makePagination();
        addInformation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bactto:
                finish();
                break;

            case R.id.slideup:
                // Moves one page down, and ViewPager keeps any requested index within its page
                // count.
                if (viewPager.getCurrentItem() != lists.size())
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    private void makePagination() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three people, selecting page 1 shows lists.get(2).name, and selecting page
                // 2 hides the bar because no one follows.
                if (position == lists.size() - 1) {
                    slideUpView.setVisibility(View.GONE);
                } else {
                    slideUpView.setVisibility(View.VISIBLE);
                    nextName.setText(lists.get(position + 1).name);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void addInformation() {
        PeopleAdapter adapter = new PeopleAdapter(lists);
        viewPager.setAdapter(adapter);
        // Default label for a start at page 0, which onPageSelected rewrites when the start page
        // differs.
        if (lists.size() > 1)
            nextName.setText(lists.get(1).name);

        // Hidden when the list is empty or the start page is the last index, for example 4 people
        // and POSITION 3 give 4 == 3 + 1, and a missing extra counts as 0.
        if (lists.size() < 1 || lists.size() == getIntent().getIntExtra(ConstantValues.POSITION, 0) + 1)
            slideUpView.setVisibility(View.GONE);

        viewPager.setCurrentItem(getIntent().getIntExtra(ConstantValues.POSITION, 0));
        // The decorator hooks itself onto the pager to bounce at both ends, so the instance is not
        // kept.
        new VerticalOverScrollBounceEffectDecorator(new ViewPagerOverScrollDecorAdapter(viewPager));
    }

    /**
     * Builds each page view on demand and returns that view as the page key, which
     * isViewFromObject matches by identity.
     */
    private class PeopleAdapter extends PagerAdapter {
        ArrayList<KeyPeopleItems> items;

        public PeopleAdapter(ArrayList<KeyPeopleItems> items) {
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final KeyPeopleItems item = items.get(position);
            View view = getLayoutInflater().inflate(R.layout.custom_keypeople, container, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView story = (TextView) view.findViewById(R.id.storytext);
            TextView relation = (TextView) view.findViewById(R.id.relation);
            CircleImageView userImage = (CircleImageView) view.findViewById(R.id.userimage);

            story.setTypeface(C.getRobotoRegularFont(KeyPeopleNewActivity.this));
            relation.setTypeface(C.getRobotoMediumFont(KeyPeopleNewActivity.this));

            relation.setText(item.relation);
            name.setText(item.name);
            story.setText(item.description);

            // Without a URL the image view keeps whatever custom_keypeople gives it.
            if (!TextUtils.isEmpty(item.userImage)) {
                Glide.with(KeyPeopleNewActivity.this)
                        .load(item.userImage)
                        .placeholder(R.drawable.people_placeholder)
                        .error(R.drawable.people_placeholder)
                        .dontAnimate()
                        .into(userImage);
            }

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the item's path, not the userImage URL loaded above.
                    startActivity(new Intent(KeyPeopleNewActivity.this, ImageZoomActivity.class)
                            .putExtra(ConstantValues.PATH, item.path));
                }
            });

            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
