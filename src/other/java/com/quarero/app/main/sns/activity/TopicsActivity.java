/*
 * Hosts four topic list pages in a tab-linked ViewPager and reports each tab switch and each
 * publish tap as an analytics event. Tapping publish opens a video/photo chooser popup under the
 * publish icon, or routes to login when the user is logged out. A local broadcast for a successful
 * publish starts a chain: check the device connection and a topic usage counter, request a score
 * through QyApiManager, then show a dialog linking to a web page. The receiver is registered in
 * onCreate and unregistered in onDestroy. loadTopics separately refreshes the shared
 * TopicCacheManager list for callers.
 */
package com.quarero.app.main.sns.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicListListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import net.wequick.small.Small;

/**
 * 话题
 */
public class TopicsActivity extends BaseActivity {
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ImageView publishAnchor;

    /**
     * Order matters: index i here, index i of pageTitles and case i of the page-change switch all
     * describe the same tab. These instances are created with the activity and handed out as they
     * are by TopicPagerAdapter.
     */
    private Fragment[] pageFragments = {
            new NewTopicsFragment(),
            new HotTopicsFragment(),
            new OfficialTopicsFragment(),
            new MyShareFragment()
    };

    private String[] pageTitles = {
            "最新",
            "精彩",
            "官方",
            "我的"
    };

