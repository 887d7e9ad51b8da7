/*
 * Home screen for a recorder plugin. onCreate closes at once when DRApplication.code() is empty.
 * Otherwise it binds the views, applies branding stored as JSON under that code, and handles the
 * launch intent: a "why" extra picks an expiry dialog, and its absence starts a background storage
 * check. onResume and onConfigurationChanged refresh the login banner, the unread dot and the QR
 * area. For some codes, a long press on the QR image goes through SaveImageLongClickListener and
 * ConfirmSaveListener back to saveOemQrImage. The loadingDialog, currentToast and notifyThread
 * fields each hold at most one live instance, replaced on every new show or start.
 */
package com.quarero.app.common.dr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.quarero.app.common.dr.connect.ConnectHelper;
import com.quarero.carnet.m.main.fake.Small;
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

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录仪 主页
 */
public class DRActivity extends BaseActivity {

    private ConnectivityManager connectivityManager;

    private ImageView iconView;
    private TextView nameView;
    private ImageView bootstrapView;
    /**
     * Visible only in portrait for the codes listed in updateEmptyAreaLayout, where it takes the
     * place of the four empty-area views.
     */
    private ImageView oemQrView;

    /**
     * Holds at most one loading dialog: showLoadingDialog dismisses any earlier one before
     * creating a new one, and dismissLoadingDialog sets the field back to null.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Replaced each time an intent arrives without a "why" extra; the old thread is only flagged
     * through cancel(), not stopped.
     */
    private StorageNotifyThread notifyThread;
    /**
     * Kept so toast() can cancel the previous message before showing the next, so quick successive
     * calls replace each other instead of queueing.
     */
    private Toast currentToast;

    /**
     * The public View-parameter signature fits the layout onClick attribute convention; it
     * finishes without setting any result.
     */
    public void clickBack(View view) {
        finish();
    }

    private boolean isLoggedIn() {
        return UserManage.getInstance().isLogin();
    }

