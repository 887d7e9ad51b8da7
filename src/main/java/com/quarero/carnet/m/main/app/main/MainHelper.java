/*
 * Runs the main activity's background work around screen mirroring. init registers the broadcast
 * receivers, then after 500 ms creates a RecordPresenter and starts it on a worker thread;
 * laterInit fetches notices and attaches network observers; unInit undoes the registrations and
 * stops the presenter and the transfer Server. As the IRecordView it reacts to mirroring events:
 * the size from onMrParams picks the orientation, and onMrAuthResult leads through the
 * overlay-permission check to openPlugin2000. onMrStart and onMrStop start and stop a keep-running
 * service and trigger ad-count uploads and score requests. Notices appear only once both
 * isNoticeDataReady (set by NoticeCallback) and isNoticeTimeReady (set by ACTION_SHOW_NOTICE)
 * hold, which showNoticeLazy checks. The ad flow caches the latest ad JSON under vtAdInfo and
 * downloads its media, and MessageReceiver forwards both to the other side through Server.
 */
package com.quarero.carnet.m.main.app.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.VtApiManager;
import com.quarero.carnet.m.main.app.main.api.request.GetVtAdInfoRequest;
import com.quarero.carnet.m.main.app.main.api.request.NoticeRequest;
import com.quarero.carnet.m.main.app.main.api.request.SignIn4MobileRequset;
import com.quarero.carnet.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetVtAdInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.IsDeviceExceptionResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4MobileResponse;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.message.adnew.bean.VtAdInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.function.mirror.BluetoothReceiver;
import com.quarero.carnet.m.main.app.main.screenprofile.ScreenProfileUtil;
import com.quarero.carnet.m.main.app.main.screenprofile.UsbMessageReceiver;
import com.quarero.carnet.m.main.app.main.utils.BluetoothUtils;
import com.quarero.carnet.m.main.app.main.utils.NoticeKit;
import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.ForegroundServiceHelper;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.kit.WatchDog;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.m.main.push.ad.AdDaoImp;
import com.quarero.carnet.m.main.push.db.DBCarNetHelper;
import com.quarero.carnet.m.main.push.db.XOpenHelperManager;
import com.quarero.carnet.mr.a.p.IRecordPresenter;
import com.quarero.carnet.mr.a.p.RecordPresenter;
import com.quarero.carnet.mr.a.v.IRecordView;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.carnet.util.Md5Util;
import com.quarero.carnet.util.MobileInfoUtil;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.ReadFlagCache;
import com.quarero.lib.statistics.StatisticsSPUtils;
import com.quarero.lib.transfer.Server;
import com.quarero.lib.transfer.enums.KEY_ENUM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

public class MainHelper implements IRecordView {

    /**
     * Local broadcast action; when received, the notice delay counts as elapsed and showNoticeLazy
     * tries again.
     */
    public static final String ACTION_SHOW_NOTICE = "com.quarero.carnet.m.main.app.main.ACTION_SHOW_NOTICE";
    private static final String TAG = "MainHelper";
    /**
     * Request code for the overlay settings screen; onActivityResult answers it with
     * openPlugin2000 whatever the user chose there.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 300;
    /**
     * Results for this code are forwarded to the presenter's doActivityResult.
     */
    private static final int REQUEST_CODE_RECORD = 511;
    /**
     * Host activity, used as the Context for receivers, preferences, dialogs, services and
     * activity starts.
     */
    private Activity activity;

    /**
     * Created in init; a successful signIn4Mobile uses it through getAdDao to delete the stored
     * start page.
     */
    private AdDaoImp adDao;

    /**
     * Set only in showNoticeLazy and never cleared, so NoticeActivity is started at most once per
     * MainHelper.
     */
    private boolean isNoticeShown; //公告是否已显示

    /**
     * Set through setNoticeDataReady once NoticeCallback has saved a notice list with at least one
     * cached picture.
     */
    private boolean isNoticeDataReady; //公告数据加载完毕

    /**
     * Set through setNoticeTimeReady, which the ACTION_SHOW_NOTICE branch of localReceiver calls
     * with true.
     */
    private boolean isNoticeTimeReady; //公告加载延迟是否到时间

    /**
     * True between onPause and onResume; it decides whether a mirror score dialog is deferred and
     * whether onMrAuthBegin brings MainActivity forward.
     */
    private boolean mainInBackground; //APP是否在后台

    /**
     * Last value from onMrAuthResult; openPlugin2000 returns at once unless it is true.
     */
    private boolean isAuthSuccess;

    /**
     * Set together with pendingScore when a mirror score arrives while paused; onResume shows that
     * dialog once and then clears the flag.
     */
    private boolean needShowScoreDialog = false; // 标识二清返回是否需要开启dialog

    private String pendingScore; // 二清返回分数

    /**
     * Preferences file and key that persist whether a record score request still has to be
     * repeated, so restoreRecordScore can retry it after a restart.
     */
    private String qyPrefName = "qy_pref";

    private String recordNeedKey = "key_record_need"; // 标识停止投屏后是否需要二清

    /**
     * Added after a failed record score request and removed on success, on times-over and in
     * unInit; on netType 0 or 1 it repeats requestRecordScore.
     */
    private NetworkMgr.INetworkObserver recordScoreObserver = new NetworkMgr.INetworkObserver() {

        @Override
        public void update(int netType) {
            // Other network types are ignored, so the retry waits for the next change to one of
            // these two values.
            if (netType == 0 || netType == 1) {
                callRequestRecordScore(MainHelper.this);
            }
        }
    };

    /**
     * Null until onBT or registerBluetoothReceiver fetches the default adapter; pairBt,
     * connectA2dp and the pairing thread all read it.
     */
    private BluetoothAdapter bluetoothAdapter = null; // 蓝牙适配器
    private BroadcastReceiver bluetoothReceiver = null;
    /**
     * Message codes for btHandler; only msgBtDialog is handled, and pairBt sends the literal 2 for
     * it.
     */
    final private int msgBtPair = 1;
    final private int msgBtDialog = 2;

    private View topView;

    /**
     * Filled by onMrParams; openPlugin2000 treats width greater than height as landscape.
     */
    private int mirrorWidth; // 当前屏幕宽度

    private int mirrorHeight; // 当前屏幕高度
    /**
     * Assigned through setPresenter 500 ms after init; startPresenter, onActivityResult and unInit
     * call into it.
     */
    private IRecordPresenter presenter;
    /**
     * Starts at 5 and drops by one on each signIn4Mobile call; a failed sign-in that sees 0 or
     * less removes the observer that triggered it.
     */
    private int retryCount = 5; // 签到失败后重试次数

    /**
     * Both receivers are registered in init for the same transfer action and permission, and
     * unregistered in unInit.
     */
    private UsbMessageReceiver usbMessageReceiver;
    private MessageReceiver messageReceiver;

