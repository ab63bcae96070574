/*
 * Shows a horizontally paged list of three gift packs, each with an image, a pack badge and a
 * price, plus three buttons that open fixed wishlist pages in an external viewer. onCreateView
 * fills the shared lists field and only then creates CustomPagerAdapter, whose instantiateItem
 * reads that list by page position. Tapping a page's pay button sends that page index to the
 * backend through makeShagunPayRequest. The request uses this fragment as both Volley listeners,
 * so the progress dialog saved in pd is dismissed by whichever callback answers.
 */
package calritra.acumeet.com.weddingdemo.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.R;
import calritra.acumeet.com.weddingdemo.Util.ApiName;
import calritra.acumeet.com.weddingdemo.Util.RequestParams;
import calritra.acumeet.com.weddingdemo.network.CustomJsonRequest;
import calritra.acumeet.com.weddingdemo.network.Net;

public class ShagunFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private TextView title;
    private CustomPagerAdapter customPagerAdapter;
    private ProgressDialog pd;

    /**
     * Fixed wishlist addresses; onClick hands each one, unchanged, to an ACTION_VIEW intent.
     */
    private String amazone = "https://www.amazon.in/gp/registry/wishlist/EXAMPLEWISHLIST/ref=nav_wishlist_lists_1";
    private String flipcart = "https://www.flipkart.com/wishlist?link=home_wishlist";
    private String snapDeal = "https://www.snapdeal.com/mywishlist#bcrumbLabelId:4369";


    /**
     * Leaves title null; onCreateView then recovers it from the fragment arguments with
     * C.getArgumentView(this, 0).
     */
    public ShagunFragment() {
    }

    /**
     * Keeps the title view directly and also passes it to setArguments through C.getViewArguments,
     * so an instance made with the no-argument constructor can still find it.
     */
    public ShagunFragment(TextView title) {
        this.title              = title;
        setArguments(C.getViewArguments(title));
    }


    /**
     * Reads the outer lists field on every call, so the page count and each page's content follow
     * whatever onCreateView put there.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The root of custom_shagun is treated as a LinearLayout here and in destroyItem; a
            // different root type in that layout would throw ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.custom_shagun, container, false);
            // The page position is used directly as the list index, so page 0 is the bronze entry,
            // 1 silver and 2 gold.
            ShagunItems shagunItems = lists.get(position);

            ImageView packImage = (ImageView) itemView.findViewById(R.id.packimg);
            ImageView packName = (ImageView) itemView.findViewById(R.id.packname);

            TextView priceText = (TextView) itemView.findViewById(R.id.price);

            packImage.setImageResource(shagunItems.res);

            packName.setImageResource(shagunItems.pack);
            priceText.setText(shagunItems.price);
            priceText.setTypeface(C.getRobotoMediumFont(getActivity()));

            
            itemView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only positions 0, 1 and 2 send a request; with the three entries added in
                    // onCreateView, every page falls in that range.
                    if (position == 0) {
                        makeShagunPayRequest(0);
                    } else if (position == 1) {
                        makeShagunPayRequest(1);
                    } else if (position == 2) {
                        makeShagunPayRequest(2);
                    }
                }
            });

            priceText.setTypeface(C.getRobotoMediumFont(getActivity()));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }


    /**
     * Shared between onCreateView, which fills it, and the adapter, which reads it.
     */
    private ArrayList<ShagunItems> lists = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.shagun, container, false);

        C.getViewFonts(getActivity(), view.findViewById(R.id.shagunView), C.getRobotoLightFont(getActivity()));


        if (title == null)
            title = (TextView) C.getArgumentView(this, 0);
        title.setText(C.getFixedText(ConstantValues.SHAGUN));
        // The fragment instance, and with it this list, can outlive its view; without clearing, a
        // second onCreateView would append three more packs and show six pages.
        lists.clear();
        lists.add(new ShagunItems(R.mipmap.coins_bag_bronze, "20,000", R.mipmap.bronze_pack));
        lists.add(new ShagunItems(R.mipmap.coins_bag_silver, "20,000", R.mipmap.silver_pack));
        lists.add(new ShagunItems(R.mipmap.coins_bag_gold, "10,000", R.mipmap.gold_pack));
        // Created only after the list is filled, so the pager gets a count of 3 on its first
        // layout.
        customPagerAdapter = new CustomPagerAdapter(getActivity());
        ((ViewPager) view.findViewById(R.id.shagunpager)).setAdapter(customPagerAdapter);
        view.findViewById(R.id.shagunView).startAnimation(C.FRAGMENT_ANIMATION);

        view.findViewById(R.id.amazone).setOnClickListener(this);
        view.findViewById(R.id.flipcart).setOnClickListener(this);
        view.findViewById(R.id.snapdeal).setOnClickListener(this);
        TextView shagunText = (TextView) view.findViewById(R.id.shaguntext);
        shagunText.setTypeface(C.getRobotoRegularFont(getActivity()));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amazone:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(amazone)));
                break;
            case R.id.flipcart:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(flipcart)));
                break;
            case R.id.snapdeal:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(snapDeal)));
                break;
        }

    }

    /**
     * Sends the pack index as a string, for example page 2 sends "2", in a JSON body under
     * RequestParams.TEXT; a JSONException from put is only printed, and the body is then sent
     * without that key.
     */
    private void makeShagunPayRequest(final int pos) {
        // Replaced on every call, so the callbacks dismiss the dialog of the latest request.
        pd = C.getProgressDialog(getActivity());
        JSONObject data = new JSONObject();
        try {
            data.put(RequestParams.TEXT, "" + pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is built by formatting ApiName.SHAGUN_API with C.APP_ID and appending it to
        // C.BASE_URL.
        Net.makeRequest(C.BASE_URL + String.format(ApiName.SHAGUN_API, C.APP_ID), data.toString(), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        C.getResponseError(error, getActivity());
    }

    @Override
    public void onResponse(JSONObject response) {
        pd.dismiss();
        // The status code is read through a static method of CustomJsonRequest rather than from
        // the response object.
        int code = CustomJsonRequest.getStatusCode();
        if (code == ConstantValues.SUCCESS) {

        }
    }


    /**
     * Holds one page's image resource, price text and pack badge resource, in that constructor
     * order.
     */
    private class ShagunItems {
        private int res;
        private String price;
        private int pack;

        public ShagunItems(int res, String price, int pack) {
            this.res = res;
            this.price = price;
            this.pack = pack;
        }
    }
}
