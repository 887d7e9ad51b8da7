package com.quarero.carnet.m.main.app.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.NoticeCache;
import com.quarero.carnet.m.main.app.main.rename.MappingKit;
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
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4MobileResponse;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.message.adnew.bean.VtAdInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManager;
import com.quarero.carnet.m.main.app.main.screenprofile.ScreenProfileUtil;
import com.quarero.carnet.m.main.app.main.screenprofile.UsbMessageReceiver;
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
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.wequick.small.Small;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 基本的配置/连接 处理/业务配置 处理
 *
 */
public class MainHelper implements IRecordView {

    /**
     * Host activity from the constructor; every receiver registration, preference read and
     * activity start in this class goes through it, so it must be set before initialize runs.
     */
    private Activity activity;
    /**
     * Created only inside the delayed task in initialize, so it stays null for the first 500 ms
     * and whenever initialize was never called; destroy null-checks it, and onActivityResult
     * relies on its surrounding catch.
     */
    private IRecordPresenter presenter;

    /**
     * Created in initialize; the mobile sign-in success callback uses it to delete the stored
     * start page.
     */
    private AdDaoImp adDao;
    /**
     * Set by onMainBackground and cleared by onMainForeground; it decides whether a mirror score
     * dialog is shown now or deferred, and whether onMrAuthBegin brings MainActivity back to the
     * front.
     */
    private boolean isMainInBackground;
    /**
     * Both receivers below listen for the same transfer action under the same permission, so each
     * of them receives every transfer message.
     */
    private TransferReceiver transferReceiver;
    private UsbMessageReceiver usbReceiver;

    /**
     * Deferred mirror score dialog: requestMirrorScore fills these three fields while the main
     * screen is in the background, and onMainForeground shows the dialog once and clears the flag.
     */
    private boolean hasPendingDialog = false;
    private String pendingMsg;
    private String pendingUrl;

    private final int stateIdle = 1;
    private final int stateBusy = 2;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this helper.
     */
    private Handler handler;

    /**
     * 通知相关
     */
    // 是否数据准备好了
    private boolean isNoticeDataReady;
    // 是否界面显示好了
    private boolean isNoticeRequested;
    // 保证只显示一次
    private boolean isNoticeShown;

    /**
     * Preference file and key that keep a failed record score request alive across restarts: set
     * true on failure, set false on success or when the daily limit is reached, read by
     * resumePendingRecord.
     */
    private String prefName = "qy_pref";
    private String recordNeedKey = "key_record_need";

    /**
     * Budget for mobile sign-in attempts. signInMobile decrements it before each request, so
     * starting from 5 the fifth call brings it to 0, and if that attempt fails the sign-in
     * observer is removed.
     */
    private int retryCount = 5;
    /**
     * Last authorization result from onMrAuthResult; checkOverlayPermission, the overlay settings
     * return in onActivityResult, and onMrAuthBegin all read it.
     */
    private boolean isAuthSuccess;
    /**
     * Set by onMrParams and compared in openPluginMain; both default to 0, and 0 > 0 is false, so
     * portrait is chosen until real values arrive.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Filled by inflateTopView; inflateImageView looks up its child, so inflateTopView must be
     * called first.
     */
    private View topView;


    public MainHelper(Activity context) {
        // Handles message 2 by opening a transparent Bluetooth dialog activity; every other
        // message code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2: {
                        Intent intent = new Intent(activity, EmptyActivityForBtDialog.class);
                        // An arg1 of 0 selects the failure text, and any other value selects the
                        // normal Bluetooth prompt.
                        if (msg.arg1 == 0) {
                            intent.putExtra("msg", activity.getString(R.string.bt_dialog_fail_msg));
                        } else {
                            intent.putExtra("msg", activity.getString(R.string.bt_dialog_msg));
                        }
                        activity.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Assigned after the handler is created; this order is fine because the handler reads the
        // field only when a message is handled.
        activity = context;
    }

    /**
     * Must be called once, before registerObservers and destroy; it registers the receivers that
     * destroy later unregisters.
     */
    public void initialize() {
        clearSetup();

        //闪屏广告
        adDao = new AdDaoImp(activity);

        // Overwrites the stored main code on every initialize with the first mapping code, so
        // readers of "sp_main_code" always see the latest value.
        SharedPreferences sp = activity.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE);
        sp.edit().putString("main_code", MappingKit.getFirstMappingCode()).apply();

        usbReceiver = new UsbMessageReceiver();
        // The permission argument limits delivery to broadcasters that hold the transfer
        // permission.
        activity.registerReceiver(usbReceiver, new IntentFilter("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION"),
                "com.quarero.carnet.m.main.permission.TRANSFER_MESSAGE", null);
        transferReceiver = new TransferReceiver();
        activity.registerReceiver(transferReceiver, new IntentFilter("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION"),
                "com.quarero.carnet.m.main.permission.TRANSFER_MESSAGE", null);

