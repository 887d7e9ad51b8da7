/*
 * Runs an app's upgrade flow between an IUpgradeView, the check and download models, and upgrade
 * keys kept through PreferenceHelper. start first looks for a cached download whose version is
 * above the installed one, and from its status offers install or waits. Otherwise it asks the
 * server once, through the request path chosen by type. A newer server version is either offered
 * through the view or, when mandatory ("Y"), downloaded at once. Every started download is saved
 * under "<pkg>.upgrade.*" keys so the next start can pick it up, and mInfo and mCacheInfo carry
 * the current offer between these steps.
 */
package com.quarero.carnet.base.upgrade.presenter;

import android.content.Context;

import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.base.util.AppUtils;
import com.quarero.carnet.base.util.FileUtils2;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfoList;
import com.quarero.carnet.base.upgrade.bean.UpgradeReqInfo;
import com.quarero.carnet.base.upgrade.model.CacheModel;
import com.quarero.carnet.base.upgrade.model.IUpgradeCheckModel;
import com.quarero.carnet.base.upgrade.model.UpgradeCheckModel;
import com.quarero.carnet.base.upgrade.model.UpgradeDownloadModel;
import com.quarero.carnet.base.upgrade.model.UpgradeSysDownloadModel;
import com.quarero.carnet.base.upgrade.view.ICheckUpgradeView;
import com.quarero.carnet.base.upgrade.view.IUpgradeView;

import java.util.List;

/**
 * 应用升级Presenter类
 */

public class UpgradePresenter implements IUpgradePresenter {

    private UpgradeCheckModel mCheckUpgrade;                                    // 检测新版本
    private UpgradeDownloadModel mDownload;                                     // 下载插件版本
    private UpgradeSysDownloadModel mSysDownload;                               // 系统下载插件版本
    /**
     * Used only when type is 0. fillUpgradeReqInfo must set it before the check runs, because the
     * server reply is compared against its app version.
     */
    private UpgradeReqInfo reqInfo;
    private IUpgradeView mView;
    /**
     * Never reset, so one presenter asks the server at most once, however many paths call
     * startCheckUpgrade.
     */
    private boolean mHasCheckUpgrade = false;                                   // 是否已经检测过升级
    /**
     * When set, it replaces the app's own package name in every "<pkg>.upgrade.*" cache key, but
     * not in the ".upgrade.showed" flag.
     */
    private String upgradePkg;                                                  // 需要检测升级指定的包名
    public UpgradeInfo mInfo;                                                   // 新版本信息
    /**
     * Non-null while a cached download is being followed; processUpgrade then compares the
     * server's version with this one instead of the request's.
     */
    private UpgradeInfo mCacheInfo;                                             // 本地升级Cache信息
    private Context mContext;
    /**
     * Any value other than -1, 0 or 1 makes startUpgrade send nothing.
     */
    private int type = -1;                                                      // 系统升级类型 0:自己 1:插件 -1:老插件

    /**
     * 下载Apk状态监听
     */
    public interface ICheckDownloadStateListener {
        /**
         * Status 0 means the download finished and apkFile names it, 1 that it is still running,
         * and 2 that there is nothing usable; apkFile is null except for 0.
         */
        public void OnResponse(int status, String apkFile);
    }

    /**
     * 老插件升级使用的构造方法
     *
     * @param view
     */
    public UpgradePresenter(IUpgradeView view) {
        mView = view;
        mContext = mView.getContext();
        // This form keeps type at -1, the old-plugin path, and is the only constructor that
        // registers the presenter with the CacheModel singleton.
        CacheModel.getInstance(mContext).setSaveInstance(this);
    }

    /**
     * 指定升级类型和包名的构造方法
     *
     * @param view
     * @param sType
     * @param pkg
     */
    public UpgradePresenter(IUpgradeView view, int sType, String pkg) {
        mView = view;
        mContext = mView.getContext();
        type = sType;
        // A null pkg keeps the app's own package name for the cache keys.
        upgradePkg = pkg;
    }

