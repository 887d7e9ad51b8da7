/*
 * Shows the recorder entry screen. On creation it finishes at once if DRApplication.code() is
 * empty; otherwise it fills in the plugin name and icon from a cached JSON entry keyed by that
 * code, wires the buttons and acts on the launching intent. The intent's "why" extra selects an
 * expiry dialog; without that extra, a background thread checks storage and posts a warning dialog
 * back to the UI thread. The QR area is rebuilt on each resume and configuration change. The toast
 * and loading dialog fields are replaced rather than stacked, and a back press returns RESULT_OK
 * with "pos" 0.
 */
package com.quarero.app.common.dr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.app.common.dr.connect.ConnectLauncher;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.VisibilityKit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import net.wequick.small.Small;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录仪入口页面
 */
public class DRActivity extends BaseActivity {

    private ImageView pluginIcon;
    private TextView pluginName;
    private ImageView loginButton;
    private ImageView qrCodeView;

    /**
     * Latest toast shown, kept so showToast can cancel it before the next one and messages do not
     * queue up.
     */
    private Toast toast;
    /**
     * Loading dialog currently open, or null; showLoading and hideLoading keep at most one open at
     * a time.
     */
    private TimaLoadingDialog loadingDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plugin cache lookup, QR image choice and saved file name all key on this code, so
        // without it the activity finishes before inflating any layout.
        if (TextUtils.isEmpty(DRApplication.code())) {
            Log.d("DRActivity", "code() is empty, run in error stage");
            finish();
            return;
        }
        setContentView(R.layout.activity_dr, Color.WHITE);
        pluginIcon = (ImageView) findViewById(R.id.iv_dr_icon);
        pluginName = (TextView) findViewById(R.id.tv_dr_name);
        loginButton = (ImageView) findViewById(R.id.ivBootstrap);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "main/plugin_sync" route through Small, then records the analytics
                // event.
                Small.openUri("main/plugin_sync", DRActivity.this);
                MobclickAgent.onEvent(DRActivity.this, "click_index_login_welfare");
            }
        });
        qrCodeView = (ImageView) findViewById(R.id.oem_qr_code);
        // 加载插件信息
        VisibilityKit.resetLandScreen();
        loadPluginInfo();
        // 处理Intent
        handleIntent(getIntent());

        pluginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrHelper.get().hackDVR();
            }
        });
    }

    /**
     * Maps the code to a QR drawable and toggles the layout: code "1038" in portrait hides the
     * four empty areas and shows the QR; an unmapped code or landscape shows the empty areas and
     * hides the QR.
     */
    private void refreshQrCodeArea() {
        // -1 marks "no image"; the later > 0 test relies on real resource ids being positive.
        int oemQrImage = -1;
        switch (DRApplication.code()) {
            case "1059":
            case "1012":
            case "1005":
            case "1022":
            case "1038":
                oemQrImage = R.drawable.dcdz_oem_qr_light;
                break;
            case "1098":
                oemQrImage = R.drawable.dcdz_oem_qr_light;
                break;
        }
        // Landscape suppresses the QR even for a mapped code.
        boolean isLandMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View emptyAreaA = findViewById(R.id.empty_area_a);
        View emptyAreaB = findViewById(R.id.empty_area_b);
        View emptyAreaC = findViewById(R.id.empty_area_c);
        View emptyAreaD = findViewById(R.id.empty_area_d);
        if (oemQrImage > 0 && !isLandMode) {
            emptyAreaA.setVisibility(View.GONE);
            emptyAreaB.setVisibility(View.GONE);
            emptyAreaC.setVisibility(View.GONE);
            emptyAreaD.setVisibility(View.GONE);
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeView.setImageResource(oemQrImage);
            // A tap only hints at the long press; saving happens on long press after confirmation.
            qrCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("长按可保存图片");
                }
            });
            qrCodeView.setLongClickable(true);
            // Final copy so the anonymous listener can capture the chosen drawable id.
            final int resD = oemQrImage;
            qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new TimaMsgDialog.Builder(DRActivity.this)
                            .setSubMsg("是否保存图片？")
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveQrImage(resD);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    // Returning true consumes the long press so the click listener's hint toast
                    // does not also fire.
                    return true;
                }
            });
        } else {
            emptyAreaA.setVisibility(View.VISIBLE);
            emptyAreaB.setVisibility(View.VISIBLE);
            emptyAreaC.setVisibility(View.VISIBLE);
            emptyAreaD.setVisibility(View.VISIBLE);
            qrCodeView.setVisibility(View.GONE);
        }
    }

    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Decodes the drawable and writes it as a quality-95 JPEG under the public DCIM directory in
     * TimaStar/Images; for code "1012" the file is OEM_QR_1012.jpg.
     */
    private void saveQrImage(int oemQrImage) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), oemQrImage);

            String localPath = "/TimaStar/Images/";
            String filename = "OEM_QR_" + DRApplication.code() + ".jpg";

            String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + localPath + filename;

            File file = FileUtils.getFile(fullPath);
            File dir = file.getParentFile();
            // Short-circuit && means a failed mkdirs skips the delete; an existing file is deleted
            // so the new write replaces it.
            boolean success = true;
            if (!dir.exists()) {
                success = success && dir.mkdirs();
            }
            if (file.exists()) {
                success = success && file.delete();
            }
            // Failure to create the directory or delete the old file ends with the same toast as a
            // failed compress.
            if (!success) {
                showToast("保存失败，请尝试截图保存");
                return;
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            if (ret) {
                // The media store update runs only after compress reports success.
                MediaUtils.updateMediaStorage(this, file);
                showToast("已保存到手机相册");
            } else {
                showToast("保存失败，请尝试截图保存");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败，请尝试截图保存");
        }
    }

    /**
     * Only the latest check thread is kept; restarting cancels the previous one so a superseded
     * check cannot show its dialog.
     */
    private StorageCheckThread storageCheckThread;

    private void restartStorageCheck() {
        if (storageCheckThread != null) {
            storageCheckThread.cancel();
        }
        storageCheckThread = new StorageCheckThread();
        storageCheckThread.start();
    }

    /**
     * Runs StorageUtil.shouldShowNotifyDialog off the UI thread and, if it returns true, posts the
     * warning dialog to the UI thread.
     */
    class StorageCheckThread extends Thread {
        boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (StorageUtil.shouldShowNotifyDialog()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread at display time because the check may finish
                        // after the activity is closing or after a newer check has replaced this
                        // one.
                        if (DRActivity.this.isFinishing() || cancelled) {
                            return;
                        }
                        // 存储空间不足弹窗
                        new TimaMsgDialog.Builder(DRActivity.this)
                                .setSubMsg("记录仪文件占用手机存储空间过多，请您及时前往【本地相册】清理不需要的文件（如有多个记录仪插件，需前往各插件内的本地相册中清理）")
                                .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The "设置" button opens the "main/storage" route.
                                        Small.openUri("main/storage", DRActivity.this);
                                    }
                                })
                                .setPositiveButton("知道了", null)
                                .show();
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Example: why="payment" shows the cloud dialog, and no extra starts the storage check; an
     * unrecognised value does neither.
     */
    private void handleIntent(Intent intent) {
        // A null intent does nothing, not even the storage check.
        if (intent == null) return;
        String action = intent.getStringExtra("why");
        if (action != null) {
            switch (action) {
                case "login":
                    showLoginExpiredDialog();
                    break;
                case "bind":
                    showBindExpiredDialog();
                    break;
                case "payment":
                    showCloudExpiredDialog();
                    break;
            }
        } else {
            restartStorageCheck();
        }
    }

    /**
     * 登录过期提示框
     */
    private void showLoginExpiredDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("登录失效，请重新登录！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 绑定过期提示框
     */
    private void showBindExpiredDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("设备绑定失效，请重新绑定！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 云盘过期提示框
     */
    private void showCloudExpiredDialog() {
        // Both buttons only dismiss; neither opens a payment flow.
        new TimaMsgDialog.Builder(this)
                .setMsg("您的云盘空间已到期，请充值")
                .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns RESULT_OK with the given value under "pos"; overridePendingTransition(0, 0) after
     * finish turns off the exit animation.
     */
    private void finishWithResult(int advOrMediaList) {
        Intent intent = new Intent();
        intent.putExtra("pos", advOrMediaList);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases DrHelper's state each time this activity is destroyed.
        DrHelper.get().release();
    }

    /**
     * 从缓存中加载插件描述
     */
    private void loadPluginInfo() {
        // Cached plugin description stored under the code in the "Plugin" preferences; the empty
        // default skips the name and icon setup.
        String content = SPUtils.getInstance("Plugin").getString(DRApplication.code(), "");
        if (!TextUtils.isEmpty(content)) {
            // Defaults survive a parse failure. Keys are read in order and getBoolean/getString
            // throw on a missing key, so if "hideLogo" is absent, showName stays empty and Glide
            // is given an empty URL.
            boolean hideLogo = false;
            String iconUrl = "";
            String showName = "";
            try {
                JSONObject object = new JSONObject(content);
                hideLogo = object.getBoolean("hideLogo");
                iconUrl = object.getString("iconUrl");
                showName = object.getString("showName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pluginName.setText(showName);
            if (hideLogo) {
                pluginIcon.setImageResource(R.drawable.ic_default_icon);
            } else {
                // Placeholder and error both use the default icon; dontAnimate shows the result
                // without a transition.
                Glide.with(this).load(iconUrl).error(R.drawable.ic_default_icon).placeholder(R.drawable.ic_default_icon).dontAnimate().into(pluginIcon);
            }
        }
        // The remote-connect entry depends only on DrHelper's is4G, so it is set even when no
        // cached description exists.
        findViewById(R.id.connect_remote).setVisibility(DrHelper.get().is4G() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-evaluates the QR area when the activity receives configuration changes itself,
        // because orientation decides whether it shows.
        refreshQrCodeArea();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginButton != null) {
            // Shown only to logged-out users; INVISIBLE keeps the button's space in the layout.
            loginButton.setVisibility(UserManage.getInstance().isLogin() ? View.INVISIBLE : View.VISIBLE);
        }
        // Red dot for unread 4G messages, refreshed on every resume.
        findViewById(R.id.remote_msg_red).setVisibility(PushMsgKit.hasUnread4GMsg() ? View.VISIBLE : View.INVISIBLE);
        refreshQrCodeArea();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back sets a result of "pos" 0, whereas clickBack finishes without setting one.
        finishWithResult(0);
    }

    private void showLoading() {
        hideLoading();
        loadingDialog2 = new TimaLoadingDialog(DRActivity.this, null);
        loadingDialog2.show();
    }

    private void hideLoading() {
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * Public View-taking handler, the signature required by android:onClick; the loading dialog
     * spans checkBind's before and after callbacks.
     */
    public void clickRemote(View view) {
        DrHelper.get().checkBind(DRActivity.this, true, new DrHelper.CommandCallback() {
            @Override
            public void before() {
                showLoading();
            }

            @Override
            public void after() {
                hideLoading();
            }
        });
    }

    public void clickWiFi(View view) {
        // Opens the device connection page, then records the analytics event.
        ConnectLauncher.launchConnectPage(DRActivity.this);
        MobclickAgent.onEvent(DRActivity.this, "click_connect_device");
    }

    public void clickMedia(View view) {
        // Opens DrHelper's local media list and records the local-album event.
        DrHelper.get().startLocalMediaList(DRActivity.this);
        MobclickAgent.onEvent(DRActivity.this, "click_local_album");
    }

    public void clickBack(View view) {
        finish();
    }
}
