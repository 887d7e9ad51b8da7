/*
 * Runs the home screen. It binds the default, plugin pager and ad views, starts the upgrade and
 * homepage presenters, and keeps per-plugin manufacturer data up to date. That data arrives
 * through a broadcast or onManufacturerInfo. It is merged with the cached partner response, stored
 * as JSON keyed by package name, and followed by a pager refresh. A ManufacturerInfoManager
 * callback triggers a network fetch of partner info; a successful response replaces the cache and
 * rewrites every stored plugin entry. onCreate must create gson and the managers before views,
 * presenters and receivers are set up, and onDestroy undoes each of them.
 */
package com.quarero.carnet.m.main.module.homepage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.manager.ManufacturerInfoManager;
import com.quarero.carnet.base.manager.ManufacturerInfoManager.ManufacturerInfoCallback;
import com.quarero.carnet.base.util.AccountUtils;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.util.VersionUtils;
import com.quarero.carnet.base.common.http.HttpClient;
import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;
import com.quarero.carnet.base.upgrade.bean.UpgradeReqInfo;
import com.quarero.carnet.base.upgrade.model.CacheModel;
import com.quarero.carnet.base.upgrade.presenter.UpgradePresenter;
import com.quarero.carnet.base.upgrade.view.IUpgradeView;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.api.UrlBuilder;
import com.quarero.carnet.m.main.library.store.NotifyStore;
import com.quarero.carnet.m.main.library.store.NotifyStore.NotifyState;
import com.quarero.carnet.m.main.module.homepage.event.PluginVtAddedEvent;
import com.quarero.carnet.m.main.module.homepage.bean.PartnerInfo;
import com.quarero.carnet.m.main.module.homepage.bean.PartnerInfosResponse;
import com.quarero.carnet.m.main.module.homepage.bean.PluginInfo;
import com.quarero.carnet.m.main.module.homepage.presenter.HomepagePresenter;
import com.quarero.carnet.m.main.module.homepage.presenter.HomepagePresenterImpl;
import com.quarero.carnet.m.main.module.homepage.view.plugin.PluginPagerManager;
import com.quarero.carnet.m.main.module.mine.about.AboutEvent;
import com.quarero.carnet.mr.plugin.host.PluginHost;
import com.quarero.carnet.mr.plugin.host.PluginHostImpl;
import com.quarero.carnet.mr.plugin.listener.ScanResultListener;
import com.quarero.timastar.transfer.bean.ManufacturerInfo;
import com.quarero.timastar.transfer.bean.Plugininfo;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Homepage
 */
public class ActivityHomepage extends ActivityGroup implements IUpgradeView, HomepageView, ScanResultListener {

    /**
     * Assigned to this in onCreate before initPresenters runs, because the presenters, dialogs and
     * buildUpgradeReqInfo all read it.
     */
    private Context context;
    private UpgradePresenter upgradePresenter;
    private ConfirmDialog upgradeDialog;
    private ConfirmDialog installDialog;
    private ConfirmDialog uninstallDialog;
    private ConfirmDialog forceInstallDialog;
    /**
     * Counts back-key releases while the forced-install dialog is shown. A timer resets it to 0
     * after 3000 ms, so the app closes only when a second release comes within that window.
     */
    private int backPressCount = 0;

    private HomepagePresenter homepagePresenter;
    private AdManager adManager;
    private PluginPagerManager pluginPagerManager;
    private DefaultViewManager defaultViewManager;
    private View defaultView;
    private View pluginView;
    private RelativeLayout adContainer;
    private PluginHost pluginHost;
    private BroadcastReceiver manufacturerReceiver;
    private ManufacturerInfoCallback manufacturerInfoCallback;

    /**
     * Overwritten from pluginPagerManager on every b callback, so it always mirrors the pager's
     * current list rather than holding its own copy.
     */
    List<Plugininfo> pluginList;

