/*
 * Shows the app version and spec, and routes taps to sharing, the disclaimer page, an update check
 * and two hidden switches. Six taps within a second on the logo store key_connect in the SP_BACK
 * preferences. Six quick taps on the dev text set devModeEnabled, which allows one long press on
 * the logo to open TroyActivity. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, keeps the new-version badge in step with the apk_has_new_version preference.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.MobileInfoUtil;
import com.quarero.lib.apkupgrade.UpgradeListener;
import com.quarero.lib.apkupgrade.UpgradePresenter;
import com.quarero.lib.timashare.Sharekit;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.wequick.small.Small;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds this activity; it is set in onCreate before initViews and the receiver registration,
     * which both use it.
     */
    private Context context;

    private View shareLayout, checkUpdateLayout;
    private ImageView newVersionIcon, logoImage;
    private TextView versionText, disclaimerText, devModeText;

    private Toast toast;

    // 开启开发者模式的点击时间列表
    private long[] devClickTimes = new long[6];
    // 点击Logo的时间列表
    private long[] logoClickTimes = new long[6];
    // 开发者模式是否开启
    private boolean devModeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context = this;
        initViews();

        // Assigned to the field declared further down so onDestroy can unregister the same
        // instance.
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_local_upgrade_new");
        LocalBroadcastManager.getInstance(context).registerReceiver(upgradeReceiver, filter);
    }

    private void initViews() {
        shareLayout = findViewById(R.id.rlShare);
        checkUpdateLayout = findViewById(R.id.rlCheckUpdate);
        newVersionIcon = (ImageView) findViewById(R.id.ivNew);
        versionText = (TextView) findViewById(R.id.tvVersion);
        disclaimerText = (TextView) findViewById(R.id.tvDisclaimer);
        logoImage = (ImageView) findViewById(R.id.ivLogo);
        devModeText = (TextView) findViewById(R.id.tvDev);

        // 设置版本号
        String versionDesc = MobileInfoUtil.getClientVersion(this);
        versionText.setText(versionDesc + "(" + SpecKit.getSpec() + ")");

        shareLayout.setOnClickListener(this);
        disclaimerText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        logoImage.setOnLongClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        devModeText.setOnClickListener(this);

        // Reflects the stored flag when the screen opens; UpgradeReceiver updates it later.
        if (hasNewVersion()) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogo:
                // Shifts the six stored tap times one slot left, dropping the oldest, and appends
                // now, so slot 0 holds the tap five taps back. Example: taps at 0, 150, 300, 450,
                // 600 and 800 ms give 800 - 0 = 800 <= 1000, so the sixth tap triggers; a seventh
                // at 1100 compares with 150 and triggers again.
                System.arraycopy(logoClickTimes, 1, logoClickTimes, 0, logoClickTimes.length - 1);
                logoClickTimes[logoClickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - logoClickTimes[0] <= 1000) {
                    showToast("click 6 times, QY open.");
                    // Written on every qualifying tap; nothing here resets it to false.
                    context.getSharedPreferences("SP_BACK", Context.MODE_PRIVATE).edit().putBoolean("key_connect", true).apply();
                }
                break;
            case R.id.tvDev:
                // Uses the same six-tap window as the logo; dev mode is kept only in memory, so it
                // is lost when the activity is recreated.
                System.arraycopy(devClickTimes, 1, devClickTimes, 0, devClickTimes.length - 1);
                devClickTimes[devClickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - devClickTimes[0] <= 1000) {
                    devModeEnabled = true;
                    showToast("开发者模式已开启");
                }
                break;
            case R.id.tvDisclaimer:
                // 免责声明
                try {
                    // The target address is URL-encoded as UTF-8 so its own separators stay inside
                    // the url parameter; Java always supports UTF-8, so the catch is not reached
                    // in practice.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", "utf-8"), context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlShare:
                String shareUrl = "http://m.app-share.example/tcn-wap/page/download_shareapp.html";
                Sharekit.sharePage(getString(R.string.share_title), getString(R.string.share_content), shareUrl, R.drawable.logo_about);
                MobclickAgent.onEvent(this, "click_share_app");
                break;
            case R.id.rlCheckUpdate: {
                UpgradePresenter upgradePresenter = UpgradePresenter.getInstance();
                // Starts the check against the HOST_DOMAIN_MG2 host, then sets the listener.
                // onAppExit returns to MainActivity with CLEAR_TOP and an exit extra, which
                // finishes any activities above it.
                upgradePresenter.CheckUpgrade(context, TimaConfig.hosts().HOST_DOMAIN_MG2);
                upgradePresenter.setUpgradeListener(new UpgradeListener() {
                    @Override
                    public void onAppExit() {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exit", true);
                        startActivity(intent);
                    }
                });
                MobclickAgent.onEvent(this, "click_update_version");
                break;
            }
        }
    }

    /**
     * Cancels the previous toast so rapid taps show only the latest message.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Re-reads the stored flag whenever the upgrade action arrives, so the badge follows changes
     * made while this screen is open.
     */
    private class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_local_upgrade_new")) {
                if (hasNewVersion()) {
                    newVersionIcon.setVisibility(View.VISIBLE);
                } else {
                    newVersionIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogo:
                if (devModeEnabled) {
                    openTroyActivity();
                    devModeEnabled = false;
                }
                break;
        }
        return false;
    }

    private UpgradeReceiver upgradeReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, through the same context.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(upgradeReceiver);
    }


    private void openTroyActivity() {
        Intent intent = new Intent();
        // The activity is addressed by explicit package and class names, so no compile-time
        // reference to the class is needed.
        ComponentName componentName = new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.TroyActivity");
        intent.setComponent(componentName);
        startActivity(intent);
    }

    /**
     * Reads the boolean key of the same name from the preferences file of the same name; it is
     * false when the key is absent.
     */
    private boolean hasNewVersion()
    {
        SharedPreferences sp = getSharedPreferences("apk_has_new_version", MODE_PRIVATE);
        return sp.getBoolean("apk_has_new_version", false);
    }
}