    /**
     * Set to this in onCreate and used as the Context for the broadcast manager, the Qy calls and
     * the dialogs.
     */
    private Context activityContext;
    /**
     * Created and registered in onCreate, and onDestroy unregisters this same instance.
     */
    private PublishSuccessReceiver topicPublishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_activity_topics);

        tabLayout = (TabLayout) findViewById(R.id.topicTabLayout);
        viewPager = (ViewPager) findViewById(R.id.topicViewPager);
        publishAnchor = (ImageView) findViewById(R.id.ivPublish);

        activityContext = this;
        viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager()));
        // With four pages, a limit of 3 keeps every page besides the current one alive, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager does not call onPageSelected for the page shown first, so the first tab's
        // event is sent here by hand.
        MobclickAgent.onEvent(this, "click_newest");

        bindPageListener(viewPager);

        topicPublishReceiver = new PublishSuccessReceiver();
        IntentFilter topicPublishFilter = new IntentFilter();
        // PublishSuccessReceiver checks this same action string, so both must change together.
        topicPublishFilter.addAction("action_local_topic_publish_succ");
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(topicPublishReceiver, topicPublishFilter);
    }

    private void bindPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0..3 match no case and send nothing; the adapter has exactly
                // four pages.
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(TopicsActivity.this, "click_newest");
                        break;
                    case 1:
                        MobclickAgent.onEvent(TopicsActivity.this, "click_wonderful");
                        break;
                    case 2:
                        MobclickAgent.onEvent(TopicsActivity.this, "click_official");
                        break;
                    case 3:
                        MobclickAgent.onEvent(TopicsActivity.this, "click_my");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickPublish(View view) {
        // The event is sent before the login check, so taps from logged-out users are counted too.
        MobclickAgent.onEvent(this, "click_issue_invitation");
        if (SnsUtils.isLoggedIn()) {
            showPublishPopWindow();
        } else {
            Small.openUri("login", this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(topicPublishReceiver);
    }

    private void showPublishPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.sns_start_publish_popwindow, null);
        // The last argument makes the popup focusable, so a tap outside it or the back key
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20);
        }
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.pop_background_shape));

        contentView.findViewById(R.id.publish_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video button passes true and the photo button false. The popup is dismissed
                // once the picker has been started.
                MediaPickerActivity.start(TopicsActivity.this, true);
                popupWindow.dismiss();
                MobclickAgent.onEvent(TopicsActivity.this, "click_issue_video");
            }
        });
        contentView.findViewById(R.id.publish_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(TopicsActivity.this, false);
                popupWindow.dismiss();
                MobclickAgent.onEvent(TopicsActivity.this, "click_issue_photo");
            }
        });

        // The popup is not laid out yet, so its content is measured by hand to learn its width
        // before it is positioned.
        contentView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
        // Moves the popup left by its own width, then right by half the anchor width, so its right
        // edge sits at the anchor's centre. Example: content 300 px wide and anchor 48 px wide
        // give -300 + 24 = -276, so the popup spans from anchor left - 276 to anchor left + 24.
        int offsetX = -contentView.getMeasuredWidth() + publishAnchor.getWidth() / 2;
        Log.d("TopicsActivity", "showPublishPopWindow offsetX " + offsetX);
        popupWindow.showAsDropDown(publishAnchor, offsetX, 0);
    }

    // WRAP_CONTENT is measured unconstrained, any other size exactly
    private static int toMeasureSpec(int length) {
        int spec;
        if (length == WindowManager.LayoutParams.WRAP_CONTENT) {
            // A mode value of 0 is View.MeasureSpec.UNSPECIFIED, so the size part of the spec
            // places no limit on the measured view.
            int screen = 0;
            spec = screen;
            spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), spec);
        } else {
            spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), View.MeasureSpec.EXACTLY);
        }
        return spec;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called after each successful publish broadcast. A score is requested only when a device is
     * connected and the topic counter is not used up. The account id is the logged-in user name,
     * or comes from fetchAccountInfo otherwise. With no device, the need-device dialog appears
     * only while QyManager.isShowFirst returns true for "key_topic".
     */
    private void checkPublishPermission() {
        if (QyManager.isConnectedWithDevice(activityContext)) {
            if (!QyManager.isTopicTimesOver(activityContext)) {
                if (UserManage.getInstance().isLogin()) {
                    requestScoreForTopic(UserManage.getInstance().getUserName());
                } else {
                    fetchAccountInfo();
                }
            }
        } else {
            if (QyManager.isShowFirst(activityContext, "key_topic")) {
                showNeedDeviceDialog();
            }
        }
    }

    private void fetchAccountInfo() {
        // Both outcomes go on to the score request; a failed lookup sends a null account id
        // instead of stopping.
        QyApiManager.getAcctInfo(activityContext, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String accountId) {
                requestScoreForTopic(accountId);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                requestScoreForTopic(null);
            }
        });
    }

    private void requestScoreForTopic(String accountId) {
        // The request carries the device IMEI, the account id (possibly null) and the fixed event
        // code "4".
        String imei = QyManager.getIMEI(activityContext);
        QyApiManager.getScoreByEvent(activityContext, imei, accountId, "4", new QyApiManager.EventScoreListener() {
            @Override
            public void onSuccess(String score, String url) {
                // The reply comes back asynchronously, and the activity may be closing by then. In
                // that case the dialog is not shown and the counter is not increased, so both
                // happen only together.
                if (!isFinishing()) {
                    showScoreDialog(score, QyApiManager.rebuildUrl(url));
                    QyManager.addTopicTimes(activityContext);
                }
            }

            @Override
            public void onTimesOver() {
                // Marks the counter as used up, so later checkPublishPermission calls skip the
                // request entirely.
                QyManager.setTopicTimesToOver(activityContext);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {

            }
        });
    }

    private void showScoreDialog(String score, final String url) {
        TimaMsgDialog msgDialog = new TimaMsgDialog.Builder(activityContext)
                .setMsg(String.format(getString(R.string.topic_success_to_score), score))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.click_get_score, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // The target URL is percent-encoded so that its own ? and & stay
                            // inside the url parameter of the h5/main route. Every Java platform
                            // must support UTF-8, so the catch is not reached in practice.
                            Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), activityContext);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        // Back and outside taps cannot close the dialog, so the user must pick cancel or the score
        // link.
        msgDialog.setCancelable(false);
        msgDialog.show();
    }

    private void showNeedDeviceDialog() {
        TimaMsgDialog msgDialog = new TimaMsgDialog.Builder(activityContext)
                .setMsg(getString(R.string.need_connected_device))
                .setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        msgDialog.show();
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. Here it
     * always hands back the preset instance from pageFragments.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {
        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments[position];
        }

        @Override
        public int getCount() {
            return pageFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    class PublishSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits delivery to this
            // one action.
            if ("action_local_topic_publish_succ".equals(intent.getAction())) {
                checkPublishPermission();
            }
        }
    }

    /**
     * Loads ad topics for this device's token and stores them in TopicCacheManager.topics. A null
     * list keeps the earlier cached list but still reports true; only onFailed reports false.
     * callback must not be null, since both paths call it.
     */
    public void loadTopics(final LoadCallback callback) {
        String deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        TopicCacheManager.getInstance().loadAdTopics(deviceToken, new TopicListListener() {
            @Override
            public void onTopicsLoaded(int count, LinkedList<TopicItem> topics) {
                Log.d("TopicsActivity", "getAdInfos onSuccess dataCount:" + count);
                if (topics != null) {
                    TopicCacheManager.getInstance().topics = topics;
                }
                callback.onResult(true);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                Log.d("TopicsActivity", "getAdInfos onFailure errCode:" + errCode + " errMsg:" + errMsg);
                callback.onResult(false);
            }
        });
    }

    /**
     * Receives true when loadTopics got a reply and false when the load failed.
     */
    public interface LoadCallback{
        public void onResult(boolean result);
    }
}
