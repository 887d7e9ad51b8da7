/*
 * Runs one connection attempt to the recorder through DrHelper and shows its progress, its outcome
 * and the current WiFi. onCreate registers a system WiFi receiver and a local receiver for
 * DrHelper STATE_CHANGED broadcasts, then goes to playback, closes, or calls startConnect. State
 * broadcasts drive the screen. On CONNECTED, onConnected may reset the advance flag, records the
 * app ID as connected and saves the SSID and password, then either finishes with RESULT_OK or
 * hands off to EventAutoDownloader. DISCONNECTED and REJECTED_BY_TIMA show the failure view with
 * retry and log links, and onDestroy releases both receivers and the help dialog.
 */
package com.quarero.app.common.dr.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.kit.WatchDog;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.device.SmartWLanUtil;
import com.quarero.lib.dr.res.utils.DrHelper;

import net.wequick.small.Small;

public class ConnectingActivity extends BaseActivity {

    /**
     * Frame animation that plays while connecting; it is stopped and replaced by a static image
     * for success, failure or idle.
     */
    private AnimationDrawable gifDrawable = null;
    private ImageView gifView;
    private TextView ssidText;
    private TextView logLink;
    private Button retryButton;
    /**
     * Null means not registered, so registration happens at most once and onDestroy unregisters
     * only when needed.
     */
    private BroadcastReceiver drStateReceiver;
    private BroadcastReceiver wifiStateReceiver;
    private AlertDialog helpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connecting);
        logLink = (TextView) findViewById(R.id.log_link);
        logLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        retryButton = (Button) findViewById(R.id.retry);
        gifView = (ImageView) findViewById(R.id.connect_gif);
        ssidText = (TextView) findViewById(R.id.ssid);
        gifDrawable = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.connect_gif);

        // Registered before the state checks below, so it is live even on the finish() paths;
        // onDestroy still unregisters it.
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshWifiStatus();
            }
        };
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        // Registered before startConnect, so state broadcasts sent once connect() begins reach
        // handleDrState.
        registerDrStateReceiver();

        if (DrHelper.get().isConnected()) {
            // 已连接记录仪，则进入视频播放
            startActivity(new Intent(this, PlayActivity.class));
            finish();
        } else if (DrHelper.get().isDisconnecting()) {
            Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // 建立到记录仪的连接
            startConnect();
        }
    }

    private void refreshWifiStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ssid = "WiFi未连接";
                if (WiFiUtils.getInstance().isWifiConnected()) {
                    ssid = WiFiUtils.getInstance().getSSID();
                    if (TextUtils.isEmpty(ssid) || "0x".equals(ssid) || "<unknown ssid>".equals(ssid)) {
                        ssid = "WiFi已连接";
                    }
                } else {
                    // With WiFi down, a connect in progress that can fall back on a saved network
                    // replaces the plain not-connected text.
                    if (DrHelper.get().isConnecting() && DrHelper.hasSavedNetwork()) {
                        ssid = "正在连接上次使用的记录仪...";
                    }
                }
                ssidText.setText(ssid);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 每次刷新WiFi显示
        refreshWifiStatus();
    }

    private void registerDrStateReceiver() {
        if (drStateReceiver == null) {
            drStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Intents that parseState cannot turn into a state are ignored.
                    DrHelper.State state = DrHelper.parseState(intent);
                    if (state != null) {
                        handleDrState(state);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
            LocalBroadcastManager.getInstance(this).registerReceiver(drStateReceiver, intentFilter);
        }
    }

    private void unregisterDrStateReceiver() {
        if (drStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(drStateReceiver);
            drStateReceiver = null;
        }
    }

    private void handleDrState(DrHelper.State state) {
        // Only these three states act; any other state leaves the screen, the animation included,
        // unchanged.
        switch (state) {
            case CONNECTED:
                onConnected();
                break;

            case DISCONNECTED:
                showConnectFailed();
                break;

            // A rejection shows its own dialog, then the same failure view as a disconnect.
            case REJECTED_BY_TIMA:
                showRejectDialog();
                showConnectFailed();
                break;
        }
    }

    private void showRejectDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("提示")
                .setSubMsg("无法连接设备，请联系设备经销商！")
                .setPositiveButton("确定", null)
                .show();
    }

    /** 连接成功回调操作 */
    private void onConnected() {
        // Runs before the other steps, so a failed reconnect has already cleared the advance
        // preference by the time the screen finishes.
        resetAdvanceFlag();

        // Stores true under this app ID in the SP_CONNECTED_DR store.
        SPUtils.getInstance("SP_CONNECTED_DR").put(DrHelper.get().appID(), true);

        // 更新WiFi密码
        DrHelper.get().saveSsidAndPwdToSync();

        // When switchStorage() returns false, the screen finishes at once without the post-connect
        // step.
        if (DrHelper.get().switchStorage()) {
            openPostConnectPage();
        } else {
            finishWithResult();
        }
    }

    private void resetAdvanceFlag() {
        try {
            // Only for advanced connects: it reconnects to the SSID/BSSID now reported via
            // WifiConnector.connectSaved, and a false return sets "advance" back to false so the
            // next launch uses the normal screen. An exception is printed and leaves the
            // preference unchanged.
            if (DrHelper.isAdvanceConnect()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ssid = WiFiUtils.getInstance().getSSID();
                String bssid = WiFiUtils.getInstance().getBSSID();

                if (wifiManager != null && ssid != null && bssid != null) {
                    boolean connected = WifiConnector.connectSaved(wifiManager, ssid, bssid);
                    if (!connected) {
                        // 连接不上，恢复之前的连接方式
                        SharedPreferences sharedPreferences = getSharedPreferences("connect_type", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("advance", false).apply();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPostConnectPage() {
        // While WatchDog reports the app in the background, the post-connect step is skipped and
        // the result returned at once.
        if (WatchDog.isAppInRealtimeBackground()) {
            finishWithResult();
        } else {
            // The instance is not stored, and the activity stays open on this path; within this
            // class only onPostConnectDone then leads to finishWithResult.
            new EventAutoDownloader(this);
        }
    }

    /** 回调：操作完成 */
    public void onPostConnectDone() {
        // Posted through runOnUiThread so the image change and finish run on the UI thread
        // whichever thread calls this public method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        showConnectedImage();

        // ConnectActivity.onActivityResult checks this RESULT_OK together with
        // DrHelper.isConnected before opening playback.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** 连接失败操作 */
    private void showConnectFailed() {
        // Retry and log links appear only after a failure; startConnect hides them again.
        retryButton.setVisibility(View.VISIBLE);
        logLink.setVisibility(View.VISIBLE);

        showFailImage();

        // After the optional WLAN note, the WiFi label is refreshed so the failure view shows the
        // network now in use.
        SmartWLanUtil.showWlanNoteIfNeed(this);
        refreshWifiStatus();
    }

    private void startGifAnimation() {
        // The drawable is set again on each start because success, failure and idle put static
        // resources into the same view.
        gifView.setImageDrawable(gifDrawable);
        // Skips start when getDrawable returned null or the animation is already running.
        if (gifDrawable != null && !gifDrawable.isRunning()) {
            gifDrawable.start();
        }
    }

    private void stopGifAnimation() {
        if (gifDrawable != null && gifDrawable.isRunning()) {
            gifDrawable.stop();
        }
    }

    /** 显示结束动画 */
    private void showConnectedImage() {
        stopGifAnimation();
        gifView.setImageResource(R.drawable.connect_gif_4);
    }

    private void showFailImage() {
        stopGifAnimation();
        gifView.setImageResource(R.drawable.connect_gif_fail);
    }

    private void showIdleImage() {
        stopGifAnimation();
        gifView.setImageResource(R.drawable.connect_gif_1);
    }

    private void startConnect() {
        // INVISIBLE keeps the space of these views, so the layout does not shift between attempts.
        retryButton.setVisibility(View.INVISIBLE);
        logLink.setVisibility(View.INVISIBLE);

        startGifAnimation();

        DrHelper.get().connect();
    }

    public void clickRetry(View v) {
        startConnect();
    }

    public void clickWifi(View v) {
        // While a connect is in progress, the WiFi page route "main/wifi" is not opened.
        if (DrHelper.get().isConnecting()) {
            Toast.makeText(this, "连接中，请稍候...", Toast.LENGTH_SHORT).show();
        } else {
            Small.openUri("main/wifi", this);
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving during a connect needs confirmation, which calls disConnect and returns
        // RESULT_CANCELED; otherwise the screen closes without setting a result itself.
        if (DrHelper.get().isConnecting()) {
            TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                    .setMsg("确定退出并断开设备连接?")
                    .setNegativeButton(1124663354, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(1124663357, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showIdleImage();
                            DrHelper.get().disConnect();

                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).create();
            dialog.show();
        } else {
            showIdleImage();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so the help dialog does not outlive the activity window.
        dismissHelpDialog();
        unregisterDrStateReceiver();

        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    public void clickLog(View view) {
        startActivity(new Intent(this, ConnectionLogActivity.class));
    }

    public void clickHelp(View view) {
        showHelpDialog();
    }

    private void showHelpDialog() {
        // Any earlier help dialog is dismissed first, so helpDialog always refers to the one on
        // screen.
        dismissHelpDialog();
        helpDialog = new AlertDialog.Builder(this, R.style.connectIntro)
                .setView(R.layout.connect_readme)
                .create();
        WindowManager.LayoutParams params = helpDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        helpDialog.show();
    }

    private void dismissHelpDialog() {
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
    }
}
