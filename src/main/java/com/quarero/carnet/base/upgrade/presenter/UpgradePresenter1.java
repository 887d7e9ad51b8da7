/*
 * Drives an app's self-upgrade. On start it first looks for a download recorded in preferences
 * under the package name, and only when that yields nothing usable does it ask the server for the
 * latest version, at most once per instance. A newer server version is either downloaded at once,
 * when its mandatory flag is "Y", or offered through the view's upgrade dialog. A started
 * download's id and details are saved so a later start can pick them up again. The view chooses
 * between the system download path and the in-app downloader, and every status, file-name and stop
 * call is routed by that same choice, while CacheModel receives the upgrade state for
 * onCheckUpgrade.
 */
package com.quarero.carnet.base.upgrade.presenter;

import android.content.Context;

import com.quarero.carnet.base.common.AppConstants;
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

public class UpgradePresenter1 implements IUpgradePresenter {
	private IUpgradeView mView;
	/**
	 * The upgrade currently acted on, set from the server result or from the cache; upgradeNow and
	 * upgradeForce do nothing while it is null.
	 */
	public UpgradeInfo mInfo;
	/**
	 * Non-null only after a cached download was found finished or still running; the server check
	 * then compares against its version instead of the installed one, and clearUpgradeCache resets
	 * it.
	 */
	private UpgradeInfo mCacheInfo;
	private UpgradeCheckModel mCheckUpgrade;
	private UpgradeDownloadModel mDownload;
	private UpgradeSysDownloadModel mSysDownload;
	private Context mContext;
	/**
	 * Guards startCheckUpgrade so the server is queried at most once per presenter, even though
	 * several user actions call it.
	 */
	private boolean mHasCheckUpgrade = false;

	/**
	 * Registers this presenter with the CacheModel singleton for the view's context, so the view
	 * must already return a usable context here.
	 */
	public UpgradePresenter1(IUpgradeView view) {
		mView = view;
		mContext = mView.getContext();
		CacheModel cache = CacheModel.getInstance(mContext);
		cache.setSaveInstance(this);
	}

	/**
	 * Called synchronously from setOnCheckDownloadListner before it returns, so state a callback
	 * sets is visible to the caller right afterwards.
	 */
	public static interface ICheckDownloadStateListener {
		/**
		 * 
		 * @param nStatus
		 *            状态： 0-查询到新客户端已经下载完成，可以进行安装，
		 *            1-查询到新客户端还在下载,
		 *            2-非上述两种状态，接下来按照正常流程走，即提示用户是否进行更新操作
		 */
		public void OnResponse(int nStatus, String fileName);
	}

	/**
	 * Stops the recorded download if an id was saved, and for the system path deletes the APK
	 * named by the saved title under rootDir plus "upgrade/". It then removes all six preference
	 * keys. A saved id that is not a number makes Long.parseLong throw before any key is removed.
	 */
	private void clearUpgradeCache() {
		showUpgradeLog("clearUpgradeCache");
		final String packageName = mContext.getApplicationInfo().packageName;

		String idStr = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.id");
		String title = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.title");
		if (idStr != null && idStr.length() > 0) {
			if (mView.isSysDownload()) {
				UpgradeSysDownloadModel.stopDownload(mContext,
						Long.valueOf(Long.parseLong(idStr)));
				if (title != null) {
					FileUtils2.delete(AppConstants.rootDir + ("upgrade/") + title
							+ ".apk");
				}
			} else {
				UpgradeDownloadModel.stopDownload(mContext,
						Long.valueOf(Long.parseLong(idStr)));
			}
		}

		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.id");
		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.version");
		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.title");
		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.force");
		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.url");
		PreferenceHelper.getInstance(mContext).remove(
				packageName + ".upgrade.log");

		mCacheInfo = null;
	}

	/**
	 * Both helpers route on the view's download mode; the status codes 0, 1 and 2 that
	 * setOnCheckDownloadListner switches on come from these models.
	 */
	private int getDownloadStatus(Context context, Long id) {
		return mView.isSysDownload() ? UpgradeSysDownloadModel
				.getDownloadStatus(context, id) : UpgradeDownloadModel
				.getDownloadStatus(context, id);
	}