    /**
     * Registered on LocalBroadcastManager in init for the five actions below, so only broadcasts
     * sent inside this app through that manager reach it.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            LogUtils.d(TAG, "mReceiver action: " + intentAction);
            if (ACTION_SHOW_NOTICE.equals(intentAction)) {
                LogUtils.d(TAG, "onReceive Show Notice request:" + mainInBackground);
                // Setting the time flag first lets showNoticeLazy show the notice if its data is
                // already loaded; if not, NoticeCallback triggers the display once the data
                // arrives.
                setNoticeTimeReady(MainHelper.this, true);
                showNoticeLazy();
            } else if ("com.quarero.carnet.ACTION_DR_WIFI_CHANGED".equals(intentAction)) {
                // A Wi-Fi change resyncs the plugin list from the server.
                PluginManage.getAndSyncPluginByServer(context);
            } else if ("com.quarero.carnet.ACTION_LOGIN_SUCCESS".equals(intentAction)) {
                // After a login the stored plugin version is cleared before the server sync, and
                // the read-flag cache is cleaned.
                PluginManage.clearPluginVersion();
                PluginManage.getAndSyncPluginByServer(context);
                ReadFlagCache.getInstance().clean(context);
            } else if ("com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST".equals(intentAction)) {
                // A connected event starts the record score flow, which itself skips once the
                // record times are over.
                requestRecordScore();
            } else if ("com.quarero.carnet.ACTION_DR_CONNECT_HELP".equals(intentAction)) { // 帮助
                openConnectHelp();
            }
        }
    };

    public MainHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Added in laterInit and removed only in unInit; on netType 0 or 1 it resyncs plugins if the
     * last sync did not succeed, and uploads the screen profile each time.
     */
    private NetworkMgr.INetworkObserver pluginSyncObserver = new NetworkMgr.INetworkObserver() {

        @Override
        public void update(int netType) {
            if (netType == 0 || netType == 1) {
                if (!PluginManage.isSyncPluginSucc) {
                    PluginManage.getAndSyncPluginByServer(activity);
                }
                ScreenProfileUtil.uploadProfile(activity);
            }
        }
    };

    /**
     * Repeats signIn4Mobile on every network change, passing itself so the callback can remove it
     * after a success or once the retries run out.
     */
    private NetworkMgr.INetworkObserver signInObserver = new NetworkMgr.INetworkObserver() { // 网络变化后再次获取signIn4Mobile

        @Override
        public void update(int netType) {
            // Inside the anonymous class, this is the observer, not MainHelper, which is what
            // signIn4Mobile needs to remove.
            signIn4Mobile(this);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds MainHelper;
     * BluetoothReceiver and the pairing thread post to it.
     */
    private Handler btHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == msgBtDialog) {
                Intent mDialogintent = new Intent(activity, EmptyActivityForBtDialog.class);
                // arg1 0 marks a failed bonding, as pairBt sends it; any other value shows the
                // normal pairing message.
                if (msg.arg1 == 0) {
                    mDialogintent.putExtra("msg", activity.getString(R.string.bt_dialog_fail_msg));
                } else {
                    mDialogintent.putExtra("msg", activity.getString(R.string.bt_dialog_msg));
                }
                activity.startActivity(mDialogintent);
            }

        }

