/*
 * Shows a four-tab topic browser whose tabs and analytics events line up by index with a fixed
 * fragment array, and lets a logged-in user start a video or photo post from a popup under the
 * title image. After a successful publish, a local broadcast triggers a reward check. The check
 * needs a connected device and an unused topic quota. It then looks up the account, queries a
 * score, and offers a dialog that opens an H5 page. getAdInfos separately stores ad topics in the
 * shared AdManager list for callers that pass a callback.
 */
package com.quarero.app.main.sns.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.material.tabs.TabLayout;
import com.quarero.app.main.sns.dao.cache.AdManager;
import com.quarero.app.main.sns.dao.cache.TopicListResponseListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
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

public class TopicsActivity extends BaseActivity {

    private static final String TAG = "TopicsActivity";

    public static final String ACTION_LOCAL_TOPIC_PUBLISH_SUCC = "action_local_topic_publish_succ";

    private TabLayout      tabLayout;
    private ViewPager      viewPager;
    private Context        context;
    private ImageView      titleImage;
    private PublishSuccReceiver publishReceiver;

    /**
     * Created once per activity and handed out as the same instances by the adapter; the index
     * order must match tabTitles and the switch in onPageSelected.
     */
    private Fragment[] fragments = { new NewTopicsFragment(), new HotTopicsFragment(),
            new OfficialTopicsFragment(), new MyShareFragment() };

    /**
     * getPageTitle indexes this directly, so it must stay the same length as fragments.
     */
    private String[] tabTitles = new String[] { "最新", "精彩", "官方", "我的" };

    /**
     * Serves the pages straight from the outer arrays, so adding a tab means extending both
     * arrays.
     */
    public class TopicsPagerAdapter extends FragmentPagerAdapter {

        public TopicsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_activity_topics);
        tabLayout = (TabLayout) findViewById(R.id.topicTabLayout);
        viewPager = (ViewPager) findViewById(R.id.topicViewPager);
        // Comes from another module's resources; it is the anchor whose width positions the
        // publish popup.
        titleImage = (ImageView) findViewById(com.quarero.app.dr.ark.R.id.base_title_image);
        context = this;
        viewPager.setAdapter(new TopicsPagerAdapter(getSupportFragmentManager()));
        // 设置3个fragment缓存
        viewPager.setOffscreenPageLimit(3);
        // Builds one tab per adapter page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // The page listener is attached after the adapter is set, so it never fires for the
        // initial page 0; this logs that first view by hand.
        MobclickAgent.onEvent(this, "click_newest");
        setPageChangeTracker(viewPager);