	private String getFileName(Context context, Long id) {
		return mView.isSysDownload() ? UpgradeSysDownloadModel.getFileName(
				mContext, id.longValue()) : UpgradeDownloadModel.getFileName(context, id.longValue());
	}

	/**
	 * Rebuilds an UpgradeInfo from the keys written by saveUpgradeCache. It returns null if any of
	 * id, version, title, force flag or URL is missing or empty, while an absent changelog is
	 * allowed.
	 */
	private UpgradeInfo loadUpgradeCache() {
		showUpgradeLog("loadUpgradeCache");
		final String packageName = mContext.getApplicationInfo().packageName;
		UpgradeInfo cacheInfo = new UpgradeInfo();

		String idStr = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.id");
		String version = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.version");
		String title = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.title");
		String bForce = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.force");
		String downloadUrl = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.url");
		String changelog = PreferenceHelper.getInstance(mContext).getString(
				packageName + ".upgrade.log");

		if (idStr == null || version == null || title == null || bForce == null
				|| downloadUrl == null || idStr.length() == 0
				|| version.length() == 0 || title.length() == 0
				|| bForce.length() == 0 || downloadUrl.length() == 0) {
			showUpgradeLog("startUpgradeCache no cache");

			cacheInfo = null;
		} else {
			cacheInfo.setId(Long.parseLong(idStr));
			cacheInfo.setVersion(version);
			cacheInfo.setAppName(title);
			cacheInfo.setMandatory(bForce.toString());
			cacheInfo.setDownloadUrl(downloadUrl);
			cacheInfo.setChanglog(changelog);
		}

		return cacheInfo;
	}

	/**
	 * Used when a cached download is finished or still running. It marks CacheModel as having an
	 * upgrade, flags it as new only for non-mandatory updates, then makes the cached info current
	 * both for the server comparison and for later actions.
	 */
	private void onHasCacheUpgrade(UpgradeInfo upgradeInfo) {
		showUpgradeLog("onHasCacheUpgrade");
		CacheModel cache = CacheModel.getInstance(mContext);
		cache.setUpgrade(true);
		if (Boolean.valueOf(upgradeInfo.getMandatory().equals("Y"))) {
			cache.setNew(false);
		} else {
			cache.setNew(true);
		}
		cache.setUpgradeInfo(upgradeInfo);

		mCacheInfo = upgradeInfo;
		mInfo = mCacheInfo;
	}

	/**
	 * Handles a server version newer than the installed or cached one. A mandatory "Y" update is
	 * downloaded immediately with no dialog; otherwise any in-app download with the new info's id
	 * is stopped and the user is asked.
	 */
	private void onHasNewUpgrade(UpgradeInfo upgradeInfo) {
		showUpgradeLog("onHasNewUpgrade");
		CacheModel cache = CacheModel.getInstance(mContext);
		cache.setUpgrade(true);
		cache.setNew(true);
		cache.setUpgradeInfo(upgradeInfo);

		mInfo = upgradeInfo;

		Boolean bForce = Boolean
				.valueOf(mInfo.getMandatory().equals("Y") ? true : false);
		showUpgradeLog("bForce=" + bForce.toString());
		if (bForce) {
			cache.setNew(false);
			upgradeForce();
		} else {
			if (!mView.isSysDownload()) {
				UpgradeDownloadModel.stopDownload(mContext,
						Long.valueOf(mInfo.getId()));
			}
			showUpgradeDialog();
		}
	}

	/**
	 * Picks the install dialog by the mandatory flag; any value other than "Y" counts as optional.
	 */
	private void onShowInstallDialog(UpgradeInfo upgradeInfo, String fileName) {
		if (upgradeInfo.getMandatory().equals("Y")) {
			mView.showForceInstallDialog(upgradeInfo, fileName);
		} else {
			mView.showInstallDialog(upgradeInfo, fileName);
		}
	}