    /**
     * Passed to PluginPagerManager in onCreate. Only b does any work; both a overloads are empty.
     */
    ViewPager.f pageChangeListener = new ViewPager.f() {
        @Override
        public void a(int i, float v, int i1) {
        }

        @Override
        public void a(int i) {
        }

        @Override
        public void b(int i) {
            // Fetches the list again on every call so that index i matches what the pager holds
            // now. An index past the end of the list would throw.
            pluginList = pluginPagerManager.getPlugins();
            Plugininfo plugininfo = pluginList.get(i);
            Logger.debug("xxx isNewPlugin = " + plugininfo.isNewPlugin() + " pkgName = " + plugininfo.getPkg());
            // Posts PLUGIN_VT_ADDED only for a plugin not flagged as new whose package contains
            // ".vt". For example, an existing "a.b.vt" posts the event, while a new "a.b.vt" or an
            // existing "a.b.dr" posts nothing.
            if (!plugininfo.isNewPlugin()) {
                if (plugininfo.getPkg().contains(".vt")) {
                    PluginVtAddedEvent event = new PluginVtAddedEvent(PluginVtAddedEvent.EventType.PLUGIN_VT_ADDED);
                    EventBus.getDefault().post(event);
                }
            }
        }
    };
    /**
     * Created in onCreate. Receiver callbacks, savePluginInfo and handlePartnerInfoResponse all
     * use it, so it must exist before registerReceivers runs.
     */
    private Gson gson;

    /**
     * Builds a PluginInfo from the device fields and stores it as JSON under pkgName. If the
     * cached partner response has a matching partner, that partner's data is copied in first.
     * Nothing is stored when pkgName or type is empty or the built info is not valid; partnerTpye
     * is not used.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void savePluginInfo(String pkgName, String type, String manufacturer, String partner, String device, String partnerTpye, boolean hideLogo) {
        // Stays true unless the cached-response branch has already saved, so each call writes the
        // entry exactly once.
        boolean isNeedSave = true;//infos存储原信息,INFO_ALL是在线返回的所有合作商信息。正常情况下，一个key一个值。
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(type)) {
            return;
        }
        PluginInfo info = new PluginInfo(type, manufacturer, partner, device);
        if (!info.isValid()) {
            return;
        }
        //首次记录hidelogo
        SharedPreferences hideLogoPrefs = getSharedPreferences("MAPPING_PLUGIN_HIDE_LOGO", Context.MODE_PRIVATE);
        // -1 means this package has never been seen, so the hide-logo value is recorded only the
        // first time. For example, a first call with hideLogo=true stores 1, and a later call with
        // false leaves it at 1.
        int hideLogoV = hideLogoPrefs.getInt(pkgName, -1);
        if (hideLogoV == -1) {
            hideLogoPrefs.edit().putInt(pkgName, hideLogo ? 1 : 0).commit();
        }

        // This activity-private cache is written only by handlePartnerInfoResponse after a
        // successful fetch, so before the first fetch it is absent and the raw fields are stored
        // unchanged.
        String responseInfo = getPreferences(Context.MODE_PRIVATE).getString("SP_INFO_ALL_RESPONSE_2", null);
        if (!TextUtils.isEmpty(responseInfo)) {
            PartnerInfosResponse partnerInfoRst = gson.fromJson(responseInfo, PartnerInfosResponse.class);
            if (partnerInfoRst.isSucceed()) {
                PartnerInfo partnerInfo = PluginInfo.findPartnerInfo(partnerInfoRst.partnerInfoList, info);
                if (partnerInfo != null) {
                    info.copyFrom(partnerInfo);
                    saveManufacturerInfo(pkgName, gson.toJson(info));
                    isNeedSave = false;
                }
            }
        }
        // Reached when there is no cached response, the cached response is not a success, or no
        // partner matches. The device fields are then stored as given.
        if (isNeedSave) {
            saveManufacturerInfo(pkgName, gson.toJson(info));
        }
    }

    /**
     * Preloads each partner icon into Glide's disk cache so the pager can show it later. A null
     * list is ignored and entries with an empty URL are skipped.
     */
    private void downloadPartnerIcons(List<PartnerInfo> list) {
        Activity activity = this;
        if (list == null) {
            return;
        }
        for (final PartnerInfo info : list) {
            if (!TextUtils.isEmpty(info.iconQiNiuUrl)) {
                Glide.with(activity).load(info.iconQiNiuUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).k();
            }
        }
    }