        // 注册本地广播
        IntentFilter f = new IntentFilter();
        // These actions are delivered through LocalBroadcastManager, so only senders inside this
        // process reach localReceiver.
        f.addAction("com.quarero.carnet.m.main.app.main.ACTION_SHOW_NOTICE");
        f.addAction("com.quarero.carnet.ACTION_DR_WIFI_CHANGED");
        f.addAction("com.quarero.carnet.ACTION_LOGIN_SUCCESS");
        f.addAction("com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST");
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, f);

        // 开启延迟任务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter = new RecordPresenter(MainHelper.this);

                /**
                 * 相关方法放在后台线程去处理
                 */
                new Thread() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        // 设备相关信息
                        checkDeviceException();
                        QyApiManager.getEventRules(activity, null);
                        resumePendingRecord();
                        startPresenter();
                        // Logs how long the startup thread took, measured from startTime above.
                        Log.d("MainHelper", "Init Thread Time:" + (System.currentTimeMillis() - startTime));
                    }
                }.start();
            }
        }, 500);
    }

    /**
     * Catches Throwable, not just Exception, so a failing presenter cannot kill the startup
     * thread. If doStart throws, fetchVtAdInfo and the server start below it are skipped, because
     * they sit in the same try block.
     */
    private void startPresenter() {
        try {
            presenter.doStart();
            // get vt ad info
            fetchVtAdInfo();
            Log.d("MainHelper", "onCreate mPresenter.doStart(): ");
            // The transfer server starts after the presenter, and TransferReceiver later uses it
            // to send ad data to the vehicle.
            Server.getInstance().startServer(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("MainHelper", "RecordPresenter() ERROR:" + e.getMessage());
            ToastUtils.showShortSafe("初始化投屏服务失败");
        }
    }

    /**
     * Undoes initialize and registerObservers in turn: receivers, network observers, presenter,
     * keep-running service, database helper, then the transfer server.
     */
    public void destroy() {
        teardownSetup();

        // Null when initialize never ran; unregistering a receiver that was never registered would
        // throw.
        if (usbReceiver != null) {
            activity.unregisterReceiver(usbReceiver);
        }

        if (transferReceiver != null) {
            activity.unregisterReceiver(transferReceiver);
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);

        // recordObserver may have been added by a failed record score request; removing it here
        // stops retries after the activity is gone.
        NetworkMgr.getInstance().deleteObserver(recordObserver);

        NetworkMgr.getInstance().deleteObserver(profileObserver);

        NetworkMgr.getInstance().deleteObserver(signInObserver);

        // 停止服务
        try {
            // Stopping the presenter is wrapped in a catch for Throwable, so a failure there still
            // lets the service, database and server shutdown below run.
            if (presenter != null) {
                presenter.doStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("MainHelper", "RecordPresenter::doStop() ERROR:" + e.getMessage());
        }

        // Stops the keep-running service that onMrStart may have started, in case mirroring never
        // reported a stop.
        stopKeepRunning();

        XOpenHelperManager.releaseHelper(DBCarNetHelper.class);

        Server.getInstance().close();
    }

    public void onMainBackground() {
        isMainInBackground = true;
    }

    /**
     * Shows any mirror dialog that was deferred while in the background, then retries the notice,
     * which may have been blocked by the background check in tryShowNotice.
     */
    public void onMainForeground() {
        isMainInBackground = false;

        // 显示待显示dialog
        if (hasPendingDialog) {
            showMirrorDialog(pendingMsg, pendingUrl);
            hasPendingDialog = false;
        }

        // 尝试显示通知
        tryShowNotice();
    }

    /**
     * Routes results by request code and ignores any other code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 悬浮窗权限设置返回
            case 300:
                openPluginMain(isAuthSuccess);
                break;

            // Results for code 511 go to the presenter; the catch also covers a presenter that is
            // still null.
            case 511:
                try {
                    presenter.doActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles transfer messages from the vehicle by their "key" extra: keys starting with the
     * CAR_LOG prefix are ignored, CAR_SIGN triggers a vehicle sign-in, and CAR_AD compares the
     * vehicle's ad info with the stored one.
     */
    class TransferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String key = bundle.getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        if (!key.startsWith(KEY_ENUM.CAR_LOG.toString())) {
                            if(key.equals(KEY_ENUM.CAR_SIGN.toString())){
                                Log.d("MainHelper", KEY_ENUM.CAR_SIGN.toString());
                                String json = bundle.getString("message");
                                signInVehicle(json);
                            } else if(key.equals(KEY_ENUM.CAR_AD.toString())){
                                String json = bundle.getString("message");
                                // Holds what fetchVtAdInfo last stored: the ad info as JSON, the
                                // "nothing" marker, or empty if nothing was fetched yet.
                                String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
                                Log.e("MainHelper", "onReceive json = " + json);
                                Gson gson = new GsonBuilder().create();
                                VtAdInfo vtAdInfo = null;
                                // When parsing fails, the catch leaves vtAdInfo null, so only the
                                // JSON message is forwarded and the file send below is skipped.
                                try {
                                    vtAdInfo = gson.fromJson(vtAdJsonStr, VtAdInfo.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Data is pushed only when something is stored and it differs from
                                // what the vehicle reported; an equal string means the vehicle
                                // already has the current ad.
                                if(!TextUtils.isEmpty(vtAdJsonStr) && !vtAdJsonStr.equals(json)){
                                    // 将vt_ad_info数据通过socket发送给vt
                                    Server.getInstance().sendMessage(KEY_ENUM.MOBILE_TO_VT_ADMSG.toString(), vtAdJsonStr);
                                    if(vtAdInfo != null && !"nothing".equals(vtAdJsonStr)) {
                                        // The suffix runs from the last dot of the media URL, for
                                        // example ".../clip.mp4" gives ".mp4", which matches the
                                        // file name fetchVtAdInfo used when downloading.
                                        String suffix = vtAdInfo.mediaSource.substring(vtAdInfo.mediaSource.lastIndexOf("."));
                                        // Builds the same files-dir/vtAdFile/ folder that
                                        // fetchVtAdInfo downloads into, so the file path lines up.
                                        String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/vtAdFile" + File.separator;
                                        Log.e("MainHelper", "onReceive path+suffix = " + path + "vtAd" + suffix + " isExist = " + (new File(path + "vtAd" + suffix)).exists());
                                        // The file key carries the target file name after a pipe,
                                        // for example the MOBILE_TO_VT_ADFILE key followed by
                                        // "|vtAd.mp4".
                                        Server.getInstance().sendFile(KEY_ENUM.MOBILE_TO_VT_ADFILE.toString() + "|vtAd" + suffix, path + "vtAd" + suffix);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void clearSetup() {

    }

    private void teardownSetup() {
    }

    /**
     * 注册数据观察者
     */
    public void registerObservers() {
        // Notices are checked first, and any exception is swallowed so the observers below are
        // still added.
        try {
            checkNotices();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 网络可用时加载插件并上传屏幕配置
        NetworkMgr.getInstance().addObserver(profileObserver);
        // 签到
        NetworkMgr.getInstance().addObserver(signInObserver);
    }

    /**
     * Dispatches in-process broadcasts: a notice request marks the notice as requested and tries
     * to show it, a DR Wi-Fi change reloads plugins, a successful login resets and reloads plugins
     * and clears the read-flag cache, and a DR connection starts the record score flow.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MainHelper", "mReceiver action: " + action);

            if ("com.quarero.carnet.m.main.app.main.ACTION_SHOW_NOTICE".equals(action)) {
                Log.d("MainHelper", "onReceive Show Notice request:" + isMainInBackground);
                // The flag stays set, so if the notice data is not ready yet, showNoticesIfReady
                // shows the notice later from the download thread.
                isNoticeRequested = true;
                // 实际显示通知
                tryShowNotice();
            } else if ("com.quarero.carnet.ACTION_DR_WIFI_CHANGED".equals(action)) {
                PluginManager.loadPlugins(context);
            } else if ("com.quarero.carnet.ACTION_LOGIN_SUCCESS".equals(action)) {
                PluginManager.resetPluginState();
                PluginManager.loadPlugins(context);
                ReadFlagCache.getInstance().clean(context);
            } else if ("com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST".equals(action)) {
                tryRecordScore();
            } else if ("com.quarero.carnet.ACTION_DR_CONNECT_HELP".equals(action)) {
                openConnectHelp();
            }
        }
    };

    /**
     * For network states 0 and 1 it loads plugins if they are not loaded yet and uploads the
     * screen profile on every such change; other states are ignored, and it stays registered until
     * destroy.
     */
    private NetworkMgr.INetworkObserver profileObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int state) {
            switch (state) {
                case 0:
                case 1:
                    if (!PluginManager.isPluginLoaded) {
                        PluginManager.loadPlugins(activity);
                    }
                    ScreenProfileUtil.uploadProfile(activity);
                    break;
            }
        }
    };

    /**
     * Reacts to every network state, not just connected ones, and passes itself so the sign-in
     * callbacks can remove it.
     */
    private NetworkMgr.INetworkObserver signInObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int state) {
            signInMobile(this);
        }
    };

    private void signInMobile(final NetworkMgr.INetworkObserver observer) {
        // 重试次数
        retryCount--;

        // wifi回来后：签到
        SignIn4MobileRequset req = new SignIn4MobileRequset();
        req.deviceSeriesNo = MobileInfoUtil.getDeviceSeriesNo(activity);

        req.apkVersion = MobileInfoUtil.getClientVersion(activity);

        // Brand and model are joined with no separator.
        req.deviceModuleType = android.os.Build.BRAND + android.os.Build.MODEL;

        req.deviceOsType = "ANDROID";

        req.deviceOsVersion = android.os.Build.VERSION.RELEASE;
        // 应用包名
        req.packageName = activity.getPackageName();
        User user = UserManage.getInstance().getUser();
        // 处理User为null的情况
        req.userName = user == null ? "" : user.userName;

        // 获取小米regId
        SPUtils spUtils = SPUtils.getInstance("main_sp_name");
        req.regId = spUtils.getString("mi_push_regId");
        Log.d("MainHelper", "signIn4Mobile > mi_push_regId: " + req.regId);

        // 经纬度
        Location loc = MobileInfoUtil.getLastKnownLocation(activity, false);
        Log.d("MainHelper", "location:" + loc);
        // Without a last known location, latitude and longitude keep the request's default values.
        if (loc != null) {
            req.latitude = String.valueOf(loc.getLatitude());
            req.longitude = String.valueOf(loc.getLongitude());
        }

        ApiManager.getInstance().signIn4Mobile(req, new ApiCallback() {
            @Override
            public void onSuccess(Response rsp, boolean localData) {
                handleSignInSuccess((SignIn4MobileResponse) rsp, localData);
            }

            @Override
            public void onFailed(Response rsp) {
                super.onFailed(rsp);
                Log.e("MainHelper", "signIn4Mobile, retryCount:" + retryCount + "onFailed : " + rsp.returnErrMsg);
                // 不再监听
                if (retryCount <= 0) {
                    NetworkMgr.getInstance().deleteObserver(observer);
                }
            }

            // On success the device token is saved and the observer removed, so no further
            // sign-ins happen; failures deleting the start page are only logged.
            public void handleSignInSuccess(SignIn4MobileResponse rsp, boolean localData) {
                // 保存token
                DevicetokenManage.getInstance().saveDeviceToken(rsp.token);
                // 不再监听
                NetworkMgr.getInstance().deleteObserver(observer);
                Log.e("MainHelper", "token saved");
                try {
                    adDao.delStartPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 检查设备的异常情况，需要登录
     */
    private void checkDeviceException() {
        // Runs only when plugins are ready and a user is logged in; otherwise it returns without a
        // request.
        if (PluginManager.isPluginReady() && UserManage.getInstance().isLogin()) {
            UserTokenRequest req = new UserTokenRequest();
            req.userToken = UserManage.getInstance().getUser().userToken;
            ApiManager.getInstance().isDeviceException(req, new ApiCallback() {
                @Override
                public void onSuccess(Response rsp, boolean localData) {
                    handleDeviceException((IsDeviceExceptionResponse) rsp, localData);
                }

                public void handleDeviceException(IsDeviceExceptionResponse rsp, boolean localData) {
                    // A positive count raises the MSG_ABNORMAL flag and broadcasts a push message
                    // update so listeners can refresh.
                    if (rsp.count > 0) {
                        // 发送特殊消息
                        PushMsgKit.hasNewMsg("MSG_ABNORMAL");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
                    }
                }
            });
        }
    }


    /**
     * 获取通知
     */
    private void checkNotices() {

        // Limits notices to one showing per day; once shown today, no request is sent.
        if (NoticeActivity.isShownToday(activity)) {
            // 今天已经显示过
            return;
        }

        NoticeRequest req = new NoticeRequest();

        // 添加机型等信息
        // 方案商和芯片
        List<MappingInfo> mis = MappingKit.getMappings(false);
        req.addTag("spec:" + SpecKit.getSpec());
        for (MappingInfo info : mis) {
            if (info.manufacturer != null) {
                req.addTag("m:" + info.manufacturer);
                req.addTag("sp:" + info.solution);
                req.addTag("ic:" + info.icChip);
            }
        }

        // 添加会员信息
        User user = UserManage.getInstance().getUser();

        // 处理User为null的情况
        if (user != null) {
            // A logged-in user adds "u:" plus the name; with VIP info, level 2 adds "vip" and
            // "vip2".
            req.addTag("u:" + user.userName);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            if (vipInfo != null) {
                req.addTag("vip");
                req.addTag("vip" + vipInfo.level);
            }
        }

        Log.d("MainHelper", "checkNotice started:" + req);
        ApiManager.getInstance().checkNotice(req, new ApiCallback() {
            @Override
            public void onSuccess(Response rsp, boolean localData) {
                // 成功后预取相关图片，保证图片在显示时候的能够使用
                handleNoticeResponse((NoticeResponse) rsp, localData);
            }


            @Override
            public void onFailed(Response rsp) {
                Log.d("MainHelper", "checkNotice onFailed");
                super.onFailed(rsp);
            }

            public void handleNoticeResponse(final NoticeResponse rsp, boolean localData) {
                Log.d("MainHelper", "checkNotice onSuccess:" + rsp);
                // Both a failed response and an empty list clear NoticeCache, so notices from an
                // earlier run are not shown.
                if (rsp.returnSuccess) {
                    // 有通知列表
                    if (rsp.list != null) {
                        // 在缓存目录里建立文件夹
                        final String cacheDir = activity.getCacheDir() + "/";
                        File ndir = new File(cacheDir);
                        if (!ndir.exists()) {
                            if (!ndir.mkdirs()) {
                                Log.w("MainHelper", "Can't create notice cache folder");
                                return;
                            }
                        }

                        // One download thread per notice. Each thread marks its notice fetched and
                        // checks the whole list while holding the lock on rsp, so only the thread
                        // that completes the last notice sees all flags set and shows the notices.
                        // With three notices finishing in any order, exactly one thread calls
                        // showNoticesIfReady.
                        for (final NoticeResponse.NoticeDto dto : rsp.list) {
                            // 预取图片
                            new Thread() {
                                @Override
                                public void run() {
                                    Log.d("MainHelper", "Downloading notice picture:" + dto.picUrl);
                                    long t0 = System.currentTimeMillis();
                                    Log.d("MainHelper", "Begin fetchPic:" + dto.picUrl + ", time:" + System.currentTimeMillis());
                                    // picCache is null when the download fails; the notice still
                                    // counts as fetched so it cannot block the others.
                                    dto.picCache = fetchPicture(dto.picUrl, cacheDir);
                                    Log.d("MainHelper", "End fetchPic:" + dto.picUrl + ", cost time:" + (System.currentTimeMillis() - t0));
                                    synchronized (rsp) {
                                        dto.fetched = true;
                                        if (allNoticesFetched(rsp.list)) {
                                            // 所有图片都已下载完毕
                                            showNoticesIfReady(rsp.list);
                                        }
                                    }
                                }
                            }.start();
                        }
                    } else {
                        Log.e("MainHelper", "No Notice");
                        // clean cache notice if any before
                        NoticeCache.setNotices(null);
                    }
                } else {
                    Log.e("MainHelper", "Notice API Error!");
                    // clean cache notice if any before
                    NoticeCache.setNotices(null);
                }
            }

            // Returns true only when every notice has its fetched flag set; an empty list gives
            // true.
            private synchronized boolean allNoticesFetched(List<NoticeResponse.NoticeDto> list) {
                for (NoticeResponse.NoticeDto dto : list) {
                    if (!dto.fetched) {
                        return false;
                    }
                }
                return true;
            }

            // Requires at least one notice with a cached picture. The whole list, including
            // notices without pictures, goes into NoticeCache; if no picture loaded, the data
            // never becomes ready and nothing is shown.
            private void showNoticesIfReady(List<NoticeResponse.NoticeDto> list) {
                List<NoticeResponse.NoticeDto> fplist = new ArrayList<>();
                for (NoticeResponse.NoticeDto dto : list) {
                    if (!TextUtils.isEmpty(dto.picCache)) {
                        fplist.add(dto);
                    }
                }

                // 至少有一个通知有图片
                if (fplist.size() > 0) {
                    NoticeCache.setNotices(list);
                    isNoticeDataReady = true;
                    // Called from a download thread; tryShowNotice is synchronized, which guards
                    // it against the broadcast and foreground calls.
                    tryShowNotice();
                }
            }
        });
    }

    /**
     * Returns the local path of the picture, or null. The file name is the MD5 of the URL bytes
     * inside cacheDir, so the same URL always maps to the same file and a non-empty file found
     * there is reused without a download.
     */
    private String fetchPicture(String url, String cacheDir) {
        String targetFileName = null;
        File cachedFile = null;
        File tmpFile = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            // 文件的全路径
            targetFileName = cacheDir + Md5Util.getMd5(url.getBytes());
            cachedFile = new File(targetFileName);
            // A zero-length file is treated as missing and downloaded again.
            if (cachedFile.exists() && cachedFile.length() > 0) {
                Log.d("MainHelper", "Use Cache:" + url);
                return targetFileName;
            }
            // Downloads into a "_tmp" sibling and renames it on completion, so a partly written
            // file is never seen as cached.
            tmpFile = new File(targetFileName + "_tmp");
            URL targetURL = new URL(url);
            conn = (HttpURLConnection) targetURL.openConnection();
            // Only a 6-second connect timeout is set; no read timeout is set.
            conn.setConnectTimeout(6 * 1000);
            conn.setRequestProperty("User-Agent", "TimaStar Notice Grabber");
            conn.setRequestMethod("GET");

            int rc = conn.getResponseCode();
            Log.d("MainHelper", "fetchPic HTTP Response:" + rc);

            // Any status other than 200 skips the copy and falls through to the cleanup below,
            // which returns null.
            if (rc == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                out = new FileOutputStream(tmpFile);
                copyStream(in, out);
                if (tmpFile.renameTo(cachedFile)) {
                    return targetFileName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // copyStream may already have closed these streams; the finally block closes them
            // again in case the copy threw before that.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        // 文件下载失败删除文件
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        if (cachedFile != null && cachedFile.exists()) {
            cachedFile.delete();
        }
        return null;
    }

    /**
     * Copies in chunks of 512 KB until end of stream, then flushes and closes both streams itself.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[512 * 1024];
        int len = 0;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * 尝试显示通知，可能是 1. 数据回来或者 2. 显示的时候
     */
    private synchronized void tryShowNotice() {
        Log.d("MainHelper", "showNoticeLazy, data=" + this.isNoticeDataReady + ",  time=" + this.isNoticeRequested + ", isNoticeShown=" + this.isNoticeShown);
        // 数据和时机OK了
        if (isNoticeShown) {
            Log.d("MainHelper", "showNoticeLazy, already shown, skip");
        } else if (isNoticeDataReady && isNoticeRequested) {
            // 判断是否Running in Background
            if (WatchDog.isAppInRealtimeBackground()) {
                Log.d("MainHelper", "showNoticeLazy App Running in background, dot not show NoticeActivity");
            } else if (NoticeCache.hasNotices()) {
                // The flag is set before the activity starts, so a concurrent caller that waited
                // on the lock skips it.
                isNoticeShown = true;
                activity.startActivity(new Intent(activity, NoticeActivity.class));
            }
        }
    }

    /**
     * Parses the vehicle's sign-in JSON; a parse failure leaves req null and no request is sent.
     */
    private void signInVehicle(String json) {
        Gson gson = new Gson();
        SignIn4VehicleRequest req = null;
        try {
            req = gson.fromJson(json, SignIn4VehicleRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(req != null) {
            String solutionProvider = req.solutionProvider;
            // Stored so that fetchVtAdInfo can send it as the partner code on the next start.
            StatisticsSPUtils.putValue(activity, "solutionProvider", solutionProvider);
            VtApiManager.getInstance().signIn4Vehicle(req, new ApiCallback() {
                @Override
                public void onSuccess(Response rsp, boolean localData) {
                    handleVehicleResponse((SignIn4VehicleResponse) rsp, localData);
                }

                public void handleVehicleResponse(SignIn4VehicleResponse rsp, boolean localData) {
                    Log.d("MainHelper", "getSign4Vehicle: onSuccess");
                }
            });
        }
    }


    /**
     * 打开连接帮助
     */
    private void openConnectHelp() {
        try {
            String connectHelpUrl = "file:///android_asset/connect_help.htm";

            connectHelpUrl = java.net.URLEncoder.encode(connectHelpUrl, "utf-8");
            String url = "h5/main?url=" + connectHelpUrl;

            Small.openUri(url, activity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测镜像刮奖次数
     */
    private void checkMirrorQuota() {
        // 判断当天次数是否已超
        if (!QyManager.isMirrorTimesOver(activity)) {
            if (UserManage.getInstance().isLogin()) {
                requestMirrorScore(UserManage.getInstance().getUserName());
            } else {
                requestMirrorAcctInfo();
            }
        }
    }

    /**
     * A failed lookup still requests the score, passing null as the account value.
     */
    private void requestMirrorAcctInfo() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String imei) {
                requestMirrorScore(imei);
            }

            @Override
            public void onFailed(String code, String msg) {
                requestMirrorScore(null);
            }
        });
    }

    /**
     * Sends event code "3", unlike the "1" used by requestRecordScore, with the device value from
     * QyManager.getIMEI and the caller's account value, which may be a user name or null.
     */
    private void requestMirrorScore(String imei) {
        String iemi = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, iemi, imei, "3", new QyApiManager.EventScoreListener() {
            @Override
            public void onSuccess(String msg, String url) {
                // In the background the dialog is stored for onMainForeground; in either case the
                // mirror count is increased once per success.
                if (isMainInBackground) {
                    hasPendingDialog = true;
                    pendingMsg = msg;
                    pendingUrl = QyApiManager.rebuildUrl(url);
                } else {
                    showMirrorDialog(msg, QyApiManager.rebuildUrl(url));
                }
                // 镜像刮奖条数
                QyManager.addMirrorTimes(activity);
            }

            @Override
            public void onTimesOver() {
                // 超过限制次数
                QyManager.setMirrorTimesToOver(activity);
            }

            // Failures are dropped; unlike the record flow, no observer or persisted flag retries
            // the mirror score.
            @Override
            public void onFailed(String code, String msg) {
            }
        });
    }

    /**
     * The score text is formatted into a string resource. The positive button opens the URL in the
     * h5 route after URL-encoding it, and the dialog cannot be cancelled, so the user must choose
     * a button.
     */
    private void showMirrorDialog(String msg, final String url) {
        TimaMsgDialog err = new TimaMsgDialog.Builder(activity)
                .setMsg(String.format(activity.getString(R.string.mirror_success_to_score), msg))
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
                            String uri = "h5/main?url=" + java.net.URLEncoder.encode(url, "utf-8");

                            //打开H5页面
                            Small.openUri(uri, activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).create();
        err.setCancelable(false);
        err.show();
    }

    /**
     * Same flow as checkMirrorQuota but for the record event; it runs after a DR connection, after
     * a network change and at startup when a retry is pending.
     */
    private void tryRecordScore() {
        // 判断当天次数是否已超
        if (!QyManager.isRecordTimesOver(activity)) {
            if (UserManage.getInstance().isLogin()) {
                requestRecordScore(UserManage.getInstance().getUserName());
            } else {
                requestRecordAcctInfo();
            }
        }
    }

    /**
     * Runs on the startup thread; it retries the record score only if an earlier failure persisted
     * the flag.
     */
    private void resumePendingRecord() {
        SharedPreferences sp = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sp.getBoolean(recordNeedKey, false)) {
            tryRecordScore();
        }
    }

    /**
     * A failed lookup still requests the score, passing null as the account value.
     */
    private void requestRecordAcctInfo() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String imei) {
                requestRecordScore(imei);
            }

            @Override
            public void onFailed(String code, String msg) {
                requestRecordScore(null);
            }
        });
    }

    /**
     * Each outcome settles the retry state. Success shows the dialog, counts it, stops network
     * retries and clears the flag; reaching the limit also stops retries and clears the flag;
     * failure registers recordObserver and sets the flag so the next network change or next start
     * tries again.
     */
    private void requestRecordScore(String imei) {
        String iemi = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, iemi, imei, "1", new QyApiManager.EventScoreListener() {
            @Override
            public void onSuccess(String msg, String url) {
                openRecordScoreDialog(msg, QyApiManager.rebuildUrl(url));

                // 连接刮奖条数
                QyManager.addRecordTimes(activity);
                NetworkMgr.getInstance().deleteObserver(recordObserver);
                activity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, false).apply();
            }

            @Override
            public void onTimesOver() {
                // 超过限制次数
                QyManager.setRecordTimesToOver(activity);

                NetworkMgr.getInstance().deleteObserver(recordObserver);

                activity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, false).apply();
            }

            @Override
            public void onFailed(String code, String msg) {
                // 网络没准备好，重试
                NetworkMgr.getInstance().addObserver(recordObserver);

                activity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(recordNeedKey, true).apply();
            }
        });
    }

    /**
     * Network states 0 and 1 retry the record score; other states wait for the next change.
     */
    private NetworkMgr.INetworkObserver recordObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int state) {
            switch (state) {
                case 0:
                case 1:
                    tryRecordScore();
                    break;
            }

        }
    };

    /**
     * Passes the score text and the rebuilt URL to the record score dialog activity as extras.
     */
    private void openRecordScoreDialog(String msg, String url) {
        Intent intent = new Intent(activity, QyRecordScoreDialogActivity.class);
        intent.putExtra(QyRecordScoreDialogActivity.EXTRA_SCORE, msg);
        intent.putExtra(QyRecordScoreDialogActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    public Activity getContext() {
        return activity;
    }


    /**
     * Inflates the top layout with no parent and keeps it, so inflateImageView can later find the
     * image inside it.
     */
    public View inflateTopView() {
        topView = View.inflate(activity, R.layout.layout_screen_top, null);
        return topView;
    }

    public ImageView inflateImageView() {
        return (ImageView) topView.findViewById(R.id.iv_screen_top);
    }

    @Override
    public void onMrConnected() {
    }

    @Override
    public void onMrDisconnected() {
    }

    /**
     * Runs when mirroring starts: starts the keep-running service, records that a mirror
     * connected, and counts this successful mirror for the ad display upload.
     */
    @Override
    public void onMrStart() {
        Log.d("MainHelper", "onMrStart() Begin");

        ToastUtils.showShortSafe("投屏已开始");

        startKeepRunning();

        SPUtils.getInstance("sp_connected_mirror").put("mirror_connected_key", true);

        try {
            SPUtils vtSPUtils = SPUtils.getInstance("sp_vt_mirror");
            // A stored value of -1 is treated as no count yet and becomes 0. For example, the
            // first mirror stores 1 and uploads 1; if uploads keep failing, a stored 2 becomes 3
            // and 3 is uploaded.
            int mrSuccessCount = vtSPUtils.getInt("mrSuccessCount");
            if (mrSuccessCount == -1) mrSuccessCount = 0;
            SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", mrSuccessCount + 1);
            Gson gson = new GsonBuilder().create();
            String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
            Log.d("MainHelper", "onMrConnected vtAdJsonStr:" + vtAdJsonStr);

            // A missing value parses to null and skips the upload; the "nothing" marker or bad
            // JSON throws and is caught. The counter above has already been increased in both
            // cases.
            VtAdInfo vtAdInfo = gson.fromJson(vtAdJsonStr, VtAdInfo.class);
            if (vtAdInfo != null) {
                uploadVtAdDisplay(mrSuccessCount+1, vtAdInfo.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("MainHelper", "onMrStart() End");
    }

    /**
     * Runs when mirroring stops: stops the service, resets the landscape flag shared with
     * VtBaseActivity, and checks whether a mirror score can be claimed.
     */
    @Override
    public void onMrStop() {
        Log.d("MainHelper", "onMrStop Begin");

        ToastUtils.showShortSafe("投屏已结束");

        stopKeepRunning();

        VtBaseActivity.isOrientationLand = false;

        // 检查镜像相关刮奖次数
        checkMirrorQuota();

        Log.d("MainHelper", "onMrStop End");
    }

    /**
     * From API 26, Android restricts starting services from the background, so the start is
     * skipped when the app is in the background there.
     */
    private void startKeepRunning() {
        Log.d("MainHelper", "startKeepRunning() Begin");

        // 在后台运行且 sdk >= 26 时不启动服务
        if (WatchDog.isAppInRealtimeBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("MainHelper", "App running in background and sdk >= 26, do not START Keep running service(may crash)");
        } else {
            Intent serviceIntent = new Intent();
            // The service is addressed by explicit package and class name, so it is reached
            // without importing its class.
            serviceIntent.setComponent(new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.KeepRunningService"));
            ForegroundServiceHelper.startService(activity, serviceIntent);
            Log.d("MainHelper", "startKeepRunning() End");
        }
    }

    /**
     * The stop is always requested, even if the start was skipped.
     */
    private void stopKeepRunning() {
        Log.d("MainHelper", "stopKeepRunning() Begin");

        // 结束服务
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.KeepRunningService"));
        ForegroundServiceHelper.stopService(activity, serviceIntent);
        Log.d("MainHelper", "stopKeepRunning() End");
    }

    private BluetoothAdapter bta = null;

    private BroadcastReceiver bluetoothReceiver = null;

    /**
     * Turns Bluetooth on if it is off, then always opens the system Bluetooth settings. The catch
     * also covers devices without an adapter, where getDefaultAdapter returns null.
     */
    public void onBT(String btName, String pin) {
        Log.e("MainHelper", "onBT s:" + btName);

        try {
            bta = BluetoothAdapter.getDefaultAdapter();
            if (!bta.isEnabled()) {
                // 没开启
                bta.enable();
            }
        } catch (Exception e) {
            Log.d("MainHelper", "onBT Can't enable BT:" + e.getMessage());
            e.printStackTrace();
        }

        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        // The new-task flag lets the settings screen open as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);   //直接进入手机中的蓝牙设置界面
    }

    /**
     * Brings MainActivity forward, clearing activities above it, only while the main screen is in
     * the background and authorization has not yet succeeded.
     */
    @Override
    public void onMrAuthBegin() {
        // 授权未完成且主界面在后台时，回到主界面
        Log.e("MainHelper", "onMrAuthBegin  isMainInBackground " + isMainInBackground + " isAuthSuccess " + isAuthSuccess);
        if (isMainInBackground && !isAuthSuccess) {
            Intent intent = new Intent(activity, MainActivity.class);
            // 清空栈顶
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onMrAuthResult(boolean result) {
        Log.e("MainHelper", "onMrAuthResult : " + result + " VtBaseActivity.isLaunched : " + VtBaseActivity.isLaunched);
        isAuthSuccess = result;

        checkOverlayPermission();
    }


    // vt: w,h
    @Override
    public void onMrParams(int min, int max) {
        Log.e("MainHelper", "onMrParams w: " + min + " h: " + max);
        screenWidth = min;
        screenHeight = max;
    }

    @Override
    public void onIpOk(String ip) {
    }

    @Override
    public void onIpFail() {
    }

    /**
     * Does nothing for a false result. Otherwise it loads plugin "2000", clears the isQyClose
     * flag, asks plugins to refresh and reloads them, then either opens the plugin's main page or,
     * if it is already launched, broadcasts the new orientation.
     */
    private void openPluginMain(boolean result) {
        if (result) {
            PluginManager.loadPlugin(activity, "2000");

            QyManager.isQyClose = false;

            // 通知插件刷新
            LocalBroadcastManager.getInstance(activity).
                    sendBroadcast(new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST"));

            PluginManager.loadPlugins(activity);

            Uri routerUri = Small.getUri(activity);

            if (!VtBaseActivity.isLaunched) {
                // Landscape is chosen when the router URI has isLandscape=1 or the width exceeds
                // the height; for example 1920x1080 is landscape, and "?isLandscape=1" forces
                // landscape even for 720x1280.
                if ((routerUri != null && "1".equals(routerUri.getQueryParameter("isLandscape"))) ||
                        screenWidth > screenHeight) {
                    Log.e("MainHelper", "onCreate isLandscape : ");
                    VtBaseActivity.isOrientationLand = true;
                    // Both branches open the same plugin URI; they differ only in the orientation
                    // flag set just before.
                    if (!Small.openUri("plugin.2000/main", activity)) {
                        ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                    }
                } else {
                    Log.e("MainHelper", "onCreate portrait : ");
                    VtBaseActivity.isOrientationLand = false;
                    if (!Small.openUri("plugin.2000/main", activity)) {
                        ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                    }
                }
            } else {
                // An already-launched plugin ignores the router query and uses only the
                // dimensions, then learns the result through a local broadcast.
                if (screenWidth > screenHeight) {
                    VtBaseActivity.isOrientationLand = true;
                } else {
                    VtBaseActivity.isOrientationLand = false;
                }
                Intent intent = new Intent("action_local_orientation_change");
                intent.putExtra("isLandscape", VtBaseActivity.isOrientationLand);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    /**
     * 检查悬浮窗权限
     */
    private void checkOverlayPermission() {
        // The check applies from API 24 upward; API 23 and below open the plugin directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            boolean isHavePermission = canDrawOverlays(activity);
            Log.d("MainHelper", "requestAlertWindowPermission isHavePermission -------" + isHavePermission);
            if (isHavePermission) {
                openPluginMain(isAuthSuccess);

            }else {
                // 权限申请
                requestOverlayPermission(300);
                // The hint text differs below API 26 and from API 26 on, matching the different
                // wording of the system settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(activity, "请在\"显示悬浮窗\"选项，选择\"允许\"", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(activity, "请开启\"允许显示在其他应用上层\"", Toast.LENGTH_LONG).show();
                }
            }
        }else{
            openPluginMain(isAuthSuccess);
        }
    }

    /**
     * A code of -1 starts the settings screen without waiting for a result; any other code starts
     * it for a result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Uses the platform check first and, only if that returns false, calls a hidden Settings
     * method by reflection; any reflection error leaves the result false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        boolean result = Settings.canDrawOverlays(activity);
        if (!result) {
            Method canDrawOverlaysMethod = null;
            try {
                canDrawOverlaysMethod = Class.forName("android.provider.Settings").getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                Object object = canDrawOverlaysMethod.invoke(null, context, android.os.Process.myUid(), context.getPackageName(), false);
                // The reflected call returns a boxed Boolean, so its string form "true" or "false"
                // is parsed back.
                result = Boolean.parseBoolean(object.toString());
                Log.d("MainHelper", "isCallingPackageAllowedToDrawOverlays:" + object.toString());
            } catch (Exception e) {
                Log.d("MainHelper", "isCallingPackageAllowedToDrawOverlays: Error:" + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void onRequestAlertPermission() {

    }

    /**
     * Uploads the display count and ad id; success resets the stored counter to 0, so the next
     * mirror start counts from 1, while failure keeps the counter growing.
     */
    private void uploadVtAdDisplay(long displayTimes, long id) {
        UploadVtAdCountRequest req = new UploadVtAdCountRequest();
        req.displayTimes = displayTimes;
        req.id = id;
        ApiManager.getInstance().uploadVtAdTimes(req, new ApiCallback() {
            @Override
            public void onSuccess(Response rsp, boolean localData) {
                handleUploadResponse((UploadVtAdCountResponse) rsp, localData);
            }

            public void handleUploadResponse(UploadVtAdCountResponse rs, boolean localData) {
                SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", 0);
            }

            @Override
            public void onFailed(Response rsp) {
                super.onFailed(rsp);
                Log.e("MainHelper", "uploadVtAdTimes onFailed rs = " + rsp.returnErrMsg);
            }
        });
    }

    /**
     * Reads the stored location and partner code and requests the current vehicle ad. Note that y
     * takes "lon" and x takes "lat".
     */
    private void fetchVtAdInfo() {
        GetVtAdInfoRequest req = new GetVtAdInfoRequest();
        req.y = StatisticsSPUtils.getValue(activity, "lon");
        req.x = StatisticsSPUtils.getValue(activity, "lat");
        req.partnerCode = StatisticsSPUtils.getValue(activity, "solutionProvider");
        Log.e("MainHelper", "getVtAdInfo --------request.x = " + req.x + "  y = " + req.y + " code = " + req.partnerCode);
        // If either coordinate is missing, both are replaced with fixed fallback values, so the
        // request always carries a coordinate pair.
        if (TextUtils.isEmpty(req.x) || TextUtils.isEmpty(req.y)) {
            req.x = "30.5291450367";
            req.y = "104.0405273438";
        }
        if (TextUtils.isEmpty(req.partnerCode)) {
            req.partnerCode = "D007";
        }
        ApiManager.getInstance().getVtAdInfo(req, new ApiCallback() {
            @Override
            public void onSuccess(Response rsp, boolean localData) {
                handleVtAdInfo((GetVtAdInfoResponse) rsp, localData);
            }

            public void handleVtAdInfo(GetVtAdInfoResponse rs, boolean localData) {
                Log.e("MainHelper", "onSuccess --------rs.data = " + rs.data);
                VtAdInfo vtAdInfo = rs.data;
                // With no ad, the "nothing" marker is stored; TransferReceiver and onMrStart both
                // handle that marker.
                if (vtAdInfo != null) {
                    Gson gson = new Gson();
                    String infoStr = gson.toJson(vtAdInfo);
                    Log.e("MainHelper", "infoStr = " + infoStr);
                    String ad = SPUtils.getInstance().getString("vtAdInfo");
                    gson = new GsonBuilder().create();
                    VtAdInfo vtAdInfo1 = null;
                    try {
                        vtAdInfo1 = gson.fromJson(ad, VtAdInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "vtAdFile" + File.separator;
                    String suffix = vtAdInfo.mediaSource.substring(vtAdInfo.mediaSource.lastIndexOf("."));
                    // Downloads again when nothing was stored, when the media URL changed, or when
                    // the local file is missing. For example, a change from ".../a.mp4" to
                    // ".../b.mp4" downloads again into vtAd.mp4. A stored "nothing" does not
                    // parse, so only the file check decides.
                    if (TextUtils.isEmpty(ad) || (vtAdInfo1 != null && !vtAdInfo1.mediaSource.equals(vtAdInfo.mediaSource)) || !(new File(path + "vtAd" + suffix).exists())) {// 当广告信息有更新就需要重新下载文件
                        downloadVtAd(path + "vtAd" + suffix, vtAdInfo.mediaSource);
                    }
                    // The new info is stored once the download is queued, before the file is
                    // written, so the stored info can be ahead of the file on disk.
                    SPUtils.getInstance().put("vtAdInfo", infoStr);
                } else {
                    SPUtils.getInstance().put("vtAdInfo", "nothing");
                }
            }

            @Override
            public void onFailed(Response rsp) {
                super.onFailed(rsp);
                Log.e("MainHelper", "onFailed rs = " + rsp.returnErrMsg);
            }
        });
    }

    /**
     * An empty URL skips the download. The request runs asynchronously and failures are only
     * logged.
     */
    private void downloadVtAd(final String path, String d) {
        if (!TextUtils.isEmpty(d)) {
            Call<ResponseBody> call = ApiManager.getInstance().downloadFile(d);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Writing moves to a new thread so the file copy does not run on the thread
                    // that delivers the callback.
                    new Thread() {
                        @Override
                        public void run() {
                            writeResponseBodyToDisk(path, response.body());
                        }
                    }.start();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("MainHelper", "downloadFile onFailed ");
                }
            });
        }
    }

    /**
     * A null body, which Retrofit returns for unsuccessful responses, is ignored. Otherwise the
     * stream is copied in 1 KB chunks, replacing any existing file, and IO errors are only logged.
     */
    public void writeResponseBodyToDisk(String path, ResponseBody body) {
        if (body == null) {
            return;
        }
        try {
            InputStream inputStream = body.byteStream();

            File des = new File(path);

            Log.e("MainHelper", "writeResponseBodyToDisk---" + path);
            // mkdir creates only the last folder level; this works here because the files
            // directory above "vtAdFile" already exists.
            File fatherFile = new File(des.getParent());
            if (!fatherFile.exists()) {
                fatherFile.mkdir();
            }
            FileOutputStream outputStream = new FileOutputStream(des);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = bis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            bis.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