	/**
	 * Persists everything loadUpgradeCache needs under package-prefixed keys, so a restarted app
	 * can find its download again; the id comes from the download model, not from the server info.
	 */
	private void saveUpgradeCache(UpgradeInfo upgradeInfo, long id) {
		final String packageName = mContext.getApplicationInfo().packageName;

		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.id", Long.toString(id));
		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.version", upgradeInfo.getVersion());
		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.title", upgradeInfo.getAppName());
		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.force", upgradeInfo.getMandatory());
		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.url", upgradeInfo.getDownloadUrl());
		PreferenceHelper.getInstance(mContext).putString(
				packageName + ".upgrade.log", upgradeInfo.getChanglog());
	}

	private void showUpgradeLog(final String log) {
		Logger.log("<upgrade>"+mContext.getPackageName()+">>"+log);
	}

	/**
	 * Compares dotted versions part by part, padding the shorter one with "0", and returns only a
	 * sign, not strictly -1/0/1. Example: "1.10" vs "1.9" compares "10" with "9", and the longer
	 * digit run wins, so the result is positive; "1.0" vs "1" compares "0" with the padded "0" and
	 * returns 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = compareVersionPart(i < pa.length ? pa[i] : "0",
					i < pb.length ? pb[i] : "0");
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Strips leading zeros and keeps the leading digits, so a longer digit run is larger without
	 * parsing, and huge numbers cannot overflow. Equal digits fall back to comparing whatever
	 * follows them as text. Example: "007" vs "7" both reduce to "7", and "2b" vs "2a" is positive
	 * through the suffixes.
	 */
	private static int compareVersionPart(String x, String y) {
		String nx = x.replaceFirst("^0*(\\d*).*$", "$1");
		String ny = y.replaceFirst("^0*(\\d*).*$", "$1");
		int c = nx.length() != ny.length() ? nx.length() - ny.length()
				: nx.compareTo(ny);
		if (c != 0) {
			return c;
		}
		return x.replaceFirst("^\\d*", "").compareTo(y.replaceFirst("^\\d*", ""));
	}

	/**
	 * Later calls from upgradeNow, upgradeLater, upgradeInstallLater and upgradeInstall return
	 * here without a request once the flag is set.
	 */
	private void startCheckUpgrade() {
		showUpgradeLog("startCheckUpgrade");
		if (mHasCheckUpgrade) {
			return;
		}

		mHasCheckUpgrade = true;

		startUpgrade();
	}

