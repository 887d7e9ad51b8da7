/*
 * Shows the about screen: a version label, rows that open hosted H5 pages through Small.openUri,
 * and rows for sharing the app and checking for upgrades. A new-version badge is set from a
 * SharedPreferences flag in init and refreshed by UpgradeReceiver. That receiver is registered on
 * the local broadcast manager in onCreate and unregistered in onDestroy. Two hidden multi-tap
 * gestures are handled in onClick. Six quick taps on the title arm developer mode, which a later
 * long press on the logo uses to open TroyActivity. Six quick taps on the logo write a flag to the
 * SP_BACK preferences.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.MobileInfoUtil;
import com.quarero.lib.apkupgrade.UpgradeListener;
import com.quarero.lib.apkupgrade.UpgradePresenter;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.timashare.Sharekit;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    private View updateVersion;
    private TextView versionTV, disclaimerTV;
    private ImageView checkUpdateView;
    /**
     * Set to this activity in onCreate. The receiver registration, the openUri calls and
     * getContext all read it, so it must be assigned before init runs or any click arrives.
     */
    private Context context;
    private ImageView logoView;
    private UpgradeReceiver upgradeReceiver;
    private TextView titleTV;
    /**
     * Sliding windows holding the uptime of the last six taps on the title and on the logo, with
     * index 0 the oldest. Because the slots start at zero, the first five taps cannot trigger
     * unless the device booted less than a second ago.
     */
    private long[] titleClickTimes = new long[6];
    private long[] logoClickTimes = new long[6];
    /**
     * Armed by six quick title taps and cleared once a logo long press has used it, so each arming
     * opens TroyActivity at most once.
     */
    private boolean isOpenDeveloperMode = false;
    private Toast currentToast;

    private boolean isNewVersionAvailable() {
        boolean result = false;
        // Reads the boolean stored under apk_has_new_version in the preferences file of the same
        // name, defaulting to false when nothing has been written yet.
        SharedPreferences preferences = getSharedPreferences(
                "apk_has_new_version", Context.MODE_PRIVATE);
        result = preferences.getBoolean("apk_has_new_version", false);
        return result;
    }

    /**
     * Must run after setContentView, because every findViewById here reads that layout; it also
     * makes this activity the click listener for each tappable row and sets the badge from the
     * stored flag.
     */
    private void init() {
        updateVersion = findViewById(R.id.rlShare);
        checkUpdateView = (ImageView) findViewById(R.id.ivNew);
        versionTV = (TextView) findViewById(R.id.tvVersion);
        disclaimerTV = (TextView) findViewById(R.id.tvDisclaimer);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        titleTV = (TextView) findViewById(R.id.base_title);

        String versionName = MobileInfoUtil.getClientVersion(this);
        // The label is the client version followed by SpecKit.getSpec() in parentheses, as
        // name(spec).
        versionTV.setText(versionName + "(" + SpecKit.getSpec() + ")");
        findViewById(R.id.tvBeiAn).setOnClickListener(this);
        findViewById(R.id.rlInformationAuthority).setOnClickListener(this);
        findViewById(R.id.rlInformationList).setOnClickListener(this);
        findViewById(R.id.rlThirdPartyList).setOnClickListener(this);

        updateVersion.setOnClickListener(this);
        disclaimerTV.setOnClickListener(this);
        logoView.setOnClickListener(this);
        logoView.setOnLongClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);

        findViewById(R.id.rlCheckUpdate).setOnClickListener(this);
        titleTV.setOnClickListener(this);

        if (isNewVersionAvailable()) {
            checkUpdateView.setVisibility(View.VISIBLE);
        }else{
            checkUpdateView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the previous toast before showing a new one, so fast repeated taps replace the
     * message instead of queueing several.
     */
    private void toast(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context = this;
        init();

        // Registered only with the local broadcast manager, so it receives only in-process
        // broadcasts with action_local_upgrade_new. onDestroy must unregister this same instance,
        // or the receiver keeps the activity reachable.
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_local_upgrade_new");
        LocalBroadcastManager.getInstance(context).registerReceiver(upgradeReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(upgradeReceiver);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        try {
            switch (v.getId()) {
                case R.id.base_title:
                    //开发者模式的开启
                    System.arraycopy(titleClickTimes, 1, titleClickTimes, 0, titleClickTimes.length - 1);
                    titleClickTimes[titleClickTimes.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - titleClickTimes[0] <= 1000) {
                        isOpenDeveloperMode = true;
                        toast("开发者模式已开启");
                    }
                    break;
                case R.id.tv_user_agreement:
                    // The page address is URL-encoded because it travels as the url query value of
                    // the h5/main route. Encoding with a named charset throws the checked
                    // UnsupportedEncodingException, which is caught at the end of this method.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY +"/bs_pay/user.html", "utf-8"), context);
                    break;
                case R.id.tvDisclaimer:
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY +"/bs_pay/disclaimer.html", "utf-8"), context);
                    break;
                case R.id.rlInformationList:
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY +"/bs_pay/userinfo.html", "utf-8"), context);
                    break;
                case R.id.rlInformationAuthority:
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY +"/bs_pay/rightinfo.html", "utf-8"), context);
                    break;
                case R.id.rlThirdPartyList:
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY +"/bs_pay/thirdinfo.html", "utf-8"), context);
                    break;
                case R.id.ivLogo:
                    // Uses the same six-taps-in-one-second window as the title; when it fires it
                    // writes key_connect = true to SP_BACK with apply, which saves asynchronously.
                    // Because onLongClick returns false, a long press also arrives here as a tap.
                    System.arraycopy(logoClickTimes, 1, logoClickTimes, 0, logoClickTimes.length - 1);
                    logoClickTimes[logoClickTimes.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - logoClickTimes[0] <= 1000) {
                        toast("click 6 times, QY open.");
                            getSharedPreferences("SP_BACK", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("key_connect", true)
                                    .apply();
                    }
                    break;
                case R.id.tvBeiAn:
                    // When TimaUtil.isQuickClick reports true, the whole handler returns and no
                    // browser opens.
                    if (TimaUtil.isQuickClick()) {
                        return;
                    }
                    Uri content_url = Uri.parse("https://beian.miit.gov.cn");
                    intent = new Intent(Intent.ACTION_VIEW, content_url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.rlCheckUpdate:
                    // The listener is attached after CheckUpgrade is called and replaced on every
                    // tap of this row. Its onAppExit sends MainActivity a CLEAR_TOP intent with
                    // exit = true, which closes any activities above an existing MainActivity in
                    // the task.
                    UpgradePresenter presenter = UpgradePresenter.getInstance();
                    presenter.CheckUpgrade(context, TimaConfig.hosts().HOST_DOMAIN_MG2);
                    presenter.setUpgradeListener(new UpgradeListener() {
                        @Override
                        public void onAppExit() {
                            final Intent intent = new Intent(AboutActivity.getContext(AboutActivity.this), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("exit", true);
                            startActivity(intent);
                        }
                    });
                    MobclickAgent.onEvent(this, "click_update_version");
                    break;

                case R.id.rlShare:
                    // Shares a fixed download page, passing the title, summary, page and logo
                    // drawable in that argument order.
                    Sharekit.sharePage(getString(R.string.share_title),// 标题
                            getString(R.string.share_content),// 摘要
                            "http://m.share-host.example/tcn-wap/page/download_shareapp.html",// 分享的页面
                            R.drawable.logo_about// 分享的图片
                    );
                    MobclickAgent.onEvent(AboutActivity.this,"click_share_app");
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * These static accessors let UpgradeReceiver and the upgrade listener reach the flag, the
     * badge view and the stored context of a given activity instance.
     */
    public static boolean hasNewVersion(AboutActivity mActivity) {
        return mActivity.isNewVersionAvailable();
    }
    public static ImageView getNewVersionIcon(AboutActivity mActivity) {
        return mActivity.checkUpdateView;
    }
    public static Context getContext(AboutActivity mActivity) {
        return mActivity.context;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogo:
                if (isOpenDeveloperMode) {
                    openTroyActivity();
                    isOpenDeveloperMode = false;
                }
                break;
        }

        return false;
    }

    /**
     * Created only by this activity, through its private constructor. On each matching broadcast
     * it re-reads the stored flag, not the intent, and shows or hides the badge to match.
     */
    public class UpgradeReceiver extends BroadcastReceiver {
        private UpgradeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action_local_upgrade_new")){
                if (hasNewVersion(AboutActivity.this)) {
                    getNewVersionIcon(AboutActivity.this).setVisibility(View.VISIBLE);
                }else{
                    getNewVersionIcon(AboutActivity.this).setVisibility(View.GONE);
                }
            }
        }
    }

    private void openTroyActivity(){
        Intent intent = new Intent();
        // Starts TroyActivity by class name, so no compile-time reference to that class is needed.
        // startActivity throws ActivityNotFoundException when the name matches no declared
        // activity.
        intent.setComponent(new ComponentName(this, "com.quarero.carnet.m.main.util.TroyActivity"));
        startActivity(intent);
    }
}
