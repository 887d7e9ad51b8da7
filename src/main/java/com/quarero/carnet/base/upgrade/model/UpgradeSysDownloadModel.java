/*
 * Downloads an upgrade APK through the system DownloadManager and installs it when the download
 * completes. startDownload enqueues a request that saves the file under the public carnet/upgrade
 * folder, named after the app, and keeps the returned id in mId. The receiver registered by the
 * one-argument constructor waits for ACTION_DOWNLOAD_COMPLETE with that id, resolves the local
 * file and passes it to ApkInstaller, showing a toast when no file is found. In forced mode no
 * receiver is registered and the receiver would skip installing anyway, so completion is left to
 * the caller. Static helpers query DownloadManager by id for progress, status and file path.
 */
package com.quarero.carnet.base.upgrade.model;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.base.util.ApkInstaller;
import com.quarero.carnet.base.util.FileUtils2;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;

import java.io.File;

public class UpgradeSysDownloadModel implements IUpgradeDownloadModel {
	protected static final String TAG = UpgradeSysDownloadModel.class
			.getSimpleName();

	private DownloadManager mDownloadManager = null;
	private Context mContext = null;
	private long mId;
	private String mDownloadPath;
	/**
	 * Decides both how the request is shown to the user and whether the receiver installs on
	 * completion; only the two-argument constructor can set it to true.
	 */
	private Boolean mForce;

	public UpgradeSysDownloadModel(Context context) {
		mContext = context;
		mDownloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mDownloadPath = AppConfig.ROOT_PATH
				+ "upgrade/";
		FileUtils2.createDir(mDownloadPath);
		mForce = false;
		// Only this constructor registers the receiver, so stopBroadcastReceiver belongs only to
		// instances built here; Android throws IllegalArgumentException when unregistering a
		// receiver that was never registered.
		startBroadcastReceiver();
	}

	public UpgradeSysDownloadModel(Context context, boolean isForce) {
		mContext = context;
		mDownloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mDownloadPath = AppConfig.ROOT_PATH
				+ "upgrade/";
		FileUtils2.createDir(mDownloadPath);
		mForce = isForce;
	}