	/**
	 * Builds the request from the package name, the installed version name and whatever the view
	 * fills in, then registers a listener on a new check model; only the first entry of the
	 * returned list is considered.
	 */
	private void startUpgrade() {
		showUpgradeLog("startUpgrade");
		UpgradeReqInfo reqInfo = new UpgradeReqInfo();
		final String packageName = mContext.getApplicationInfo().packageName;
		final String appVersion = AppUtils.getVersionName(mContext);

		reqInfo.setPackageName(packageName);
		reqInfo.setAppVersion(appVersion);
		mView.fillUpgradeReqInfo(reqInfo);

		showUpgradeLog("reqInfo:" + reqInfo.getApkType() + " "
				+ reqInfo.getManufacturer() + " "
				+ reqInfo.getSolutionProvider() + " " + reqInfo.getIcChip());

		mCheckUpgrade = new UpgradeCheckModel(mContext, reqInfo);
		mCheckUpgrade
				.setOnCheckUpgradeInfoListener(new IUpgradeCheckModel.ICheckUpgradeListener() {
					@Override
					public void OnResponse(UpgradeInfoList upgradeList) {
						if (upgradeList != null) {
							showUpgradeLog("upgradeList:\n"
									+ upgradeList.toString());
							List<UpgradeInfo> list = upgradeList
									.getUpgradeInfoList();
							if (list != null && list.size() > 0) {
								UpgradeInfo upgradeInfo = list.get(0);
								String requestVer = upgradeInfo.getVersion();

								// Without a cache entry the installed version is the baseline.
								// With one, only a version newer than the cached download replaces
								// it, after the old download is stopped and its saved keys are
								// removed.
								if (mCacheInfo == null) {
									if (compareVersion(requestVer, appVersion) > 0) {
										onHasNewUpgrade(upgradeInfo);
									}
								} else {
									if (compareVersion(requestVer, mCacheInfo
											.getVersion()) > 0) {
										clearUpgradeCache();
										onHasNewUpgrade(upgradeInfo);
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
	 * Returns true only when a cached download for a version newer than the installed one is
	 * finished with its file present, or is still running. Any other outcome clears the cache, so
	 * start() falls through to a server check.
	 */
	private boolean startUpgradeCache() {
		boolean hasCache = false;
		showUpgradeLog("startUpgradeCache");
		final String packageName = mContext.getApplicationInfo().packageName;
		final String appVersion = AppUtils.getVersionName(mContext);

		final UpgradeInfo cacheUpgradeInfo = loadUpgradeCache();

		if (cacheUpgradeInfo == null) {
			hasCache = false;
		} else {
			showUpgradeLog("cacheUpgradeInfo=\n<!--\n"
					+ cacheUpgradeInfo.toString() + "\n-->\n");
			showUpgradeLog("curVer=" + appVersion + " cacheVer="
					+ cacheUpgradeInfo.getVersion());

			// A cache entry for the installed version or an older one is stale and is cleared.
			if (compareVersion(appVersion, cacheUpgradeInfo.getVersion()) < 0) {
				Long id = Long.valueOf(cacheUpgradeInfo.getId());

				hasCache = setOnCheckDownloadListner(mContext,
						cacheUpgradeInfo, new ICheckDownloadStateListener() {
							@Override
							public void OnResponse(int nStatus,
									final String fileName) {
								switch (nStatus) {
								case 0:
									showUpgradeLog("startUpgradeCache status=0");
									onHasCacheUpgrade(cacheUpgradeInfo);
									onShowInstallDialog(cacheUpgradeInfo,
											fileName);
									break;
								case 1:
									showUpgradeLog("startUpgradeCache status=1");
									onHasCacheUpgrade(cacheUpgradeInfo);
									break;
								case 2:
									showUpgradeLog("startUpgradeCache status=2");
									// Status 2 also arrives when the model reported a finished
									// download but the file no longer exists.
									clearUpgradeCache();
									break;
								default:
									break;
								}
							}
						});
			} else {
				clearUpgradeCache();
				hasCache = false;
			}
		}
		return hasCache;
	}

	/**
	 * The cache is tried first, so a pending download is shown or waited on before any server
	 * request is made.
	 */
	@Override
	public void start() {
		showUpgradeLog("start");
		if (!startUpgradeCache()) {
			startCheckUpgrade();
		}
	}

	@Override
	public void stop() {
	}

	/**
	 * Starts a download of mInfo on the view's chosen path and saves its id at once so a later
	 * start() can recover it, then triggers the one-time server check if none has run yet.
	 */
	@Override
	public void upgradeNow() {
		showUpgradeLog("upgradeNow");
		if (mInfo != null) {
			boolean sysDownload = mView.isSysDownload();
			Long id = Long.valueOf(-1);
			if (sysDownload) {
				mSysDownload = new UpgradeSysDownloadModel(mContext);
				id = Long.valueOf(mSysDownload.startDownload(mInfo));
				saveUpgradeCache(mInfo, id.longValue());
			} else {
				mDownload = new UpgradeDownloadModel(mContext);
				id = Long.valueOf(mDownload.startDownload(mInfo));
				saveUpgradeCache(mInfo, id.longValue());

			}
			showUpgradeLog("upgradeNow bSysDownload="
					+ Boolean.toString(sysDownload) + " id=" + id);

			startCheckUpgrade();
		}
	}

	/**
	 * Like upgradeNow, but the system downloader is built with its extra true argument and no
	 * server check follows.
	 */
	@Override
	public void upgradeForce() {
		showUpgradeLog("upgradeForce");
		if (mInfo != null) {
			Long id = Long.valueOf(-1);
			if (mView.isSysDownload()) {
				mSysDownload = new UpgradeSysDownloadModel(mContext, true);
				id = Long.valueOf(mSysDownload.startDownload(mInfo));
				saveUpgradeCache(mInfo, id.longValue());
			} else {
				mDownload = new UpgradeDownloadModel(mContext);
				id = Long.valueOf(mDownload.startDownload(mInfo));
				saveUpgradeCache(mInfo, id.longValue());
			}
		}
	}

	/**
	 * Records under ".upgrade.showed" that the user postponed, then asks for the one-time server
	 * check, which does nothing if it already ran.
	 */
	@Override
	public void upgradeLater() {
		showUpgradeLog("upgradeLater");
		final String packageName = mContext.getApplicationInfo().packageName;

		PreferenceHelper.getInstance(mContext).putBoolean(
				packageName + ".upgrade.showed", true);

		startCheckUpgrade();
	}

	@Override
	public void upgradeInstallLater() {
		showUpgradeLog("upgradeInstallLater");
		final String packageName = mContext.getApplicationInfo().packageName;

		PreferenceHelper.getInstance(mContext).putBoolean(
				packageName + ".upgrade.showed", true);

		startCheckUpgrade();
	}

	/**
	 * Hands the file to the installer and then runs the one-time server check; the saved cache
	 * keys are left in place.
	 */
	@Override
	public void upgradeInstall(String fileName) {
		AppUtils.installApk(mContext, fileName);
		showUpgradeLog("installNormal=" + fileName);
		// 开始下次检查更新
		startCheckUpgrade();
	}

	/**
	 * Answers a manual check from another screen using the shared CacheModel and mInfo. A
	 * mandatory update is reported as no upgrade; otherwise the download status chooses between
	 * the install dialog, a waiting toast, or clearing the cache and offering the upgrade again.
	 */
	public void onCheckUpgrade(final ICheckUpgradeView checkView) {

		Logger.log("<upgrade>onCheckUpgrade");

		final Context context = checkView.getContext();
		final CacheModel cache = CacheModel.getInstance(context);
		if (cache.hasUpgrade() && mInfo != null) {
			final UpgradeInfo info = mInfo;
			if (info.getMandatory().equals("Y")) {
				checkView.showNoUpgradeDialog();
				return;
			}

			setOnCheckDownloadListner(context, info,
					new ICheckDownloadStateListener() {
						@Override
						public void OnResponse(int nStatus, String fileName) {
							switch (nStatus) {
							case 0:
								Logger.log("<upgrade>onCheckUpgrade status=0");
								// 下载完成
								checkView.showInstallDialog(info, fileName);
								break;
							case 1:
								Logger.log("<upgrade>onCheckUpgrade status=1");
								// 没下载完成
								ToastUtil.show(context, "正在为您下载新版本，请稍等！");
								break;
							case 2:
								Logger.log("<upgrade>onCheckUpgrade status=2");
								clearUpgradeCache();
								checkView.showUpgradeDialog(info);
								break;
							}
						}
					});
			return;
		} else {
			checkView.showNoUpgradeDialog();
		}
	}

	/**
	 * Queries the stored download's status and reports it before returning: 0 only if the model
	 * says finished and the file exists, 1 while downloading, and 2 when the download must start
	 * over. It returns false for status 2 or a missing file and true otherwise; status reads use
	 * mContext, and the passed context is only null-checked.
	 */
	public boolean setOnCheckDownloadListner(final Context context,
			final UpgradeInfo info, final ICheckDownloadStateListener listener) {
		if (context == null || info == null || listener == null) {
			return false;
		}

		Long id = info.getId();
		int status = getDownloadStatus(mContext, id);
		Logger.log("<upgrade>setOnCheckDownloadListner status=" + status);
		final CacheModel cache = CacheModel.getInstance(mContext);

		switch (status) {
		case 0:
			String fileName = getFileName(mContext, id);
			Logger.log("<upgrade>setOnCheckDownloadListner downloadFinish="
					+ fileName);
			if (Boolean.valueOf(FileUtils2.exists(fileName))) {
				listener.OnResponse(0, fileName);
			} else {
				listener.OnResponse(2, null);
				return false;
			}
			break;
		case 1:
			listener.OnResponse(1, null);
			break;
		case 2:
			listener.OnResponse(2, null);
			return false;
		}

		return true;
	}

	public void showUpgradeDialog() {
		showUpgradeLog("showUpgradeDialog");
		mView.showUpgradeDialog(mInfo);
	}
}