    /**
     * 请求升级信息
     *
     * @param info
     */
    public void fillUpgradeReqInfo(UpgradeReqInfo info) {
        reqInfo = info;
    }

    /**
     * 设置系统升级类型
     *
     * @param sType
     */
    public void setUpgradeType(int sType) {
        type = sType;
    }

    /**
     * 自定义显示升级对话框
     */
    public void showUpgradeDialog() {
        showUpgradeLog("showUpgradeDialog");
        // mInfo is null until an upgrade has been found or loaded from the cache, and the view
        // receives it as it is.
        mView.showUpgradeDialog(mInfo);
    }

    public void onCheckUpgrade(final ICheckUpgradeView checkView) {
        Logger.debug("<upgrade>onCheckUpgrade");
        final Context context = checkView.getContext();
        // Both the CacheModel flag and mInfo must be set; in this class mInfo is set only by
        // onHasCacheUpgrade and onHasNewUpgrade.
        if (CacheModel.getInstance(context).hasUpgrade() && mInfo != null) {
            final UpgradeInfo info = mInfo;
            // A mandatory upgrade gets the no-upgrade dialog from this screen. getMandatory must
            // not return null here, or this throws.
            if (info.getMandatory().equals("Y")) {
                checkView.showNoUpgradeDialog();
            } else {
                setOnCheckDownloadListner(context, info, new ICheckDownloadStateListener() {
                    @Override
                    public void OnResponse(int status, String apkFile) {
                        switch (status) {
                            case 0:
                                Logger.debug("<upgrade>onCheckUpgrade" + " status=0");
                                checkView.showInstallDialog(info, apkFile);
                                break;
                            case 1:
                                Logger.debug("<upgrade>onCheckUpgrade" + " status=1");
                                ToastUtil.show(context, "正在为您下载新版本，请稍等！");
                                break;
                            case 2:
                                Logger.debug("<upgrade>onCheckUpgrade" + " status=2");
                                // The download or its file is gone, so the stale cache is dropped
                                // before the upgrade is offered again.
                                clearUpgradeCache();
                                checkView.showUpgradeDialog(info);
                                break;
                        }
                    }
                });
            }
        } else {
            checkView.showNoUpgradeDialog();
        }
    }

    /**
     * Looks up the download for info's id and reports one status to listner on the calling thread.
     * It returns true when a finished file exists or a download is running. It returns false on
     * any null argument, on status 2, or when a finished download's file is missing, which is
     * reported as 2. An unlisted status reports nothing yet returns true. The passed context is
     * only checked for null; the lookups use mContext.
     */
    public boolean setOnCheckDownloadListner(Context context, UpgradeInfo info, ICheckDownloadStateListener listner) {
        boolean bRet = false;
        if (context != null && info != null && listner != null) {
            Long id = info.getId();
            // For a cached info this id is the download id saved by saveUpgradeCache, because
            // loadUpgradeCache reads it back as the info's id.
            int status = getDownloadStatus(mContext, id);
            Logger.debug("<upgrade>setOnCheckDownloadListner" + " status=" + status);
            CacheModel.getInstance(mContext);

            switch (status) {
                case 0:
                    String downloadFinish = getFileName(mContext, id);
                    Logger.debug("<upgrade>setOnCheckDownloadListner" + " downloadFinish=" +  downloadFinish);
                    if (FileUtils2.exists(downloadFinish)) {
                        listner.OnResponse(0, downloadFinish);
                    } else {
                        listner.OnResponse(2, null);
                        return bRet;
                    }
                    break;
                case 1:
                    listner.OnResponse(1, null);
                    break;
                case 2:
                	listner.OnResponse(2, null);
                    return bRet;
            }
            bRet = true;
        }
        return bRet;
    }

    /**
     * 开始状态
     */
    @Override
    public void start() {
        showUpgradeLog("start");
        // A cached download that is finished or running means no server check on this start. A
        // false result sends the start to the server.
        if (!startUpgradeCache()) {
            startCheckUpgrade();
        }
    }