	/**
	 * +0=已下载长度<br>
	 * +1=文件总长度<br>
	 * +2=下载状态<br>
	 * +使用{DownloadManager.COLUMN_TOTAL_SIZE_BYTES}获取总长度;<br>
	 */
	public static int[] getBytesAndStatus(DownloadManager downloadManager,
			long downloadId) {
		// These defaults come back unchanged when the manager is null or no row matches the id;
		// status 0 matches no DownloadManager STATUS constant, so getDownloadStatus maps it to 2.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		if (downloadManager == null) {
			return bytesAndStatus;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c
						.getInt(c
								.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	/**
	 * 获得下载状态
	 * 
	 * @param context
	 * @param upId
	 * @return 1，下载中; 0，下载完毕; 2，下载失败
	 */
	public static int getDownloadStatus(Context context, final Long upId) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		int downloadStatus;
		// Paused, pending and running all count as "downloading" (1); successful gives 0; failed,
		// and the default status 0 for an unknown id, give 2.
		switch (getBytesAndStatus(downloadManager, upId)[2]) {
		case DownloadManager.STATUS_PAUSED:
		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			downloadStatus = 1;
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			downloadStatus = 0;
			break;
		case DownloadManager.STATUS_FAILED:
		default:
			downloadStatus = 2;
			break;
		}
		return downloadStatus;
	}

	/**
	 * Reads COLUMN_LOCAL_URI for the id and turns its path into an absolute file path; returns
	 * null if there is no row, the URI is null, or any exception is thrown (a null manager or
	 * cursor included), logging the error in that last case.
	 */
	private static String getDownloadedFile(Context context, long downloadId) {
		String res = null;
		try {
			DownloadManager downMgr = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cur = downMgr.query(query);
			if (cur.moveToFirst()) {
				String url = cur.getString(cur
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (url != null) {
					Uri uri = Uri.parse(url);
					res = new File(uri.getPath()).getAbsolutePath();
				}
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("UpgradeSysDownloadModel.java->getDownloadedFile:" + e.getMessage());
		}

		return res;
	}

	public static String getFileName(Context context, long upId) {
		return getDownloadedFile(context, upId);
	}

	/**
	 * A content URI is resolved through the MediaStore DATA column, and a file URI directly from
	 * its path; any other scheme gives null.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		String result = null;
		if ("content".equals(uri.getScheme())) {
			String[] filePathColumn = { MediaStore.Files.FileColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			result = cursor.getString(cursor
					.getColumnIndex(filePathColumn[0]));
			cursor.close();
		} else if ("file".equals(uri.getScheme())) {
			result = new File(uri.getPath()).getAbsolutePath();
		}
		return result;
	}

	/**
	 * Reads one integer column for the id; returns -1 when the manager is null or no row matches.
	 */
	private static int getInt(DownloadManager downloadManager, long id,
			String column) {
		int value = -1;
		if (downloadManager == null) {
			return value;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(id);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				value = c.getInt(c.getColumnIndex(column));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return value;
	}

	/**
	 * Reads one string column for the id, the same way as getInt; returns null when the manager is
	 * null or no row matches.
	 */
	private static String getString(DownloadManager downloadManager, long id,
			String column) {
		String value = null;
		if (downloadManager == null) {
			return value;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(id);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				value = c.getString(c.getColumnIndex(column));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return value;
	}

	private void startBroadcastReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mContext.registerReceiver(mReceiver, intent);
	}

	public static void stopDownload(Context context, Long upId) {
		((DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE)).remove(upId);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A broadcast without the id extra yields 0, which matches mId only if no download
				// has been started yet.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
                // Only the download started last by this instance is handled, and only when not
                // forced; completions of other downloads are ignored.
                if (downloadId == mId && !mForce) {
                    String file = getDownloadedFile(mContext, downloadId);
                    Logger.debug("UpgradeSysDownloadModel->onReceive, filePath:" + file);
                    if (file == null) {
                        ToastUtil.showShort(mContext, "升级失败，请稍后重试！");
                    } else {
                        File apkFile = new File(file);
                        // DownloadManager can report a local URI whose file is gone, so the file
                        // is checked before installing.
                        if (!apkFile.exists()) {
                            ToastUtil.showShort(mContext, "升级失败，请稍后重试！");
                            Logger.debug( "UpgradeSysDownloadModel->onReceive, file not exists!");
                        } else {
                            ApkInstaller.installApk(mContext, apkFile);
                        }
                    }
                }
            }
		}
	};

	public void stopBroadcastReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public Long startDownload(final UpgradeInfo info) {
		String url = info.getDownloadUrl();
		info.getVersion();
		info.getPackageName();
		String appName = info.getAppName();
		info.getMandatory();
		info.getChanglog();

		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		FileUtils2.createDir(AppConfig.ROOT_PATH
				+ "upgrade/");
		try {
			// If the public directory cannot be created, this throws IllegalStateException; it is
			// caught and the request keeps its default destination.
			request.setDestinationInExternalPublicDir("/carnet/upgrade/",
					appName + ".apk");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		request.setTitle(info.getAppName());
		request.setDescription(info.getAppName());
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
				| Request.NETWORK_WIFI);
		// When not forced, a toast wording is chosen by whether the package is already installed;
		// the last setVisibleInDownloadsUi call wins, so the download is listed in the Downloads
		// UI here.
		if (!mForce) {
			if (ApkInstaller.isAppInstalled(mContext, info.getPackageName())) {
				ToastUtil.showLong(mContext,
						"更新文件正在下载，请稍后...\n下载进度请在系统通知栏查看");
			} else {
				ToastUtil.showLong(mContext,
						"安装包正在下载中，请稍后...\n下载进度请在系统通知栏查看");
			}
			request.setVisibleInDownloadsUi(false);
			request.allowScanningByMediaScanner();// 设置媒体库可以扫描
			request.setVisibleInDownloadsUi(true);
		} else {
			// In forced mode the running system notification is turned off, and the final
			// setVisibleInDownloadsUi(false) keeps the download out of the Downloads UI.
			request.setShowRunningNotification(false);
			request.setVisibleInDownloadsUi(true);
			request.allowScanningByMediaScanner();
			request.setVisibleInDownloadsUi(false);
		}
		request.setMimeType("application/cn.trinea.download.file");

		// Each call overwrites mId, so the receiver and stopDownload act only on the most recent
		// download.
		mId = mDownloadManager.enqueue(request);

		return mId;
	}

	@Override
	public void stopDownload() {
		// Removes the download with the last enqueued id; before any startDownload, mId is still
		// 0.
		mDownloadManager.remove(mId);
	}



}
