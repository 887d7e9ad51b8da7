/*
 * Hosts three topic lists in a tabbed pager with back and publish buttons. The fragments and
 * titles are paired by index and fed to a fragment pager adapter that TabLayout mirrors as tabs.
 * Publishing first records an event. A logged-in user then gets a dialog to choose a video or a
 * photo post, and each choice opens the media picker; anyone else is sent to the login screen.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.support.v4.app.w;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.fragment.MyTopicsFragment;
import com.quarero.carnet.statistics.ActionEvent;
import com.quarero.carnet.statistics.ActionMonitor;

/**
 * Topics Activity
 */
public class TopicsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;

    private TabLayout tabLayout;

    private ImageView publishButton;

    private ViewPager viewPager;

    private Context context;

    /**
     * Built once per activity instance; getItem returns these same objects, so each tab always
     * shows the same fragment.
     */
    private Fragment[] fragments = {new LatestFragment(), new FeaturedFragment(), new MyTopicsFragment()};

    /**
     * Titles line up with the fragments by index and become the tab labels.
     */
    private String[] titles = {"最新", "精彩", "我的"};

    private void showPublishDialog() {
        if (LoginChecker.isLoggedIn(this)) {
            View publishDialogView = LayoutInflater.from(this).inflate(R.layout.sns_start_publish_dialog, null, false);
            // Final so the button handlers below can dismiss it after launching the picker.
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.sns_publish_dialog)
                    .a((View) null)
                    .b(publishDialogView)
                    .a(true).b();
            publishDialogView.findViewById(R.id.btn_publish_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag passed to the picker is true for the video button and false for the
                    // photo button.
                    MediaPickerActivity.start(TopicsActivity.this, true);
                    dialog.dismiss();
                }
            });
            publishDialogView.findViewById(R.id.btn_publish_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPickerActivity.start(TopicsActivity.this, false);
                    dialog.dismiss();
                }
            });

            dialog.show();

            // The window background is cleared only after show, and only when getWindow returns a
            // window.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        } else {
            startActivity(new Intent(this, LoginSnsActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ivPublish:
                // The publish tap is recorded even when the user is not logged in and is sent to
                // login instead.
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.VIDEO_COMMUNITY_RELEASED);
                showPublishDialog();
                break;

            // Clicks on any other view are ignored.
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_activity_topics);
        backButton = (ImageView) findViewById(R.id.ivBack);
        tabLayout = (TabLayout) findViewById(R.id.topicTabLayout);
        viewPager = (ViewPager) findViewById(R.id.topicViewPager);
        publishButton = (ImageView) findViewById(R.id.ivPublish);
        context = this;

        TopicsPagerAdapter topicsPagerAdapter = new TopicsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(topicsPagerAdapter);
        // With three pages, a limit of two keeps every tab alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        // Records a visit each time the activity is created, including re-creation.
        ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.VIDEO_COMMUNITY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class TopicsPagerAdapter extends w {

        public TopicsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions run from 0 to 2, matching the array length that getCount reports.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