    /**
     * 停止状态
     */
    @Override
    public void stop() {
    }

    /**
     * 稍后更新
     */
    @Override
    public void upgradeLater() {
        showUpgradeLog("upgradeLater");
        String pkg = mContext.getApplicationInfo().packageName;
        // The showed flag is stored under the app's own package even when upgradePkg is set. The
        // server check that follows runs only if this presenter has not checked yet.
        PreferenceHelper.getInstance(mContext).putBoolean(pkg + ".upgrade.showed", true);
        startCheckUpgrade();
    }

    /**
     * 立即更新
     */
    @Override
    public void upgradeNow() {
        showUpgradeLog("upgradeNow");
        if (mInfo != null) {
            boolean bSysDownload = mView.isSysDownload();
            Long id = Long.valueOf(-1);
            // isSysDownload picks one of the two download models. Status, file name and clearing
            // later branch on the same answer, so they reach the model that started the download
            // only while that answer stays the same.
            if (bSysDownload) {
                mSysDownload = new UpgradeSysDownloadModel(mContext);
                id = mSysDownload.startDownload(mInfo);
                // The returned download id is cached, so a later start can find and follow this
                // download.
                saveUpgradeCache(mInfo, id);
            } else {
                mDownload = new UpgradeDownloadModel(mContext);
                id = mDownload.startDownload(mInfo);
                saveUpgradeCache(mInfo, id);
            }
            showUpgradeLog("upgradeNow bSysDownload=" + Boolean.toString(bSysDownload) + " id=" + id);
            // After the download starts, the server is still asked once if it has not been.
            startCheckUpgrade();
        }
    }

    /**
     * 安装
     *
     * @param filePath
     */
    @Override
    public void upgradeInstall(String filePath) {
        AppUtils.installApk(mContext, filePath);
        showUpgradeLog("installNormal=" + filePath);
        // The server check still runs once after the file is handed to the installer.
        startCheckUpgrade();
    }

    /**
     * 稍后安装
     */
    @Override
    public void upgradeInstallLater() {
        showUpgradeLog("upgradeInstallLater");
        String pkg = mContext.getApplicationInfo().packageName;
        PreferenceHelper.getInstance(mContext).putBoolean(pkg + ".upgrade.showed", true);
        startCheckUpgrade();
    }

    /**
     * 强制升级
     */
    @Override
    public void upgradeForce() {
        showUpgradeLog("upgradeForce");
        if (mInfo != null) {
            boolean bSysDownload = mView.isSysDownload();
            Long id = Long.valueOf(-1);
            if (bSysDownload) {
                // The system model gets true here, unlike in upgradeNow. upgradeForce goes on to
                // no server check, because onHasNewUpgrade calls it from inside that check's
                // reply.
                mSysDownload = new UpgradeSysDownloadModel(mContext, true);
                id = mSysDownload.startDownload(mInfo);
                saveUpgradeCache(mInfo, id);
            } else {
                mDownload = new UpgradeDownloadModel(mContext);
                id = mDownload.startDownload(mInfo);
                saveUpgradeCache(mInfo, id);
            }
        }
    }

    /**
     * 显示当前升级信息
     *
     * @param content
     */
    private void showUpgradeLog(String content) {
        Logger.debug("<upgrade>" + mContext.getPackageName() + ">>" + content);
    }

    /**
     * 按段比较版本号
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Segments are compared left to right, and the shorter version is padded with "0", so
        // "1.2" equals "1.2.0". Null a or b throws.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Numeric segments compare as numbers: "1.10" against "1.9" compares 10 with 9 and
                // gives a positive result.
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                // When either segment is not a number, such as "2a", the two compare as strings.
                // Callers use only the sign of the result.
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 处理主框架升级
     */
    private void handleMainFrameUpgrade() {
        // Uses the request stored by fillUpgradeReqInfo rather than building a fresh one.
        processUpgrade(reqInfo);
    }