    /**
     * 检查是否有新版本
     */
    private boolean hasNewVersion() {
        // The preferences file and the key share one name; a missing value counts as no new
        // version.
        SharedPreferences sp = getSharedPreferences("apk_has_new_version", MODE_PRIVATE);
        return sp.getBoolean("apk_has_new_version", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing below can be keyed without a code, so the screen closes before inflating a
        // layout; finishing inside onCreate skips onStart and onResume, while onDestroy still
        // runs.
        if (TextUtils.isEmpty(DRApplication.code())) {
            LogUtils.d("DRActivity", "code() is empty, run in error stage");
            finish();
            return;
        }
        setContentView(R.layout.activity_dr, Color.WHITE);
        iconView = findViewById(R.id.iv_dr_icon);
        nameView = findViewById(R.id.tv_dr_name);

        bootstrapView = findViewById(R.id.ivBootstrap);
        // The bootstrap image is visible only while logged out (see onResume); tapping it opens
        // another module by URI and records an analytics event.
        bootstrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Small.openUri("main/plugin_sync", DRActivity.this);
                MobclickAgent.onEvent(DRActivity.this, "click_index_login_welfare");
            }
        });
        oemQrView = findViewById(R.id.oem_qr_code);

        VisibilityKit.resetLandScreen();
        // Must follow the findViewById calls above, since it writes into iconView and nameView.
        loadPluginInfo();

        // Later intents delivered to this same instance arrive through onNewIntent and go through
        // the same method.
        handleIntent(getIntent());

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrHelper.get().hackDVR();
            }
        });
    }

    public void clickWiFi(View view) {
        ConnectHelper.openConnectActivity(this);
        MobclickAgent.onEvent(this, "click_connect_device");
    }

    /**
     * A null intent does nothing. A "why" of login, bind or payment shows the matching dialog, and
     * any other value shows nothing. Only a missing extra starts the storage check, so that check
     * is skipped whenever a reason was given.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String why = intent.getStringExtra("why");
            if (why != null) {
                switch (why) {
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
                startNotifyThread();
            }
        }
    }

    public void clickMedia(View view) {
        DrHelper.get().startLocalMediaList(this);
        MobclickAgent.onEvent(this, "click_local_album");
    }

    /**
     * The loading dialog lives from before() to after(), so it covers exactly the bind check that
     * the helper runs; the true argument is passed through unchanged.
     */
    public void clickRemote(View view) {
        DrHelper.get().checkBind(this, true, new DrHelper.CommandCallback() {
            @Override
            public void before() {
                showLoadingDialog();
            }

            @Override
            public void after() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bootstrapView != null) {
            boolean isLogin = UserManage.getInstance().isLogin();
            // INVISIBLE rather than GONE keeps the banner's space in the layout while the user is
            // logged in.
            bootstrapView.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);
        }
        // Re-evaluated on every resume, so the dot follows unread 4G message state that changed
        // while the screen was hidden.
        findViewById(R.id.remote_msg_red).setVisibility(PushMsgKit.hasUnread4GMsg() ? View.VISIBLE : View.INVISIBLE);
        // Also run from onConfigurationChanged; calling it here refreshes the QR area each time
        // the screen comes back.
        updateEmptyAreaLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with position 0 and RESULT_OK, without the disconnect confirmation
        // that confirmExitAndDisconnect offers.
        finishWithResult(0);
    }

    /**
     * When connected, it asks before leaving: confirm continues through startRecordThenFinish, and
     * cancel stays on the screen. When not connected, it finishes straight away with the given
     * location.
     */
    private void confirmExitAndDisconnect(final int location) {
        if (DrHelper.get().isConnected()) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定退出并断开设备连接?")
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startRecordThenFinish(location);
                        }
                    }).create().show();
        } else {
            finishWithResult(location);
        }
    }

    /**
     * Recording is started first only when it is not already running; success and failure both go
     * on to disconnectAndExit, so a failed start never blocks leaving.
     */
    private void startRecordThenFinish(final int location) {
        if (!DrHelper.get().isRecording()) {
            showLoadingDialog();
            DrHelper.get().startRecord(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    disconnectAndExit(location); // 断开设备连接
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    disconnectAndExit(location); // 断开设备连接
                }
            });
        } else {
            disconnectAndExit(location); // 断开设备连接
        }
    }

    private void disconnectAndExit(int location) {
        // Also disconnects while a connection is still being set up, not only once it is
        // established.
        if (DrHelper.get().isConnected() || DrHelper.get().isConnecting()) {
            DrHelper.get().disConnect();
        }
        finishWithResult(location);
    }

    /**
     * Returns the location in the "pos" extra with RESULT_OK; overridePendingTransition(0, 0)
     * right after finish turns off the exit animation.
     */
    private void finishWithResult(int location) {
        Intent i = new Intent();
        i.putExtra("pos", location);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(0, 0);
    }

    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new TimaLoadingDialog(this, null);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 绑定失效提示
     */
    private void showBindExpiredDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("设备绑定失效，请重新绑定！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 登录失效提示
     */
    private void showLoginExpiredDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("登录失效，请重新登录！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * 云盘到期提示
     */
    private void showCloudExpiredDialog() {
        // Both buttons only dismiss the dialog; the recharge button starts no further action here.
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
                .create().show();
    }

    private void toast(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs after the early finish in onCreate, so the helper is released on every way
        // this screen ends.
        DrHelper.get().release();
    }

    /**
     * Branding comes from the "Plugin" preferences under the current code; for example,
     * {"iconUrl":"u","showName":"n","hideLogo":false} shows n as the name and loads u into the
     * icon.
     */
    private void loadPluginInfo() {
        SPUtils utils = SPUtils.getInstance("Plugin");
        String code = DRApplication.code();
        // eg. {"iconUrl":"...","showName":"test1002","hideLogo":true}
        String pluginContent = utils.getString(code, "");
        // With no stored entry, the layout's own name and icon stay as they are.
        if (!TextUtils.isEmpty(pluginContent)) {
            boolean hide = false;
            String url = "";
            String name = "";
            // Keys are read in order: hideLogo, iconUrl, then showName. A missing or mistyped key
            // throws and leaves that key and every later one at its default. For example, no
            // hideLogo key leaves the name empty and sends an empty URL to the icon request.
            try {
                JSONObject data = new JSONObject(pluginContent);
                hide = data.getBoolean("hideLogo");
                url = data.getString("iconUrl");
                name = data.getString("showName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nameView.setText(name);
            // hideLogo true skips the network load and shows the bundled default logo; otherwise
            // that same drawable serves as both placeholder and error image.
            if (hide) {
                iconView.setImageResource(R.drawable.default_logo);
            } else {
                Glide
                        .with(this)
                        .load(url)
                        .error(R.drawable.default_logo)
                        .placeholder(R.drawable.default_logo)
                        .dontAnimate()
                        .into(iconView);
            }
        }
        // Runs whether or not branding was found; the remote entry is shown only for 4G devices.
        findViewById(R.id.connect_remote).setVisibility(DrHelper.get().is4G() ? View.VISIBLE : View.GONE);
    }

    /**
     * A previous thread cannot be interrupted here; cancel() only sets the flag that its pending
     * UI runnable checks before showing the dialog.
     */
    private void startNotifyThread() {
        if (notifyThread != null) {
            notifyThread.cancel();
        }
        notifyThread = new StorageNotifyThread();
        notifyThread.start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public class StorageNotifyThread extends Thread {
        public boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        /**
         * The storage check runs off the UI thread; the dialog is posted back to the UI thread and
         * skipped if the activity is finishing or the thread was cancelled in the meantime.
         */
        @Override
        public void run() {
            boolean show = StorageUtil.shouldShowNotifyDialog();
            if (show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !cancelled) {
                            new TimaMsgDialog.Builder(DRActivity.this)
                                    .setSubMsg("记录仪文件占用手机存储空间过多，请您及时前往【本地相册】清理不需要的文件（如有多个记录仪插件，需前往各插件内的本地相册中清理）")
                                    .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Small.openUri("main/storage", DRActivity.this);
                                        }
                                    })
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * resId stays -1 for any code not listed, which keeps the four empty areas and hides the QR
     * image. For a listed code such as "1012" in portrait, the empty areas are hidden and the QR
     * shows with a tap hint and a long-press save. In landscape the empty-area branch is taken
     * even for listed codes.
     */
    private void updateEmptyAreaLayout() {
        int resId = -1;
        String code = DRApplication.code();
        switch (code) {
            case "1005":
            case "1012":
            case "1022":
            case "1038":
            case "1059":
            case "1098":
                resId = R.drawable.dcdz_oem_qr_light;
                break;
        }
        Resources r = getResources();
        Configuration c = r.getConfiguration();
        boolean isLandScreen = c.orientation == Configuration.ORIENTATION_LANDSCAPE;

        View emptyAreaA = findViewById(R.id.empty_area_a);
        View emptyAreaB = findViewById(R.id.empty_area_b);
        View emptyAreaC = findViewById(R.id.empty_area_c);
        View emptyAreaD = findViewById(R.id.empty_area_d);

        // resId > 0 serves as the found test, since resource ids are positive and the default is
        // -1.
        if (resId > 0 && !isLandScreen) {
            emptyAreaA.setVisibility(View.GONE);
            emptyAreaB.setVisibility(View.GONE);
            emptyAreaC.setVisibility(View.GONE);
            emptyAreaD.setVisibility(View.GONE);

            oemQrView.setVisibility(View.VISIBLE);
            oemQrView.setImageResource(resId);

            oemQrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast("长按可保存图片");
                }
            });

            oemQrView.setLongClickable(true);
            // A new listener is built on every call, so it always carries the resId chosen in this
            // pass.
            SaveImageLongClickListener saveImageLongClickListener = new SaveImageLongClickListener(this, resId);
            oemQrView.setOnLongClickListener(saveImageLongClickListener);
        } else {
            emptyAreaA.setVisibility(View.VISIBLE);
            emptyAreaB.setVisibility(View.VISIBLE);
            emptyAreaC.setVisibility(View.VISIBLE);
            emptyAreaD.setVisibility(View.VISIBLE);

            oemQrView.setVisibility(View.GONE);
        }
    }

    /**
     * 将oem的二维码保存到本地相册
     *
     * @param drawableId int
     */
    void saveOemQrImage(int drawableId) {
        // Encodes the drawable as JPEG at quality 95 into DCIM/TimaStar/Images/OEM_QR_<code>.jpg,
        // replacing any earlier file of that name, then passes the file to
        // MediaUtils.updateMediaStorage before the success toast.
        try {
            Bitmap save = BitmapFactory.decodeResource(getResources(), drawableId);
            String exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File file = FileUtils.getFile(exportDir + "/TimaStar/Images/OEM_QR_" + DRApplication.code() + ".jpg");
            File parentFile = file.getParentFile();
            // The directory must exist or be creatable, and any old file must be deletable; if
            // either fails, the user gets the same message as for a failed encode.
            boolean dirOk = parentFile.exists() || parentFile.mkdirs();
            boolean fileOk = !file.exists() || file.delete();
            if (!dirOk || !fileOk) {
                toast("保存失败，请尝试截图保存");
            } else if (save.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(file))) {
                MediaUtils.updateMediaStorage(this, file);
                toast("已保存到手机相册");
            } else {
                toast("保存失败，请尝试截图保存");
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("保存失败，请尝试截图保存");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateEmptyAreaLayout();
    }
}