    /**
     * Parses the partner response; on success it caches the raw JSON and resyncs every stored
     * plugin entry, then refreshes the pager. An empty body, a parse failure or an unsuccessful
     * response returns early, with no cache change and no refresh.
     */
    @SuppressLint("CommitPrefEdits")
    private void handlePartnerInfoResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        PartnerInfosResponse partnerInfoRst = null;
        try {
            partnerInfoRst = gson.fromJson(response, PartnerInfosResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (partnerInfoRst == null || !partnerInfoRst.isSucceed()) {
            return;
        }
        //更新现有合作商的最新信息
        //在线更新本地信息
        if (getPreferences(Context.MODE_PRIVATE).edit().putString("SP_INFO_ALL_RESPONSE_2", response).commit()) {
            try {
                SharedPreferences sp = getSharedPreferences("MANUFACTERE_INFO_TABLE_NAME_AND_LOGO_2", Context.MODE_PRIVATE);
                String pkgName, info;
                // Each value is PluginInfo JSON written by saveManufacturerInfo. An exception in
                // any entry is caught below and ends the loop for the remaining entries.
                for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
                    pkgName = e.getKey();
                    String pkg = (String) e.getValue();
                    PluginInfo partnerInfo;
                    partnerInfo = gson.fromJson(pkg, PluginInfo.class);
                    PartnerInfo pi = PluginInfo.findPartnerInfo(partnerInfoRst.partnerInfoList, partnerInfo);
                    //同步旧合作商在线最新信息
                    if (pi != null) {//存在更新本地信息
                        // The partner still exists online, so its newest data is copied over the
                        // stored entry.
                        partnerInfo.copyFrom(pi);
                        info = gson.toJson(partnerInfo);
                        sp.edit().putString(pkgName, info).commit();
                    } else {//不存在旧合作商，去除logo和合作商,hidelogo在对于插件不变
                        // The partner is gone online, so only its name and icon URL are cleared.
                        // The device fields stay, and the separate hide-logo preference is left
                        // untouched.
                        partnerInfo.simpleName = null;
                        partnerInfo.iconQiNiuUrl = null;
                        info = gson.toJson(partnerInfo);
                        sp.edit().putString(pkgName, info).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the loop even if the loop threw, because the exception is caught inside
            // the try.
            downloadPartnerIcons(partnerInfoRst.partnerInfoList);
        }
        //刷新显示
        pluginPagerManager.refresh();
    }

    /**
     * Commits synchronously and refreshes the pager only when the commit succeeds. An empty info
     * string writes nothing.
     */
    private void saveManufacturerInfo(String pkgName, String info) {
        if (!TextUtils.isEmpty(info)) {
            if (getSharedPreferences("MANUFACTERE_INFO_TABLE_NAME_AND_LOGO_2", Context.MODE_PRIVATE).edit().putString(pkgName, info).commit()) {
                pluginPagerManager.refresh();
            }
        }
    }

    /**
     * Builds the upgrade check for one plugin. The plugin package becomes the custom code,
     * pluginType the partner type, and the host app's version name the app version. The request is
     * sent to the "checkUpgradeInfoForMainFrameworksAndPlugins" URL.
     */
    private UpgradeReqInfo buildUpgradeReqInfo(String pkgName, String pluginType) {
        UpgradeReqInfo reqInfo = new UpgradeReqInfo();
        String packageName = context.getApplicationInfo().packageName;
        String versionName = VersionUtils.getVersionName(context);
        reqInfo.setPackageName(packageName);
        String url = AppConfig2.get("checkUpgradeInfoForMainFrameworksAndPlugins");
        String apkType = getResources().getString(R.string.upgrade_apkType_plugin);
        getResources().getString(R.string.upgrade_solutionProvider);
        getResources().getString(R.string.upgrade_manufacturer);
        getResources().getString(R.string.upgrade_icChip);
        reqInfo.setUrl(url);
        reqInfo.setAppVersion(versionName);
        reqInfo.setApkType(apkType);
        reqInfo.setCustomCode(pkgName);
        reqInfo.setOsType("ANDROID");
        reqInfo.setPartnerType(pluginType);
        return reqInfo;
    }

    /**
     * Sets up both routes for manufacturer updates: the manager callback, which refetches partner
     * info, and a broadcast receiver, which saves one plugin's fields. unregisterReceivers in
     * onDestroy must remove both.
     */
    private void registerReceivers() {
        manufacturerInfoCallback = new ManufacturerInfoCallback() {
            @Override
            public void update(int event) {
                // Events 0 and 1 start a fresh partner-info fetch; every other event value is
                // ignored.
                switch (event) {
                    case 0:
                    case 1:
                        requestPartnerInfo();
                        break;
                    default:
                        break;
                }
            }
        };
        ManufacturerInfoManager.getInstance().register(manufacturerInfoCallback);

        manufacturerReceiver = new BroadcastReceiver() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("mManufacturerInfoReceiver---");
                // The extras map onto savePluginInfo's arguments: SOLUTION_COMPANY becomes partner
                // and ICCHIP becomes device. A missing HIDE_LOGO counts as false.
                String pkg = intent.getStringExtra("PACKAGE_NAME");
                String type = intent.getStringExtra("DEVICE_TYPE");
                String vendor = intent.getStringExtra("MANUFACTURER");
                String provider = intent.getStringExtra("SOLUTION_COMPANY");
                String icChip = intent.getStringExtra("ICCHIP");
                String pluginType = intent.getStringExtra("PARTNER_TYPE");
                boolean hideLogo = intent.getBooleanExtra("HIDE_LOGO", false);
                savePluginInfo(pkg, type, vendor, provider, icChip, pluginType, hideLogo);
            }
        };
        IntentFilter filter = new IntentFilter("com.quarero.carnet.m.base.config.ACTION_MAIN_MANUFACTURER_INFO");
        registerReceiver(manufacturerReceiver, filter);
    }

    private void unregisterReceivers() {
        ManufacturerInfoManager.getInstance().unregister(manufacturerInfoCallback);
        unregisterReceiver(manufacturerReceiver);
    }

    /**
     * Sends an asynchronous GET. A success goes to handlePartnerInfoResponse; a failure is only
     * logged, leaving the cache and stored entries unchanged.
     */
    private void requestPartnerInfo() {
        HttpClient httpClient = new HttpClient();
        String url = UrlBuilder.build("getPartnerInfo");
        httpClient.get(url, new HttpCallback() {
            @Override
            public void OnFailure(String error) {
                Logger.debug("OnFailure>Error:" + error);
            }

            @Override
            public void onSuccess(String responseInfo) {
                Logger.debug("doGetPartnerInfo>onSuccess:" + responseInfo);
                handlePartnerInfoResponse(responseInfo);
            }
        });
    }

    /**
     * Each manager must already be constructed, because it receives its container view here.
     */
    private void initViews() {
        Logger.info("<plugins>ActivityHomepage initViews");
        defaultView = findViewById(R.id.fg_default);
        defaultViewManager.bindView(defaultView);
        pluginView = findViewById(R.id.fg_plugin);
        pluginPagerManager.bindView(pluginView);
        adContainer = (RelativeLayout) findViewById(R.id.fg_ad);
        adManager.bindView(adContainer);

    }

    private void initPresenters() {
        Logger.info("<plugins>ActivityHomepage initPresenters");
        // The main-app presenter uses mode -1 and is registered as the main upgrade, whereas
        // startOemUpgrade uses 0 and registers through setOEMUpgrade.
        upgradePresenter = new UpgradePresenter(this, -1, context.getApplicationInfo().packageName);
        upgradePresenter.start();
        CacheModel.getInstance(context).setMainUpgrade(upgradePresenter);
        homepagePresenter = new HomepagePresenterImpl(this);
        homepagePresenter.init();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    /**
     * Follows the same save path as the broadcast receiver, reading the fields from a
     * ManufacturerInfo object instead of intent extras.
     */
    public void onManufacturerInfo(ManufacturerInfo mf) {
        Log.d("ActivityHomePage", "onNewManufacturerInfo, New style");
        savePluginInfo(mf.getPackageName(), mf.getDeviceType(), mf.getManufacturer(), mf.getSolution(), mf.getIcchip(), mf.getPartnerType(), mf.isHideLogo());
    }

    @Override
    public void onInfoMessage(String s) {
    }

    public void startOemUpgrade(String pkgName, String pluginType) {
        // A null or empty argument does nothing. Otherwise each call builds a new presenter, fills
        // it with buildUpgradeReqInfo, starts it and hands it to CacheModel.
        if (pkgName == null || pluginType == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(pluginType)) {
        } else {
            UpgradePresenter oemUpgradePresenter = new UpgradePresenter(this, 0, context.getApplicationInfo().packageName);
            oemUpgradePresenter.fillUpgradeReqInfo(buildUpgradeReqInfo(pkgName, pluginType));
            oemUpgradePresenter.start();
            CacheModel.getInstance(context).setOEMUpgrade(oemUpgradePresenter);
        }
    }

    /**
     * Exactly one of the two views is shown at a time. initViews must have run first, or both
     * fields are still null.
     */
    public void showDefaultView(boolean isShow) {
        if (isShow) {
            defaultView.setVisibility(View.VISIBLE);
            pluginView.setVisibility(View.GONE);
        } else {
            defaultView.setVisibility(View.GONE);
            pluginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPluginsReady() {
    }

    @Override
    public void showUninstallDialog() {
        // The dialog is built once and reused, so its button listeners are bound only on the first
        // call.
        if (uninstallDialog == null) {
            uninstallDialog = new ConfirmDialog(context);
            uninstallDialog.setup("温馨提示", "最新版本已安装成功，请卸载删除之前版本，节省手机空间。",
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uninstallDialog.dismiss();
                        }
                    }, "卸载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uninstallDialog.dismiss();
                            homepagePresenter.uninstallOldVersion();
                        }
                    });
        }
        uninstallDialog.show();
    }