    /**
     * 自己插件版本升级
     */
    private void handleNewPluginUpgrade() {
        // A fresh request filled only by the view, so the stored reqInfo field plays no part on
        // this path.
        UpgradeReqInfo reqInfo = new UpgradeReqInfo();
        mView.fillUpgradeReqInfo(reqInfo);
        processUpgrade(reqInfo);
    }

    /**
     * 老版本插件升级逻辑
     */
    private void handleOldPluginUpgrade() {
        UpgradeReqInfo info = new UpgradeReqInfo();
        String pkgName = mContext.getApplicationInfo().packageName;
        String appVer = AppUtils.getVersionName(mContext);

        // Package and version are set before the view fills the request, so anything the view sets
        // here overrides them.
        info.setPackageName(pkgName);
        info.setAppVersion(appVer);
        mView.fillUpgradeReqInfo(info);
        showUpgradeLog("reqInfo:"
                + info.getApkType() + " "
                + info.getManufacturer() + " "
                + info.getSolutionProvider() + " "
                + info.getIcChip()
        );
        processUpgrade(info);
    }

    /**
     * 开始检查升级
     */
    private void startCheckUpgrade() {
        showUpgradeLog("startCheckUpgrade");
        if (!mHasCheckUpgrade) {
            // Set before the request goes out, so a second call made while the reply is pending
            // sends nothing.
            mHasCheckUpgrade = true;
            startUpgrade();
        }
    }

    /**
     * 开始升级
     */
    private void startUpgrade() {
        showUpgradeLog("startUpgrade");
        switch (type) {
            case -1:
                handleOldPluginUpgrade();
                break;
            case 0:
                handleMainFrameUpgrade();
                break;
            case 1:
                handleNewPluginUpgrade();
                break;
            default:
                break;
        }
    }

    private int getDownloadStatus(Context context, Long id) {
        // Asked again on every lookup, so the status comes from whichever model the view names at
        // that moment.
        if (mView.isSysDownload()) {
            return UpgradeSysDownloadModel.getDownloadStatus(context, id);
        } else {
            return UpgradeDownloadModel.getDownloadStatus(context, id);
        }
    }

    private String getFileName(Context context, Long id) {
        if (mView.isSysDownload()) {
            return UpgradeSysDownloadModel.getFileName(mContext, id);
        } else {
            return UpgradeDownloadModel.getFileName(context, id);
        }
    }

    private void processUpgrade(final UpgradeReqInfo reqInfo) {
        // Every call makes a new check model, and the reply arrives only through the listener
        // registered here.
        mCheckUpgrade = new UpgradeCheckModel(mContext, reqInfo);
        mCheckUpgrade.setOnCheckUpgradeInfoListener(new IUpgradeCheckModel.ICheckUpgradeListener() {
            @Override
            public void OnResponse(UpgradeInfoList upgradeList) {
                if (upgradeList != null) {
                    showUpgradeLog("upgradeList:\n" + upgradeList.toString());
                    List<UpgradeInfo> upgradeRet = upgradeList.getUpgradeInfoList();
                    if (upgradeRet != null && upgradeRet.size() > 0) {
                        // Only the first entry of the list is considered.
                        UpgradeInfo info = upgradeRet.get(0);
                        String newVer = info.getVersion();
                        if (mCacheInfo == null) {
                            // Without a cached download, the server version must be above the
                            // request's app version: "2.0.1" against "2.0" qualifies, "2.0.0" does
                            // not.
                            if (compareVersion(newVer, reqInfo.getAppVersion()) > 0) {
                                onHasNewUpgrade(info);
                            }
                        } else {
                            // With a cached download, a newer server version first drops the
                            // cache, which stops that download, and then makes the new offer. An
                            // equal or older version leaves the cached offer in place.
                            if (compareVersion(newVer, mCacheInfo.getVersion()) > 0) {
                                clearUpgradeCache();
                                onHasNewUpgrade(info);
                            }
                        }
                    }
                } else {
                    showUpgradeLog("upgradeList = null");
                }
            }
        });
    }

