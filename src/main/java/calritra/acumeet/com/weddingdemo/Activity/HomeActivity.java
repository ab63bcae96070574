/*
 * Hosts the home screen, where navigation buttons swap page fragments into the home container,
 * open the message and notification screens, show the logout dialog or pick a team. The pages
 * receive the shared title view, and the home page also gets the header, so each page can set them
 * itself. onCreate shows the home page first. When the activity was launched with a "url" extra,
 * it also opens the stream player on top at once. Back presses go to the shown page when it
 * implements BackPressed, and to the activity otherwise.
 */
package calritra.acumeet.com.weddingdemo.Activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Dialog.ChooserDialog;
import calritra.acumeet.com.weddingdemo.Dialog.LogOutDialog;
import calritra.acumeet.com.weddingdemo.Fragment.AboutFragment;
import calritra.acumeet.com.weddingdemo.Fragment.GaleryFragment;
import calritra.acumeet.com.weddingdemo.Fragment.HomeFragment;
import calritra.acumeet.com.weddingdemo.Fragment.KeyPeopleNewFrag;
import calritra.acumeet.com.weddingdemo.Fragment.ShagunFragment;
import calritra.acumeet.com.weddingdemo.Fragment.StoryFragment;
import calritra.acumeet.com.weddingdemo.Interface.BackPressed;
import calritra.acumeet.com.weddingdemo.Interface.CallBackDialog;
import calritra.acumeet.com.weddingdemo.R;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private View homeHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        title = (TextView) findViewById(R.id.title);
        homeHeader = findViewById(R.id.home_header);
        // The title's font comes from C and is the bold system sans-serif-medium face, whatever
        // the method's name says.
        title.setTypeface(C.getUbuntuMediumFont(this));
        findViewById(R.id.nav_home).setOnClickListener(this);
        findViewById(R.id.nav_about).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.nav_key_people).setOnClickListener(this);
        findViewById(R.id.nav_story).setOnClickListener(this);
        findViewById(R.id.nav_shagun).setOnClickListener(this);
        findViewById(R.id.nav_gallery).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        findViewById(R.id.open_messages).setOnClickListener(this);
        findViewById(R.id.select_team).setOnClickListener(this);
        // Every navigation tap builds a fresh page instance, so a page's state is not kept between
        // visits.
        showFragment(new HomeFragment(title, homeHeader));
        ((TextView) findViewById(R.id.select_team)).setText(C.SELECTED_TEAM);
        // The same url is passed on to RTMPurlPlayActivity, which opens above the home screen that
        // was just built.
        if (getIntent().getStringExtra("url") != null)
            startActivity(new Intent(this, RTMPurlPlayActivity.class).putExtra("url", getIntent().getStringExtra("url")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment(title, homeHeader));
                break;
            case R.id.nav_about:
                showFragment(new AboutFragment(title));
                break;
            case R.id.logout:
                new LogOutDialog(this).show();
                break;
            case R.id.nav_key_people:
                showFragment(new KeyPeopleNewFrag(title));
                break;
            case R.id.nav_story:
                showFragment(new StoryFragment(title));
                break;
            case R.id.nav_shagun:
                showFragment(new ShagunFragment(title));
                break;
            case R.id.nav_gallery:
                showFragment(new GaleryFragment(this, title));
                break;
            case R.id.open_messages:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.select_team:
                // The chooser lists the cached C.TEAM_NAMES_RESPONSE. The callback only relabels
                // the button and leaves C.SELECTED_TEAM unchanged.
                new ChooserDialog(this, "select_team", new CallBackDialog() {
                    @Override
                    public void callBack(String selection) {
                        ((TextView) findViewById(R.id.select_team)).setText(selection);
                    }
                }, C.TEAM_NAMES_RESPONSE).show();
                break;
            case R.id.notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // This is whatever fragment the last showFragment put into the container.
        Fragment page = getFragmentManager().findFragmentById(R.id.home_container);
        // A page that implements BackPressed takes over the back press entirely, and the activity
        // is not finished.
        if (page instanceof BackPressed) {
            ((BackPressed) page).onBackPressed(true);
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment) {
        // The pages are not added to a back stack, so Back never returns to an earlier page.
        // commit() applies the change asynchronously.
        getFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }
}