        ;

    };

    /**
     * Runs after auth and the overlay check. It activates plugin 2000, clears QyManager.isQyClose,
     * broadcasts a plugin refresh and resyncs. If VtBaseActivity has not launched yet, it opens
     * the plugin in landscape when the start intent carries isLandscape "1" or the mirror is wider
     * than tall, for example onMrParams(1920, 1080); otherwise it opens it in portrait.
     */
    private void openPlugin2000(boolean isAuth) {
        if (!isAuth) {
            return;
        }
        PluginManage.activePluginByCode(activity, "2000"); // 激活2000
        QyManager.isQyClose = false;
        // 发送广播，通知刷新插件
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST"));
        PluginManage.getAndSyncPluginByServer(activity);
        // Both branches below open the same URI and differ only in the orientation flag they set
        // first; a false result from Small shows a toast.
        if (!VtBaseActivity.isLaunched) {
            // 判断横竖屏
            Intent startIntent = activity.getIntent();
            if ((startIntent != null && "1".equals(startIntent.getStringExtra("isLandscape")))
                    || mirrorWidth > mirrorHeight) {
                LogUtils.e(TAG, "onCreate isLandscape : ");
                VtBaseActivity.isOrientationLand = true;
                boolean result = Small.openUri("device.2000?code=2000", activity);
                if (!result) {
                    ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                }
            } else {
                LogUtils.e(TAG, "onCreate portrait : ");
                VtBaseActivity.isOrientationLand = false;
                boolean result = Small.openUri("device.2000?code=2000", activity);
                if (!result) {
                    ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                }
            }
        } else {
            // When already launched it only updates the flag and broadcasts it, for example width
            // 1080 and height 1920 sends isLandscape false.
            VtBaseActivity.isOrientationLand = mirrorWidth > mirrorHeight; // 是否是横屏
            Intent intent = new Intent("action_local_orientation_change");
            intent.putExtra("isLandscape", VtBaseActivity.isOrientationLand);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Returns the presenter it stores, so init can build and set it in one call.
     */
    public static IRecordPresenter setPresenter(MainHelper helper, IRecordPresenter presenter) {
        helper.presenter = presenter;
        return presenter;
    }

    /**
     * 查询设备异常消息
     */
    public static void runCheckDeviceException(MainHelper helper) {
        // Static entry point that lets the init worker thread call the private check.
        helper.checkDeviceException();
    }

    /**
     * Runs only when PluginManage.has4gAbility() is true and a user is logged in; a positive count
     * marks MSG_ABNORMAL as new and asks the push message list to refresh.
     */
    private void checkDeviceException() {
        if (PluginManage.has4gAbility() && UserManage.getInstance().isLogin()) {
            UserTokenRequest req = new UserTokenRequest();
            req.userToken = UserManage.getInstance().getUser().userToken;
            ApiManager.getInstance().isDeviceException(req,
                    new ApiCallback<IsDeviceExceptionResponse>() {

                        @Override
                        public void onSuccess(IsDeviceExceptionResponse rs, boolean fromCache) {
                            // A count of zero changes nothing; no failure handler is overridden
                            // here.
                            if (rs.count > 0) {
                                PushMsgKit.hasNewMsg("MSG_ABNORMAL");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                        new Intent("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
                            }
                        }

                    });
        }

    }

    /**
     * Builds tags that describe the device, plugins and user, and hands the request to
     * NoticeCallback. For example, a VIP user at level 2 adds u:<name>, vip and vip2 after the
     * spec and plugin tags.
     */
    private void checkNotice() {
        Context appContext = activity;
        // Returns before any request when NoticeActivity.isTodayNotShown is true.
        if (NoticeActivity.isTodayNotShown(appContext)) {
            return;
        }
        NoticeRequest req = new NoticeRequest();
        List<MappingInfo> mapingList = PluginUtils.getPlugin(false);
        req.addTag("spec:" + SpecKit.getSpec());

        // Plugins with a null manufacturer add no tags; for the others, solution and chip tags are
        // added even when null and then read as "sp:null" or "ic:null".
        for (MappingInfo mi : mapingList) {
            if (mi.manufacturer != null) {
                req.addTag("m:" + mi.manufacturer);
                req.addTag("sp:" + mi.solution);
                req.addTag("ic:" + mi.icChip);
            }
        }

        User user = UserManage.getInstance().getUser();

        // Without a user only the spec and plugin tags are sent; the vip tags also need VIP info.
        if (user != null) {
            req.addTag("u:" + user.userName);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            if (vipInfo != null) {
                req.addTag("vip");
                req.addTag("vip" + vipInfo.level);
            }
        }

        LogUtils.d(TAG, "checkNotice started:" + req);
        ApiManager.getInstance().checkNotice(req, new NoticeCallback(this));
    }

    /**
     * 如标识需要二清，重新查询录制二清
     */
    private void restoreRecordScore() {
        // Called from the init worker thread; repeats a record score request that failed in an
        // earlier run, using the flag that getRecordScore's callbacks store.
        SharedPreferences sp = activity.getSharedPreferences(qyPrefName, Context.MODE_PRIVATE);
        boolean isNeedRecord = sp.getBoolean(recordNeedKey, false);
        if (isNeedRecord) {
            requestRecordScore();
        }
    }

    /**
     * 查询投屏二清
     */
    private void requestMirrorScore() {
        // Skipped once QyManager reports the mirror times as over; a logged-in user's name serves
        // as the account, and otherwise an account is fetched first through QyApiManager.
        if (!QyManager.isMirrorTimesOver(activity)) {
            if (UserManage.getInstance().isLogin()) {
                getMirrorScore(UserManage.getInstance().getUserName());
            } else {
                requestMirrorAcct();
            }
        }
    }

    /**
     * 查询录制二清
     */
    private void requestRecordScore() {
        // Same shape as requestMirrorScore, but with the record counters and the record account
        // path.
        if (!QyManager.isRecordTimesOver(activity)) {
            if (UserManage.getInstance().isLogin()) {
                getRecordScore(UserManage.getInstance().getUserName());
            } else {
                requestRecordAcct();
            }
        }
    }

    /**
     * Opens an RFCOMM socket for the service UUID below and blocks in connect; an IOException is
     * only logged, and the socket is not stored.
     */
    private void connectBtSocket(BluetoothDevice btDevice) {

        LogUtils.e(TAG, " start btSocket.connect()---");

        final UUID uuid = UUID.fromString("0000110A-0000-1000-8000-00805F9B34FB");
        try {
            BluetoothSocket btSocket = btDevice.createRfcommSocketToServiceRecord(uuid);
            btSocket.connect();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, " IOException : " + e.getMessage());
        }
    }

    /**
     * Binds the A2DP profile proxy and, once it is connected, invokes BluetoothA2dp's declared
     * connect(BluetoothDevice) method by reflection after setAccessible. Needs bluetoothAdapter
     * already set by onBT or registerBluetoothReceiver.
     */
    private void connectA2dp(final BluetoothDevice btDevice) {

        LogUtils.e(TAG, " start btSocket.connect()---");
        bluetoothAdapter.getProfileProxy(activity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LogUtils.e(TAG, " onServiceConnected---");
                BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                Method connect = null;
                try {
                    // A missing method is logged here and leaves connect null for the invoke step
                    // below.
                    connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, " NoSuchMethodException---" + e.getMessage());
                }
                try {

                    connect.setAccessible(true);
                    connect.invoke(a2dp, btDevice);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, " IllegalAccessException---" + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, " InvocationTargetException---" + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);

    }

    /**
     * An empty or null url is ignored; otherwise the download is queued with Retrofit, and
     * DownloadCallback writes the body to localPath on a worker thread.
     */
    private void downloadFile(final String localPath, String imgUrl) {

        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        ApiManager.getInstance().downloadFile(imgUrl).enqueue(new DownloadCallback(this, localPath));
    }

    /**
     * Returns a local file path for imgUrl, or null. It blocks the calling thread and runs from
     * NoticePictureThread. The data is written to a _tmp file that is renamed only after a full
     * copy, so a partial download is never taken as a cached picture.
     */
    private String fetchPicture(String imgUrl, String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        File outFile = null;
        File tmpFile = null;
        try {
            // The name is the folder plus the MD5 of the URL bytes, so path must end with a
            // separator; for example the cache folder plus "/" gives <cacheDir>/<md5>.
            String outPath = path + Md5Util.getMd5(imgUrl.getBytes());
            outFile = new File(outPath);
            // A non-empty file from an earlier fetch is reused without any network access.
            if (outFile.exists() && outFile.length() > 0) {

                LogUtils.d(TAG, "Use Cache:" + imgUrl);
                return outPath;
            }
            tmpFile = new File(outPath + "_tmp");
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout of 6000 ms; only the connect step is limited here.
            conn.setConnectTimeout(6000);
            conn.setRequestProperty("User-Agent", "Examplestar Notice Grabber");
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            LogUtils.d(TAG, "fetchPic HTTP Response:" + responseCode);
            // Only HTTP 200 is accepted; any other code falls through to the cleanup below and
            // returns null.
            if (responseCode == 200) {
                is = conn.getInputStream();
                os = new FileOutputStream(tmpFile);

                // copyStream closes both streams itself, so the close calls in finally act on
                // streams that are already closed.
                copyStream(is, os);

                // renameTo reports failure by returning false, which leads to the cleanup below.
                if (tmpFile.renameTo(outFile)) {
                    return outPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when no path was returned, that is after an error, a non-200 code or a
        // failed rename; both files are removed so the next call starts fresh.
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        if (outFile != null && outFile.exists()) {
            outFile.delete();
        }

        return null;
    }

    /**
     * Fetches an account before asking for the mirror score; on failure getMirrorScore still runs,
     * with a null account.
     */
    private void requestMirrorAcct() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {

            @Override
            public void onSuccess(String result) {
                acceptMirrorAcct(MainHelper.this, result);
            }

            @Override
            public void onFailed(String code, String msg) {
                acceptMirrorAcct(MainHelper.this, null);
            }
        });
    }

    /**
     * Record counterpart of requestMirrorAcct; a failure also proceeds, with a null account.
     */
    private void requestRecordAcct() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {

            @Override
            public void onSuccess(String result) {
                requestRecordScoreAcct(MainHelper.this, result);
            }

            @Override
            public void onFailed(String code, String msg) {
                requestRecordScoreAcct(MainHelper.this, null);
            }
        });
    }

    /**
     * Asks QyApiManager for the score of event "3" with the device IMEI. On success the mirror
     * count goes up, and onTimesOver marks the times as over so requestMirrorScore stops asking.
     * Failures are ignored, unlike in the record flow, which retries.
     */
    private void getMirrorScore(String acct) {
        Activity activity = this.activity;
        String imei = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, imei, acct, "3",
                new QyApiManager.EventScoreListener() {

                    @Override
                    public void onSuccess(String score, String url) {
                        // While paused only the score is kept; onResume later shows the dialog
                        // with a null url.
                        if (isMainInBackground(MainHelper.this)) {
                            // 后台了就开启dialog，待界面恢复正常时再显示
                            setPendingDialog(MainHelper.this, true);
                            setPendingScore(MainHelper.this, score);
                        } else {
                            callShowScoreDialog(MainHelper.this, score, QyApiManager.rebuildUrl(url));
                        }
                        // The count is raised whether the dialog is shown now or deferred.
                        QyManager.addMirrorTimes(MainHelper.this.activity);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                    }

                    @Override
                    public void onTimesOver() {
                        QyManager.setMirrorTimesToOver(MainHelper.this.activity);
                    }
                });
    }

    /**
     * Asks for the score of event "1". Success and times-over clear the retry flag and remove
     * recordScoreObserver; a failure sets the flag and adds the observer, so the request repeats
     * on the next network change to type 0 or 1 and, through restoreRecordScore, on the next init.
     */
    private void getRecordScore(String acct) {
        Activity activity = this.activity;
        String imei = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, imei, acct, "1",
                new QyApiManager.EventScoreListener() {

                    @Override
                    public void onSuccess(String score, String url) {
                        // The record score dialog is always shown at once; unlike the mirror score
                        // there is no check for being in the background.
                        startRecordScoreAccess(MainHelper.this, score, QyApiManager.rebuildUrl(url));
                        QyManager.addRecordTimes(MainHelper.this.activity);
                        NetworkMgr.getInstance().deleteObserver(recordScoreObserver);
                        MainHelper.this.activity.getSharedPreferences(qyPrefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, false).apply();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // The flag is persisted so that a restart still retries even if no network
                        // change comes first.
                        NetworkMgr.getInstance().addObserver(recordScoreObserver);
                        MainHelper.this.activity.getSharedPreferences(qyPrefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, true).apply();
                    }

                    @Override
                    public void onTimesOver() {
                        QyManager.setRecordTimesToOver(MainHelper.this.activity);
                        NetworkMgr.getInstance().deleteObserver(recordScoreObserver);
                        MainHelper.this.activity.getSharedPreferences(qyPrefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, false).apply();
                    }
                });
    }

    /**
     * Parses the JSON carried by a CAR_SIGN message into a request; a parse exception or a null
     * result stops here. The response is only logged.
     */
    private void signIn4Vehicle(String signInfo) {
        Gson gson = new Gson();
        SignIn4VehicleRequest signInRequest = null;
        try {
            signInRequest = gson.fromJson(signInfo, SignIn4VehicleRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signInRequest == null) {
            return;
        }
        String parternercode = signInRequest.solutionProvider;
        // Saved as the partner code that getVtAdInfo reads later, so an ad request made after a
        // vehicle sign-in uses this provider.
        StatisticsSPUtils.putValue(activity, "solutionProvider", parternercode);

        VtApiManager.getInstance().signIn4Vehicle(signInRequest,
                new ApiCallback<SignIn4VehicleResponse>() {
                    @Override
                    public void onSuccess(SignIn4VehicleResponse rs, boolean fromCache) {
                        LogUtils.d(TAG, "getSign4Vehicle: onSuccess");
                    }
                }
        );
    }

    /**
     * Requests the ad for the stored location and partner code. On data it downloads the media and
     * stores the new JSON under vtAdInfo; with no data it stores the literal "nothing", which
     * MessageReceiver treats as having no ad.
     */
    private void getVtAdInfo() {

        GetVtAdInfoRequest request = new GetVtAdInfoRequest();
        request.y = StatisticsSPUtils.getValue(activity, "lon");
        request.x = StatisticsSPUtils.getValue(activity, "lat");
        request.partnerCode = StatisticsSPUtils.getValue(activity, "solutionProvider");
        LogUtils.e(TAG, "getVtAdInfo --------request.x = " + request.x + "  y = " + request.y
                + " code = " + request.partnerCode);
        // The stored lat goes to x and lon to y; if either is empty, both are replaced by fixed
        // defaults.
        if (TextUtils.isEmpty(request.x) || TextUtils.isEmpty(request.y)) {
            request.x = "30.5291450367";
            request.y = "104.0405273438";
        }
        // An empty partner code, meaning no vehicle sign-in has been saved, is replaced by a fixed
        // code.
        if (TextUtils.isEmpty(request.partnerCode)) {
            request.partnerCode = "D007";
        }
        ApiManager.getInstance().getVtAdInfo(request, new ApiCallback<GetVtAdInfoResponse>() {
            @Override
            public void onSuccess(GetVtAdInfoResponse rs, boolean fromCache) {
                LogUtils.e(TAG, "onSuccess --------rs.data = " + rs.data);
                if (rs.data != null) {
                    Gson gson = new Gson();
                    String infoStr = gson.toJson(rs.data);
                    LogUtils.e(TAG, "infoStr = " + infoStr);
                    String preJsonStr = SPUtils.getInstance().getString("vtAdInfo");
                    VtAdInfo preVtAdInfo = null;
                    Gson gsonPre = new GsonBuilder().create();
                    try {
                        preVtAdInfo = gsonPre.fromJson(preJsonStr, VtAdInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The media file always goes to files/vtAdFile/vtAd plus the URL's suffix, so
                    // a new ad overwrites the old file when the suffix is the same.
                    String absolutePath = activity.getApplicationContext().getFilesDir().getAbsolutePath();
                    String host = absolutePath + File.separator + "vtAdFile" + File.separator;
                    String urlStr = rs.data.mediaSource;
                    // The suffix keeps the dot: a URL ending in banner.png gives .png and the
                    // local name vtAd.png.
                    String suffix = urlStr.substring(urlStr.lastIndexOf("."));
                    String localImagePath = host + "vtAd" + suffix;

                    // Downloads when no ad JSON was stored, when the stored ad has another
                    // mediaSource, or when the local file is missing; stored JSON that fails to
                    // parse leaves preVtAdInfo null and skips the URL comparison.
                    if (TextUtils.isEmpty(preJsonStr) || (preVtAdInfo != null && !preVtAdInfo.mediaSource.equals(rs.data.mediaSource))
                            || !new File(localImagePath).exists()) {

                        callDownloadFile(MainHelper.this, localImagePath, rs.data.mediaSource);
                    }
                    // Stored right after the download is queued, so the JSON can name a file that
                    // is still being written.
                    SPUtils.getInstance().put("vtAdInfo", infoStr);
                } else {
                    SPUtils.getInstance().put("vtAdInfo", "nothing");
                }
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                LogUtils.e(TAG, "onFailed rs = " + rs.returnErrMsg);
            }
        });
    }

    /**
     * Runs on the init worker thread. It starts the presenter, fetches the ad info and starts the
     * transfer Server; any Throwable, including one from doStart, skips the remaining steps and
     * shows a toast.
     */
    private void startPresenter() {
        try {
            presenter.doStart();

            getVtAdInfo();
            LogUtils.d(TAG, "onCreate mPresenter.doStart(): ");
            Server.getInstance().startServer(activity);
        } catch (Throwable th) {
            th.printStackTrace();
            LogUtils.d(TAG, "RecordPresenter() ERROR:" + th.getMessage());
            ToastUtils.showShortSafe("初始化投屏服务失败");
        }
    }

    /**
     * Invokes BluetoothDevice's public createRfcommSocket(int) method by reflection with 1,
     * returning null on any of the reflection errors caught below.
     */
    private BluetoothSocket createRfcommSocket(BluetoothDevice mBluetoothDevice) {
        try {
            Method m = mBluetoothDevice.getClass()
                    .getMethod("createRfcommSocket", new Class[]{int.class});
            return (BluetoothSocket) m.invoke(mBluetoothDevice, 1);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initHooks() {
    }

    /**
     * Opens the bundled connect_help.htm through Small's h5/main route; the file URL is
     * URL-encoded so it stays a single query value.
     */
    private void openConnectHelp() {
        String url = "file:///android_asset/connect_help.htm";
        try {
            Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), activity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
                + activity.getPackageName()));

        // -1 starts the screen without a result; any other code brings the answer back to
        // onActivityResult with that code.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Turns Bluetooth on if needed and returns when a bonded device matches either the address or
     * the name. Otherwise a thread waits for the adapter and then starts bonding through
     * BluetoothUtils.
     */
    private void pairBt(final BluetoothDevice btDevice, String btName, String btAddress) {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        // enable() works asynchronously, so the bonded list read right after it may still be
        // empty; in that case the code goes on to pair.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (device.getAddress().equals(btAddress) || device.getName().equals(btName)) {
                LogUtils.e(TAG, "--device is paired");
                return;
            }
        }
        // Waiting runs on its own thread because the loop below sleeps until the adapter is on.
        new Thread() {
            @Override
            public void run() {
                // 等待蓝牙开启
                while (getBluetoothAdapter(MainHelper.this).getState() != BluetoothAdapter.STATE_ON) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.e(TAG, "--BluetoothAdapter.STATE_ON ");
                LogUtils.e(TAG, "--pairBt : ");
                try {
                    BluetoothUtils.createBond(btDevice.getClass(), btDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bonding exception posts msgBtDialog with arg1 0, so btHandler shows the
                    // failure text.
                    if (getBtHandler(MainHelper.this) != null) {
                        Message message = getBtHandler(MainHelper.this).obtainMessage();
                        message.arg1 = 0;
                        message.what = 2;
                        getBtHandler(MainHelper.this).sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * Listens for pairing requests; BluetoothReceiver gets the target name, address and pin
     * together with btHandler for its dialog messages.
     */
    private void registerBluetoothReceiver(String name, String address, String pin) {
        bluetoothReceiver = new BluetoothReceiver(name, address, pin, btHandler);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        activity.registerReceiver(bluetoothReceiver, filter);
    }

    private void releaseHooks() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        boolean result = Settings.canDrawOverlays(activity);
        if (!result) {
            try {
                Object object = Class.forName("android.provider.Settings").getDeclaredMethod(
                        "isCallingPackageAllowedToDrawOverlays", Context.class, int.class,
                        String.class, boolean.class).invoke(null, context, android.os.Process.myUid(),
                        context.getPackageName(), false);
                result = Boolean.parseBoolean(object.toString());
                LogUtils.d(TAG, "isCallingPackageAllowedToDrawOverlays:" + object.toString());
            } catch (Exception e) {
                LogUtils.d(TAG, "isCallingPackageAllowedToDrawOverlays: Error:" + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public Activity getContext() {
        return activity;
    }

    @Override
    public ImageView inflateImageView() {
        // Searches topView, so inflateTopView must have run first.
        return (ImageView) topView.findViewById(R.id.iv_screen_top);
    }

    @Override
    public View inflateTopView() {
        // Keeps the inflated view so inflateImageView can find the image inside it.
        topView = View.inflate(activity, R.layout.layout_screen_top, null);
        return topView;
    }

    @Override
    public void onBT(final String btName, final String pin) {
        LogUtils.e(TAG, "onBT s:" + btName + "  pin:" + pin);
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "onBT Can't enable BT:" + e.getMessage());
            e.printStackTrace();
        }
        Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        btIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(btIntent);
    }

    @Override
    public void onIpFail() {

    }

    @Override
    public void onIpOk(String ip) {

    }

    @Override
    public void onMrAuthBegin() {
        LogUtils.e(TAG, "onMrAuthBegin  isMainInBackground " + mainInBackground + " isAuthSuccess " + isAuthSuccess);
        // When auth starts while paused and no earlier auth passed, MainActivity is started with
        // CLEAR_TOP, which brings it back to the front.
        if (mainInBackground && !isAuthSuccess) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onMrAuthResult(boolean pass) {
        LogUtils.e(TAG, "onMrAuthResult : " + pass + " VtBaseActivity.isLaunched : " + VtBaseActivity.isLaunched);
        isAuthSuccess = pass;
        requestAlertWindowPermission();
    }

    @Override
    public void onMrConnected() {

    }

    @Override
    public void onMrDisconnected() {

    }

    /**
     * Stored for openPlugin2000, which compares width and height to choose the orientation.
     */
    @Override
    public void onMrParams(int w, int h) {
        LogUtils.e(TAG, "onMrParams w: " + w + " h: " + h);
        mirrorWidth = w;
        mirrorHeight = h;
    }

    @Override
    public void onMrStart() {
        LogUtils.d(TAG, "onMrStart() Begin");
        ToastUtils.showShortSafe("投屏已开始");
        SPStaticUtils.put("isTrueUser", true);
        startKeepRunning();
        SPUtils.getInstance("sp_connected_mirror").put("mirror_connected_key", true);
        try {
            int successTimes = SPUtils.getInstance("sp_vt_mirror").getInt("mrSuccessCount");
            // A read of -1 counts as 0, so the first start stores 1; a stored 4 becomes 5.
            successTimes = successTimes == -1 ? 0 : successTimes;
            SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", ++successTimes);
            Gson gson = new GsonBuilder().create();
            String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
            LogUtils.d(TAG, "onMrConnected vtAdJsonStr:" + vtAdJsonStr);
            VtAdInfo vtInfo = gson.fromJson(vtAdJsonStr, VtAdInfo.class);
            // No upload without a parsed ad; a parse error is caught by the catch below and also
            // skips the upload.
            if (vtInfo != null) {
                uploadVtAdTimes(successTimes, vtInfo.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "onMrStart() End");
    }

    @Override
    public void onMrStop() {
        LogUtils.d(TAG, "onMrStop Begin");
        ToastUtils.showShortSafe("投屏已结束");
        stopKeepRunning();
        VtBaseActivity.isOrientationLand = false;
        requestMirrorScore();

        LogUtils.d(TAG, "onMrStop End");
    }

    /**
     * Marks the host as in the background, so mirror score dialogs are deferred from now on.
     */
    public void onPause() {
        mainInBackground = true;
    }

    public void onResume() {
        mainInBackground = false;
        // A score that arrived while paused is shown once here, without its url.
        if (needShowScoreDialog) {
            showMirrorScoreDialog(pendingScore, null);
            needShowScoreDialog = false;
        }
        // Retries the notice; showNoticeLazy itself returns while WatchDog reports the app in the
        // background.
        showNoticeLazy();
    }

    /**
     * Receivers are registered right away. The presenter is created 500 ms later on the handler,
     * and the device-exception check, the event rules, the record-score restore and startPresenter
     * then run in that order on a new thread.
     */
    public void init() {
        initHooks();

        adDao = new AdDaoImp(activity);

        // Stores the main plugin code under main_code in sp_main_code.
        SharedPreferences codeSp = activity.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE);
        codeSp.edit().putString("main_code", PluginUtils.getMainPluginCode()).apply();

        usbMessageReceiver = new UsbMessageReceiver();
        // With a permission argument, only senders holding TRANSFER_MESSAGE can reach this
        // receiver or the next one.
        activity.registerReceiver(usbMessageReceiver, new IntentFilter("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION"),
                "com.quarero.carnet.m.main.permission.TRANSFER_MESSAGE", null);

        messageReceiver = new MessageReceiver();
        activity.registerReceiver(messageReceiver, new IntentFilter("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION"),
                "com.quarero.carnet.m.main.permission.TRANSFER_MESSAGE", null);

        IntentFilter mReceiveFilter = new IntentFilter();
        mReceiveFilter.addAction(ACTION_SHOW_NOTICE);
        mReceiveFilter.addAction("com.quarero.carnet.ACTION_DR_WIFI_CHANGED");
        mReceiveFilter.addAction("com.quarero.carnet.ACTION_LOGIN_SUCCESS");
        mReceiveFilter.addAction("com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST");
        mReceiveFilter.addAction("com.quarero.carnet.ACTION_DR_CONNECT_HELP");
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, mReceiveFilter);
        // The no-argument Handler needs a looper on the calling thread, so init has to run on a
        // looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPresenter(MainHelper.this, new RecordPresenter(MainHelper.this));
                new Thread() {

                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        runCheckDeviceException(MainHelper.this);
                        QyApiManager.getEventRules(activity, null);
                        // The record restore runs before startPresenter, so a pending record score
                        // is requested before the presenter and the transfer Server start.
                        callRestoreRecord(MainHelper.this);
                        callStartPresenter(MainHelper.this);
                        LogUtils.d(TAG, "Init Thread Time:" + (System.currentTimeMillis() - startTime));
                    }

                }.start();
            }
        }, 500);

    }

    /**
     * A checkNotice failure is caught, so both observers are still added.
     */
    public void laterInit() {
        try {
            checkNotice();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkMgr.getInstance().addObserver(pluginSyncObserver);
        NetworkMgr.getInstance().addObserver(signInObserver);
    }

    /**
     * Request codes other than these two are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECORD:
                try {
                    presenter.doActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Whatever the user chose on the overlay screen, openPlugin2000 is attempted with the
            // stored auth result.
            case REQUEST_CODE_OVERLAY_PERMISSION:
                openPlugin2000(isAuthSuccess);
                break;
        }
    }

    /**
     * Reverses init and laterInit: it unregisters receivers and observers, stops the presenter and
     * the keep-running service, releases the DBCarNetHelper instance and closes the transfer
     * Server.
     */
    public void unInit() {
        releaseHooks();

        // These are null when init never ran, and are then skipped.
        if (usbMessageReceiver != null) {
            activity.unregisterReceiver(usbMessageReceiver);
        }
        if (messageReceiver != null) {
            activity.unregisterReceiver(messageReceiver);
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
        NetworkMgr.getInstance().deleteObserver(recordScoreObserver);
        NetworkMgr.getInstance().deleteObserver(pluginSyncObserver);
        NetworkMgr.getInstance().deleteObserver(signInObserver);

        try {
            if (presenter != null) {
                presenter.doStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d(TAG, "RecordPresenter::doStop() ERROR:" + e.getMessage());
        }

        stopKeepRunning();

        XOpenHelperManager.releaseHelper(DBCarNetHelper.class);

        Server.getInstance().close();

    }

    /**
     * Copies body in 1 KB chunks to the file, creating missing parent folders first and
     * overwriting an existing file. A null body writes nothing, and an IOException is only logged.
     * Called from PictureWriteThread.
     */
    public void writeResponseBodyToDisk(String apkPath, ResponseBody body) {
        if (body == null) {
            return;
        }
        File apkFile = null;
        try {
            InputStream is = body.byteStream();
            apkFile = new File(apkPath);
            LogUtils.e(TAG, "writeResponseBodyToDisk---" + apkPath);
            // getParent() is null for a path without a folder, so apkPath must include a
            // directory.
            File apkParent = new File(apkFile.getParent());
            if (!apkParent.exists()) {
                apkParent.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(apkFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = (bis.read(buf))) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestAlertPermission() {
    }

    /**
     * Called by NoticeCallback once a list with a cached picture is saved; it returns the value it
     * was given.
     */
    public static boolean setNoticeDataReady(MainHelper m, boolean ready) {
        m.isNoticeDataReady = ready;
        return ready;
    }

    /**
     * Returns the value given, so the caller can set and read it in one step.
     */
    public static boolean setNoticeTimeReady(MainHelper m, boolean ready) {
        m.isNoticeTimeReady = ready;
        return ready;
    }

    /**
     * Lets the score callbacks check for the background state from inside anonymous classes.
     */
    public static boolean isMainInBackground(MainHelper tima) {
        return tima.mainInBackground;
    }

    /**
     * Entry point for requestMirrorAcct's callbacks; acct may be null after a failed account
     * fetch.
     */
    public static void acceptMirrorAcct(MainHelper tima, String acct) {
        tima.getMirrorScore(acct);
    }

    /**
     * Blocking download used by NoticePictureThread; it returns the cached path or null.
     */
    public static String fetchPictureCached(MainHelper tima, String imgUrl, String path) {
        return tima.fetchPicture(imgUrl, path);
    }

    /**
     * QY
     */
    public static String setPendingScore(MainHelper tima, String score) {
        // Read by onResume when needShowScoreDialog is set.
        tima.pendingScore = score;
        return score;
    }

    /**
     * QY
     */
    public static boolean setPendingDialog(MainHelper tima, boolean show) {
        tima.needShowScoreDialog = show;
        return show;
    }

    /**
     * QY
     */
    public static void callShowScoreDialog(MainHelper tima, String score, String url) {
        tima.showMirrorScoreDialog(score, url);
    }

    /**
     * QY
     */
    public static void requestRecordScoreAcct(MainHelper tima, String acct) {
        // Entry point for requestRecordAcct's callbacks; acct may be null.
        tima.getRecordScore(acct);
    }

    /**
     * QY
     */
    public static void startRecordScoreAccess(
            MainHelper tima, String score, String url) {
        tima.showRecordScoreDialog(score, url);
    }

    /**
     * QY
     */
    public static NetworkMgr.INetworkObserver getRecordObserver(MainHelper m) {
        return m.recordScoreObserver;
    }

    /**
     * QY
     */
    public static String getRecordKey(MainHelper m) {
        return m.recordNeedKey;
    }

    /**
     * QY
     */
    public static String getPrefsName(MainHelper m) {
        return m.qyPrefName;
    }

    /**
     * for bluetooth
     */
    public static BluetoothAdapter getBluetoothAdapter(MainHelper m) {
        return m.bluetoothAdapter;
    }

    public static Handler getBtHandler(MainHelper m) {
        return m.btHandler;

    }

    /**
     * VT
     */
    public static void callDownloadFile(MainHelper m, String localPath, String fileUrl) {
        m.downloadFile(localPath, fileUrl);
    }

    public static void callRequestRecordScore(MainHelper m) {
        m.requestRecordScore();
    }

    public static void callOpenConnectHelp(MainHelper m) {
        m.openConnectHelp();
    }

    public static void callSignInVehicle(MainHelper m, String json) {
        m.signIn4Vehicle(json);
    }

    public static void callShowNoticeLazy(MainHelper m) {
        m.showNoticeLazy();
    }

    public static void callRestoreRecord(MainHelper m) {
        m.restoreRecordScore();
    }

    public static void callStartPresenter(MainHelper m) {
        m.startPresenter();
    }

    public static Activity getActivity(MainHelper m) {
        return m.activity;
    }

    /**
     * VT
     */
    public static void callSignIn4Mobile(MainHelper m, NetworkMgr.INetworkObserver observer) {
        m.signIn4Mobile(observer);
    }

    public static int getRetryCount(MainHelper m) {
        return m.retryCount;
    }

    /**
     * Collects device, app, user, push regId and cached location into the request. Success saves
     * the device token, removes the observer and deletes the ad start page. A failure removes the
     * observer only once retryCount reaches 0; with the initial 5, that is a failure after the
     * fifth call.
     */
    private void signIn4Mobile(final NetworkMgr.INetworkObserver observer) {
        // Decremented before the request, so a failure reads the count already reduced by this
        // call.
        retryCount--;
        SignIn4MobileRequset signInMobileRequest = new SignIn4MobileRequset();

        signInMobileRequest.deviceSeriesNo = MobileInfoUtil.getDeviceSeriesNo(activity);
        signInMobileRequest.apkVersion = MobileInfoUtil.getClientVersion(activity);
        // Brand and model are joined with no separator.
        signInMobileRequest.deviceModuleType = Build.BRAND + Build.MODEL;
        signInMobileRequest.deviceOsType = "ANDROID";
        signInMobileRequest.deviceOsVersion = Build.VERSION.RELEASE;
        signInMobileRequest.packageName = activity.getPackageName();
        User user = UserManage.getInstance().getUser();
        // An empty name is sent when nobody is logged in.
        signInMobileRequest.userName = user == null ? "" : user.userName;
        signInMobileRequest.regId = SPUtils.getInstance("main_sp_name").getString(
                "mi_push_regId");
        LogUtils.d(TAG, "signIn4Mobile > mi_push_regId: " + signInMobileRequest.regId);
        // Takes only the last known location; without one, latitude and longitude stay unset.
        Location location = MobileInfoUtil.getLastKnownLocation(activity, false); // 不需要定位，检测缓存获取经纬度即可
        LogUtils.d(TAG, "location:" + location);
        if (location != null) {
            signInMobileRequest.latitude = String.valueOf(location.getLatitude());
            signInMobileRequest.longitude = String.valueOf(location.getLongitude());
        }

        ApiManager.getInstance().signIn4Mobile(signInMobileRequest,
                new ApiCallback<SignIn4MobileResponse>() {
                    @Override
                    public void onSuccess(SignIn4MobileResponse rs, boolean fromCache) {
                        // Token and cleanup happen on each success, including repeat sign-ins from
                        // later network changes.
                        DevicetokenManage.getInstance().saveDeviceToken(rs.token);
                        NetworkMgr.getInstance().deleteObserver(observer);
                        LogUtils.e(TAG, "token : " + (TextUtils.isEmpty(rs.token) ? "empty" : "***"));
                        try {
                            getAdDao(MainHelper.this).delStartPage();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Response rs) {
                        super.onFailed(rs);
                        LogUtils.e(TAG, "signIn4Mobile, retryCount:" + getRetryCount(MainHelper.this)
                                + "onFailed : " + rs.returnErrMsg);
                        // Failures before the limit keep the observer, so the next network change
                        // signs in again.
                        if (getRetryCount(MainHelper.this) <= 0) {
                            NetworkMgr.getInstance().deleteObserver(observer);
                        }
                    }
                });
    }

    /**
     * Lets the signIn4Mobile callback reach the DAO created in init.
     */
    public static AdDaoImp getAdDao(MainHelper m) {
        return m.adDao;
    }

    /**
     * Starts KeepRunningService by explicit component through ForegroundServiceHelper. It skips
     * the start when the app runs in the background on Android 8.0 (SDK 26) or later, where
     * background service starts are restricted.
     */
    private void startKeepRunning() {
        LogUtils.d(TAG, "startKeepRunning() Begin");
        if (WatchDog.isAppInRealtimeBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.d(TAG, "App running in background and sdk >= 26, do not START Keep running service(may crash)");
            return;
        }
        Intent intentService = new Intent();
        intentService.setComponent(new ComponentName(
                "com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.KeepRunningService"));
        ForegroundServiceHelper.startService(activity, intentService);
        LogUtils.d(TAG, "startKeepRunning() End");
    }

    /**
     * No background check here; the stop is sent on each onMrStop and unInit.
     */
    private void stopKeepRunning() {
        LogUtils.d(TAG, "stopKeepRunning() Begin");
        Intent intentService = new Intent();
        intentService.setComponent(new ComponentName(
                "com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.KeepRunningService"));
        ForegroundServiceHelper.stopService(activity, intentService);
        LogUtils.d(TAG, "stopKeepRunning() End");
    }

    /**
     * Reports how many mirror starts happened with the ad id; success resets mrSuccessCount to 0,
     * so the next report covers only later starts.
     */
    private void uploadVtAdTimes(long times, long id) {
        UploadVtAdCountRequest request = new UploadVtAdCountRequest();
        request.displayTimes = times;
        request.id = id;
        ApiManager.getInstance().uploadVtAdTimes(request, new ApiCallback<UploadVtAdCountResponse>() {
            @Override
            public void onSuccess(UploadVtAdCountResponse rs, boolean fromCache) {
                SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", 0);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                LogUtils.e(TAG, "uploadVtAdTimes onFailed rs = " + rs.returnErrMsg);
            }
        });
    }

    /**
     * Copies with a 524288-byte buffer, then flushes and closes both streams, so callers must not
     * use them afterwards.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[524288];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Above SDK 23 it checks the overlay permission. With it, the plugin opens at once; without
     * it, the settings screen opens with REQUEST_CODE_OVERLAY_PERMISSION and a hint toast, and
     * onActivityResult continues. At SDK 23 or below the check is skipped.
     */
    private void requestAlertWindowPermission() {
        boolean isHavePermission = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            isHavePermission = canDrawOverlays(activity);
            LogUtils.d(TAG, "requestAlertWindowPermission isHavePermission -------"
                    + isHavePermission);
            if (isHavePermission) {
                openPlugin2000(isAuthSuccess);
            } else {
                requestOverlayPermission(REQUEST_CODE_OVERLAY_PERMISSION);
                // Below SDK 26 and at SDK 26 or above the toast names the setting differently;
                // both appear while the settings screen opens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(activity, "请在\"显示悬浮窗\"选项，选择\"允许\"", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "请开启\"允许显示在其他应用上层\"", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            openPlugin2000(isAuthSuccess);
        }
    }

    /**
     * Non-cancelable dialog with the score in its message; the positive button opens url in the h5
     * page. For a deferred dialog url is null, so URLEncoder.encode throws and the catch logs it.
     */
    private void showMirrorScoreDialog(String score, final String url) {
        Dialog dialog = new TimaMsgDialog.Builder(activity)
                .setMsg(String.format(activity.getString(R.string.mirror_success_to_score), score))
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(activity.getString(R.string.click_get_score), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the record score in QyRecordScoreDialogActivity, passing score and url as extras.
     */
    private void showRecordScoreDialog(String score, final String url) {
        Intent intent = new Intent(activity, QyRecordScoreDialogActivity.class);
        intent.putExtra(QyRecordScoreDialogActivity.KEY_SCORE, score);
        intent.putExtra(QyRecordScoreDialogActivity.KEY_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Synchronized because it is called on the UI thread and from notice picture threads through
     * NoticeCallback. Shows NoticeActivity at most once, and only when both ready flags are set,
     * the app is in the foreground and NoticeKit has a notice; otherwise a later trigger such as
     * onResume, ACTION_SHOW_NOTICE or data ready tries again.
     */
    private synchronized void showNoticeLazy() {
        LogUtils.d(TAG, "showNoticeLazy, data=" + isNoticeDataReady + ",  time=" + isNoticeTimeReady + ", isNoticeShown=" + isNoticeShown);
        if (isNoticeShown) {
            LogUtils.d(TAG, "showNoticeLazy, already shown, skip");
            return;
        }

        if (isNoticeDataReady && isNoticeTimeReady) {
            // Returns without setting isNoticeShown, so the notice is shown on the next trigger
            // once the app is in front.
            if (WatchDog.isAppInRealtimeBackground()) {
                LogUtils.d(TAG, "showNoticeLazy App Running in background, dot not show NoticeActivity");
                return;
            }
            if (NoticeKit.hasNotice()) {
                isNoticeShown = true;
                Intent intent = new Intent(activity, NoticeActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Handles transfer messages whose key does not start with CAR_LOG. CAR_SIGN passes the message
     * JSON to signIn4Vehicle. CAR_AD compares the ad JSON sent from the other side with the stored
     * one and, when they differ, sends the stored JSON and then the media file through Server.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String key = extras.getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        // Keys starting with CAR_LOG, and keys other than CAR_SIGN and CAR_AD, are
                        // ignored.
                        if (!key.startsWith(KEY_ENUM.CAR_LOG.toString())) {
                            String id;
                            if (key.equals(KEY_ENUM.CAR_SIGN.toString())) {
                                LogUtils.d(TAG, KEY_ENUM.CAR_SIGN.toString());
                                id = extras.getString("message");
                                callSignInVehicle(MainHelper.this, id);
                            } else if (key.equals(KEY_ENUM.CAR_AD.toString())) {
                                id = extras.getString("message");
                                String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
                                LogUtils.e(TAG, "onReceive json = " + id);
                                VtAdInfo preVtInfo = null;
                                Gson gsonPre = new GsonBuilder().create();

                                try {
                                    preVtInfo = gsonPre.fromJson(vtAdJsonStr, VtAdInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An empty stored value sends nothing; a stored "nothing" that
                                // differs from the message is sent as JSON only, because the file
                                // step below excludes it.
                                if (!TextUtils.isEmpty(vtAdJsonStr) && !vtAdJsonStr.equals(id)) {
                                    Server.getInstance().sendMessage(KEY_ENUM.MOBILE_TO_VT_ADMSG.toString(), vtAdJsonStr);

                                    // The file step needs a parsed ad; the path matches the one
                                    // getVtAdInfo downloads to, for example
                                    // files/vtAdFile/vtAd.jpg.
                                    if (preVtInfo != null && !"nothing".equals(vtAdJsonStr)) {
                                        String urlStr = preVtInfo.mediaSource;
                                        String suffix = urlStr.substring(urlStr.lastIndexOf("."));
                                        String absolutePath = MainHelper.getActivity(MainHelper.this).getApplicationContext().getFilesDir().getAbsolutePath();
                                        String host = absolutePath + "/vtAdFile" + File.separator;
                                        LogUtils.e(TAG, "onReceive path+suffix = " + host + "vtAd" + suffix
                                                + " isExist = " + new File(host + "vtAd" + suffix).exists());
                                        // The key carries the file name after a | separator, for
                                        // example MOBILE_TO_VT_ADFILE|vtAd.jpg.
                                        Server.getInstance().sendFile(KEY_ENUM.MOBILE_TO_VT_ADFILE.toString() + "|vtAd" + suffix, host + "vtAd" + suffix);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