    /**
     * 开始检查本地升级数据
     *
     * @return
     */
    private boolean startUpgradeCache() {
        boolean bRet = false;
        showUpgradeLog("startUpgradeCache");
        String pkg = mContext.getApplicationInfo().packageName;
        // Compared against the installed app's own version, even when upgradePkg names the cache
        // keys.
        String curVer = AppUtils.getVersionName(mContext);
        UpgradeInfo cacheInfo = loadUpgradeCache();
        if (cacheInfo != null) {
            showUpgradeLog("cacheUpgradeInfo=\n<!--\n" + cacheInfo.toString() + "\n-->\n");
            showUpgradeLog("curVer=" + curVer + " cacheVer=" + cacheInfo.getVersion());
            // Only a cached version above the installed one is followed. Otherwise the app already
            // has it, so the cache is cleared and false sends start to the server.
            if (compareVersion(curVer, cacheInfo.getVersion()) < 0) {
                final UpgradeInfo info = cacheInfo;
                Long id = Long.valueOf(info.getId());
                bRet = setOnCheckDownloadListner(mContext, info, new ICheckDownloadStateListener() {
                    @Override
                    public void OnResponse(int status, String apkFile) {
                        switch (status) {
                            case 0:
                                showUpgradeLog("startUpgradeCache" + " status=0");
                                // Cache state is recorded before the install dialog, so mInfo is
                                // already set when the user answers.
                                onHasCacheUpgrade(info);
                                onShowInstallDialog(info, apkFile);
                                break;
                            case 1:
                                showUpgradeLog("startUpgradeCache" + " status=1");
                                onHasCacheUpgrade(info);
                                break;
                            case 2:
                                showUpgradeLog("startUpgradeCache" + " status=2");
                                // Nothing usable remains, so the cache is cleared, and the false
                                // result makes start ask the server.
                                clearUpgradeCache();
                                break;
                        }
                    }
                });
            } else {
                clearUpgradeCache();
            }
        }
        return bRet;
    }

    /**
     * 清除升级Cache
     */
    private void clearUpgradeCache() {
        showUpgradeLog("clearUpgradeCache");
        String pkg = mContext.getApplicationInfo().packageName;
        if (upgradePkg != null) {
            pkg = upgradePkg;
        }
        String tmpId = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.id");
        String tmpTitle = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.title");
        // The stored id is a download id; it is parsed as a long and that download is stopped. A
        // non-numeric value throws.
        if (tmpId != null && tmpId.length() > 0) {
            if (mView.isSysDownload()) {
                UpgradeSysDownloadModel.stopDownload(mContext, Long.parseLong(tmpId));
                if (tmpTitle != null) {
                    // With the system model, the file "<ROOT_PATH>upgrade/<title>.apk" is also
                    // deleted; with the in-app model the download is only stopped.
                    String file = AppConfig.ROOT_PATH + "upgrade/" + tmpTitle + ".apk";
                    FileUtils2.deleteFile(file);
                }
            } else {
                UpgradeDownloadModel.stopDownload(mContext, Long.parseLong(tmpId));
            }
        }
        // All six keys are removed even when no id was stored.
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.id");
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.version");
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.title");
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.force");
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.url");
        PreferenceHelper.getInstance(mContext).remove(pkg + ".upgrade.log");

        // With mCacheInfo cleared, the next server reply is compared against the request's
        // version.
        mCacheInfo = null;
    }