        publishReceiver = new PublishSuccReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCAL_TOPIC_PUBLISH_SUCC);
        // Registered only with the in-process LocalBroadcastManager and removed in onDestroy, so
        // only in-app senders reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(publishReceiver, filter);

    }

    /**
     * Reacts only to the publish-success action and ignores any other intent delivered to it.
     */
    public class PublishSuccReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOCAL_TOPIC_PUBLISH_SUCC.equals(action)) {
                checkPublishEligibility();
            }
        }
    }

    private void setPageChangeTracker(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the fragments order; any other position logs nothing.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(publishReceiver);
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Logs the tap, then either opens the media-type popup or routes a logged-out user to the
     * login URI.
     */
    public void clickPublish(View view) {
        MobclickAgent.onEvent(this, "click_issue_invitation");
        if (SnsUtils.isLogin()) {
            showPublishPopWindow();
        }
        else {
            Small.openUri("login/main", this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * isSuc is true on any success, even when the list was null and nothing was stored.
     */
    public interface GetAdInfosCallback {
        void onAdLoaded(boolean isSuc);
    }

    /**
     * On success, a non-null list replaces AdManager's shared adTopicList and a null list keeps
     * the previous one. The callback gets true on success and false on failure, so it must not be
     * null.
     */
    public void getAdInfos(final GetAdInfosCallback callback) {
        String deviceId = DevicetokenManage.getInstance().getDeviceToken();
        AdManager.getInstance().getAdTopicList(deviceId, new TopicListResponseListener() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                LogUtils.d(TAG, "getAdInfos onFailure errCode:" + errCode + " errMsg:" + errMsg);
                callback.onAdLoaded(false);
            }

            @Override
            public void onSuccess(int dataCount, LinkedList<TopicItem> list) {
                LogUtils.d(TAG, "getAdInfos onSuccess dataCount:" + dataCount);
                if (list != null) {
                    AdManager.getInstance().adTopicList = list;
                }
                callback.onAdLoaded(true);
            }
        });
    }

    /**
     * A score is queried only when a device is connected and the topic quota is not used up. A
     * logged-in user's name is passed as the phone. Otherwise the account is fetched first.
     * Without a device, the warning dialog appears only when isShowFirst allows it for
     * "key_topic".
     */
    private void checkPublishEligibility() {
        if (QyManager.isConnectedWithDevice(context)) {
            if (!QyManager.isTopicTimesOver(context)) {
                if (UserManage.getInstance().isLogin()) {
                    queryScoreByPhone(UserManage.getInstance().getUserName());
                } else {
                    fetchAcctInfo();
                }
            }
        } else if (QyManager.isShowFirst(context, "key_topic")) {
            showDeviceRequiredDialog();
        }

    }

    /** 查询账号后再查询积分，查询失败时账号传 null */
    private void fetchAcctInfo() {
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                queryScoreByPhone(null);
            }

            @Override
            public void onSuccess(String acct) {
                queryScoreByPhone(acct);
            }
        });
    }

    /**
     * Queries the score for event "4". On success, the dialog is shown and the topic count goes
     * up, unless the activity is finishing. onTimesOver marks the quota as used, so later checks
     * skip the query; errors are ignored.
     */
    private void queryScoreByPhone(String phone) {
        String imei = QyManager.getIMEI(context);
        QyApiManager.getScoreByEvent(context, imei, phone, "4", new QyApiManager.EventScoreListener() {
            @Override
            public void onSuccess(String score, String ossUrl) {
                if (isFinishing()) {
                    return;
                }
                showScoreDialog(score, QyApiManager.rebuildUrl(ossUrl));
                QyManager.addTopicTimes(context);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }

            @Override
            public void onTimesOver() {
                QyManager.setTopicTimesToOver(context);
            }
        });
    }

    /**
     * Turns a layout size into a measure spec for measuring the popup. For example, 300 gives
     * EXACTLY 300. WRAP_CONTENT gives UNSPECIFIED, where the size bits are ignored.
     */
    private static int toMeasureSpec(int size) {
        int measureSpecMode = size == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), measureSpecMode);
    }

    private void showPublishPopWindow() {

        View popWindow = LayoutInflater.from(this).inflate(R.layout.sns_start_publish_popwindow,
                null);
        // The final true makes the popup focusable, so it takes input focus from the activity
        // while it is shown.
        final PopupWindow popupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // setElevation exists only from API 21, so older devices show the popup flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20);
        }
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.pop_background_shape);
        popupWindow.setBackgroundDrawable(drawable);

        popWindow.findViewById(R.id.publish_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.startMediaPicker(TopicsActivity.this, true);
                popupWindow.dismiss();
                MobclickAgent.onEvent(TopicsActivity.this, "click_issue_video");
            }
        });

        popWindow.findViewById(R.id.publish_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.startMediaPicker(TopicsActivity.this, false);
                popupWindow.dismiss();
                MobclickAgent.onEvent(TopicsActivity.this, "click_issue_photo");
            }
        });

        View popWindowView = popupWindow.getContentView();

        // Measures the content before showing; both dimensions are WRAP_CONTENT, so the specs are
        // UNSPECIFIED and yield the natural size needed for the offset.
        popWindowView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));

        // showAsDropDown places the popup's left edge at the anchor's left plus this offset, so
        // the popup's right edge lands on the anchor's centre. For a 400px popup and a 100px
        // anchor, the offset is -400 + 50 = -350.
        int offset = -popWindowView.getMeasuredWidth() + titleImage.getWidth() / 2;
        LogUtils.d(TAG, "showPublishPopWindow offsetX " + offset);

        popupWindow.showAsDropDown(titleImage, offset, 0);

    }

    /**
     * Puts the score into the formatted message. The dialog cannot be cancelled, so the user must
     * pick a button. The positive button URL-encodes ossUrl so its own query characters stay
     * inside the url parameter of the h5 route.
     */
    private void showScoreDialog(String score, final String ossUrl) {
        Dialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(String.format(getString(R.string.topic_success_to_score), score))
                .setNegativeButton(com.quarero.app.dr.ark.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.click_get_score, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Small.openUri("h5/main?url=" + URLEncoder.encode(ossUrl, "utf-8"), context);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Plain notice with a single dismiss button; it can still be cancelled with back.
     */
    private void showDeviceRequiredDialog() {
        Dialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(getString(R.string.need_connected_device))
                .setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

}