    @Override
    public void fillUpgradeReqInfo(UpgradeReqInfo reqInfo) {
        String url = AppConfig2.get("checkUpgradeInfo");
        String apkType = getResources().getString(R.string.upgrade_apkType);
        String provider = getResources().getString(R.string.upgrade_solutionProvider);
        String vendor = getResources().getString(R.string.upgrade_manufacturer);
        String icChip = getResources().getString(R.string.upgrade_icChip);

        reqInfo.setUrl(url);
        reqInfo.setApkType(apkType);
        reqInfo.setSolutionProvider(provider);
        reqInfo.setManufacturer(vendor);
        reqInfo.setOsType("ANDROID");
        reqInfo.setIcChip(icChip);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isSysDownload() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.info("<plugins>ActivityHomepage onActivityResult " + requestCode + " " + resultCode);
        // Request 1 goes to pluginHost. Request 11 carries a scan: on RESULT_OK its SCAN_RESULT is
        // rebroadcast as "plugin.open.camera" with the extra "result". Other codes are ignored.
        if (requestCode == 1) {
            pluginHost.onActivityResult(requestCode, resultCode, intent);
        } else if (11 == requestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("SCAN_RESULT");
                        Logger.info("vt plugin scan Result=" + result);
                        Intent it = new Intent("plugin.open.camera");
                        it.putExtra("result", result);
                        context.sendBroadcast(it);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        gson = new GsonBuilder().create();
        Logger.info("<plugins>ActivityHomepage onCreate");
        // The managers are constructed before initViews binds them, and the pager receives
        // pageChangeListener at this point.
        defaultViewManager = new DefaultViewManager(this);
        pluginPagerManager = new PluginPagerManager(this, pageChangeListener);
        adManager = new AdManager(this);
        initViews();
        initPresenters();
        registerReceivers();

        // The plugin host is created after the views, presenters and receivers, and onDestroy
        // releases it last.
        pluginHost = new PluginHostImpl(this);
        pluginHost.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("<plugins>ActivityHomepage onDestroy");

        // Receivers are unregistered first, so broadcasts and manager callbacks stop before the
        // pager they refresh is destroyed.
        unregisterReceivers();
        adManager.release();
        defaultViewManager.release();
        pluginPagerManager.onDestroy();
        pluginHost.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.info("<plugins>ActivityHomepage onResume");

        super.onResume();
        pluginPagerManager.onResume();
    }

    /**
     * [版本升级]
     * 强制安装一个Dialog
     *
     * @param upgradeInfo [版本信息]
     * @param upgradeFile [升级包位置]
     */
    @Override
    public void showForceInstallDialog(UpgradeInfo upgradeInfo, final String upgradeFile) {
        // Built once, so the changelog text and upgradeFile from the first call stay in later
        // showings. Its only button installs that file.
        if (forceInstallDialog == null) {
            forceInstallDialog = new ConfirmDialog(context);
            forceInstallDialog.setup(getString(R.string.upgrade_title),
                    "云驾宝需要升级到最新版本后才能使用！\n" + upgradeInfo.getChanglog(),
                    context.getString(R.string.upgrade_btn_force),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog, int which) {
                            upgradePresenter.upgradeInstall(upgradeFile);
                        }
                    });

            TextView message = (TextView) forceInstallDialog.findViewById(R.id.dialog_generic_htv_message);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) message.getLayoutParams();
            // A fixed 320 px height plus scrolling keeps a long changelog inside the dialog
            // instead of stretching it.
            params.height = 320;
            message.setLayoutParams(params);
            message.setMovementMethod(new ScrollingMovementMethod());
            message.setGravity(Gravity.LEFT);

            forceInstallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Key 4 is the back key, and only ACTION_UP is counted, so one press counts
                    // once. The first press shows the exit toast and starts a 3 s reset; a second
                    // press within that window finishes and exits. Back releases are consumed, and
                    // all other keys and actions return false.
                    if (4 == i) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            switch (backPressCount++) {
                                case 0:
                                    ToastUtil.show(ActivityHomepage.this, R.string.exit);
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            backPressCount = 0;
                                        }
                                    }, 3000);
                                    break;
                                case 1:
                                    finish();
                                    System.exit(0);
                                    android.os.Process.killProcess(android.os.Process.myUid());
                                    break;
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        forceInstallDialog.show();
    }

    /**
     * [版本升级]
     * 立即安装一个Dialog
     *
     * @param upgradeInfo [版本信息]
     * @param upgradeFile [升级包位置]
     */
    @Override
    public void showInstallDialog(UpgradeInfo upgradeInfo, final String upgradeFile) {
        // Cancel defers the install through upgradeInstallLater, and Install hands upgradeFile to
        // the presenter. The path captured on the first call is the one reused later.
        if (installDialog == null) {
            installDialog = new ConfirmDialog(context);
            installDialog.setup(getString(R.string.upgrade_title), "新版本已准备好，请点击安装升级。",
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installDialog.dismiss();
                            upgradePresenter.upgradeInstallLater();
                        }
                    }, "安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installDialog.dismiss();
                            upgradePresenter.upgradeInstall(upgradeFile);
                        }
                    });
        }
        installDialog.show();
    }

    /**
     * Every call sets all three notify flags for the current account, saves them and posts a
     * visible AboutEvent in mode 0, even when the dialog already exists.
     */
    @Override
    public void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        // 获取本地升级配置信息
        String account = AccountUtils.getAccount(this.context);
        NotifyState notifyState = NotifyStore.get(this.context, account);
        notifyState.flag1 = true;
        notifyState.flag2 = true;
        notifyState.flag3 = true;
        // 保存本地配置
        NotifyStore.save(this.context, account, notifyState);
        // 发送通知
        AboutEvent event = new AboutEvent();
        event.visible = true;
        event.mode = 0;
        EventBus.getDefault().post(event);
        if (upgradeDialog == null) {
            // The changelog text and the later/now listeners are fixed when the dialog is first
            // built; later calls only show it again.
            upgradeDialog = new ConfirmDialog(context);
            upgradeDialog.setup(getString(R.string.upgrade_title),
                    upgradeInfo.getChanglog(), context.getString(R.string.upgrade_btn_later),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeDialog.dismiss();
                            upgradePresenter.upgradeLater();
                        }
                    }, context.getString(R.string.upgrade_btn_now),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeDialog.dismiss();
                            upgradePresenter.upgradeNow();
                        }
                    });

            TextView message = (TextView) upgradeDialog.findViewById(R.id.dialog_generic_htv_message);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) message.getLayoutParams();
            params.height = 320;
            message.setLayoutParams(params);
            message.setMovementMethod(new ScrollingMovementMethod());
            message.setGravity(Gravity.LEFT);
        }
        upgradeDialog.show();
    }
}