    /**
     * 获取Cache升级信息
     *
     * @return
     */
    private UpgradeInfo loadUpgradeCache() {
        showUpgradeLog("loadUpgradeCache");
        String pkg = mContext.getApplicationInfo().packageName;
        if (upgradePkg != null) {
            pkg = upgradePkg;
        }
        UpgradeInfo info = new UpgradeInfo();
        String tmpId = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.id");
        String tmpVersion = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.version");
        String tmpTitle = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.title");
        String tmpForce = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.force");
        String tmpUrl = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.url");
        String tmpLog = PreferenceHelper.getInstance(mContext).getString(pkg + ".upgrade.log");
        // Id, version, title, mandatory flag and URL must all be present and non-empty for a cache
        // hit. The changelog may be missing, and then it is set as null.
        if (tmpId != null && tmpVersion != null && tmpTitle != null && tmpForce != null && tmpUrl != null) {
            if (tmpId.length() > 0 && tmpVersion.length() > 0 && tmpTitle.length() > 0 && tmpForce.length() > 0 && tmpUrl.length() > 0) {
                // Long.parseLong throws on a non-numeric stored id.
                info.setId(Long.parseLong(tmpId));
                info.setVersion(tmpVersion);
                info.setAppName(tmpTitle);
                info.setMandatory(tmpForce);
                info.setDownloadUrl(tmpUrl);
                info.setChanglog(tmpLog);
            } else {
                info = null;
                showUpgradeLog("startUpgradeCache no cache");
            }
        } else {
            info = null;
            showUpgradeLog("startUpgradeCache no cache");
        }
        return info;
    }

    /**
     * 显示安装对话框
     *
     * @param info
     * @param apkFile
     */
    private void onShowInstallDialog(UpgradeInfo info, String apkFile) {
        if (info.getMandatory().equals("Y")) {
            mView.showForceInstallDialog(info, apkFile);
        } else {
            mView.showInstallDialog(info, apkFile);
        }
    }

    /**
     * 当有升级Cache时
     *
     * @param info
     */
    private void onHasCacheUpgrade(UpgradeInfo info) {
        showUpgradeLog("onHasCacheUpgrade");
        CacheModel cache = CacheModel.getInstance(mContext);
        cache.setUpgrade(true);
        // A mandatory cached upgrade marks the CacheModel entry not new, and an optional one marks
        // it new.
        if (Boolean.valueOf(info.getMandatory().equals("Y"))) {
            cache.setNew(false);
        } else {
            cache.setNew(true);
        }
        cache.setUpgradeInfo(info);
        // Both fields now point at the cached info, so onCheckUpgrade and the later dialogs use
        // it.
        mCacheInfo = info;
        mInfo = mCacheInfo;
    }

    /**
     * 当有服务端有新的版本
     *
     * @param info
     */
    private void onHasNewUpgrade(UpgradeInfo info) {
        showUpgradeLog("onHasNewUpgrade");
        CacheModel cache = CacheModel.getInstance(mContext);
        cache.setUpgrade(true);
        // Set true here and turned false below for a mandatory upgrade, so it ends true only for
        // optional ones.
        cache.setNew(true);
        cache.setUpgradeInfo(info);
        mInfo = info;
        Boolean bForce = mInfo.getMandatory().equals("Y");
        showUpgradeLog("bForce=" + bForce.toString());
        if (bForce) {
            cache.setNew(false);
            // A mandatory upgrade starts its download at once, with no dialog.
            upgradeForce();
        } else {
            if (!mView.isSysDownload()) {
                // Before an optional upgrade is offered, any in-app download under this info's id
                // is stopped; the system model is left alone.
                UpgradeDownloadModel.stopDownload(mContext, mInfo.getId());
            }
            showUpgradeDialog();
        }
    }

    /**
     * 保存升级信息到Cache
     *
     * @param info
     * @param id
     */
    private void saveUpgradeCache(UpgradeInfo info, long id) {
        String pkg = mContext.getApplicationInfo().packageName;
        if (upgradePkg != null) {
            pkg = upgradePkg;
        }
        // Stores the download id, not the server's, under ".upgrade.id"; loadUpgradeCache reads it
        // back as the info's id.
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.id", Long.toString(id));
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.version", info.getVersion());
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.title", info.getAppName());
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.force", info.getMandatory());
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.url", info.getDownloadUrl());
        PreferenceHelper.getInstance(mContext).putString(pkg + ".upgrade.log", info.getChanglog());
    }

}
