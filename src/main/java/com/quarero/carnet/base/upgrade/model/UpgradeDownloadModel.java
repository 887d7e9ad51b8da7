/*
 * Downloads an upgrade APK with AsyncHttpClient into a temporary file under AppConfig.ROOT_PATH +
 * "upgrade/", shows progress in one notification, then renames the file and starts installation.
 * startDownload deletes any earlier copies, streams into packageName.apk.tmp and, on success,
 * renames it to packageName.apk before calling ApkInstaller. The static helpers build their path
 * from the context's own package name and do not use upId.
 */
package com.quarero.carnet.base.upgrade.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.quarero.carnet.base.ApkUtils.ResourceIds;
import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.base.util.ApkInstaller;
import com.quarero.carnet.base.util.FileUtils2;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;

import java.io.File;

import org.apache.http.Header;

public class UpgradeDownloadModel implements IUpgradeDownloadModel {
	protected static final String TAG = UpgradeDownloadModel.class
			.getSimpleName();

	private Context mContext;
	private UpgradeInfo mInfo;
	private String mDownloadPath;
	NotificationManager mNotifyManager;
	Notification.Builder notifyBuilder;
	/**
	 * The one notification id used by every notify and cancel call here, so each progress update
	 * replaces the previous one instead of adding a new notification.
	 */
	public final int NOTIFICATION_FLAG = 1005;

	public UpgradeDownloadModel(Context context) {
		mNotifyManager = null;
		notifyBuilder = null;

		mContext = context;
		mDownloadPath = getDownloadPath();
		FileUtils2.createDir(mDownloadPath);

		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public Long startDownload(final UpgradeInfo info) {
		showUpgradeLog("startDownload");
		mInfo = info;
		notifyBuilder = getNotification(info);
		mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());

		FileUtils2.createDir(AppConfig.ROOT_PATH
				+ "upgrade/");
		String url = info.getDownloadUrl();
		final String packageName = info.getPackageName();

		// For example, package "p.q" gives ROOT_PATH + "upgrade/p.q.apk", and the download is
		// written to that path plus ".tmp".
		final String path = mDownloadPath + packageName + ".apk";
		// Both files are deleted first, so the range handler starts from byte 0 rather than
		// resuming into a stale partial file, and no old APK is left at the final path.
		FileUtils2.deleteFile(path + ".tmp");
		FileUtils2.deleteFile(path);
		File temp = new File(path + ".tmp");

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, new RangeFileAsyncHttpResponseHandler(temp) {
			// Counts notification updates, to limit how often the notification is refreshed during
			// the download.
			int downloadCount = 0;

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				showUpgradeLog("onFailure:" + path);

				notifyBuilder.setContentText("下载失败");
				mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The first call always updates; after that, an update happens only when the
				// percentage minus 1 exceeds the count. With the count at 1, 2% gives 1 > 1 and is
				// skipped, while 3% gives 2 > 1, updates and raises the count to 2.
				if (downloadCount == 0
						|| (int) (bytesWritten * 100L / totalSize) - 1 > downloadCount) {
					downloadCount += 1;

					String percent = (bytesWritten * 100L / totalSize) + "%";
					String progressStr = String.format("正在下载 %1$s", percent);
					notifyBuilder.setContentText(progressStr);
					mNotifyManager.notify(NOTIFICATION_FLAG,
							notifyBuilder.build());
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Resets the counter and rebuilds a fresh notification when the request actually
				// starts, replacing the one posted by startDownload.
				downloadCount = 0;

				mNotifyManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notifyBuilder = getNotification(mInfo);
				mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				showUpgradeLog("onSuccess:" + path);

				mNotifyManager.cancel(NOTIFICATION_FLAG);
				// Renames the finished .tmp file to the final .apk path before installing, so the
				// installer never sees a partial file under the final name.
				FileUtils2.renameFile((file.getPath()), path);
				ApkInstaller.installApk(mContext, new File(path));
			}
		});

		// Always -1: this implementation hands out no download id.
		return (long) -1;
	}

	@Override
	public void stopDownload() {
	}

	/**
	 * Deletes both the final and the .tmp file at the path from getFileName; upId does not affect
	 * which files are removed.
	 */
	public static void stopDownload(Context context, Long upId) {
		String fileName = getFileName(context, upId);
		FileUtils2.deleteFile(fileName);
		FileUtils2.deleteFile(fileName + ".tmp");
	}

	/**
	 * Returns 0 if the final APK exists and 2 otherwise; it never returns the "downloading" code 1
	 * that UpgradeSysDownloadModel can report.
	 */
	public static int getDownloadStatus(Context context, final Long upId) {
		String fileName = getFileName(context, upId);
		if (FileUtils2.isFileExists(fileName))
			return 0;
		return 2;
	}

	public static String getFileName(Context context, long upId) {
		String packageName = context.getPackageName();
		return getDownloadPath() + packageName + ".apk";
	}

	private static String getDownloadPath() {
		return AppConfig.ROOT_PATH
				+ "upgrade/";
	}

	private void showUpgradeLog(String log) {
		Logger.info("<upgrade>" + mContext.getPackageName() + ">>" + log);
	}

	/**
	 * The content intent wraps an empty Intent with request code 0 and flags 0; the body first
	 * shows the changelog until progress text replaces it, and auto-cancel dismisses the
	 * notification when tapped.
	 */
	private Notification.Builder getNotification(UpgradeInfo info) {
		// 点击通知反应
		Intent resultIntent = new Intent();
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, 0);

		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(ResourceIds.ic_notification_base)
				.setTicker("开始下载:" + info.getAppName())
				.setContentTitle(info.getAppName())
				.setContentText(info.getChanglog()).setAutoCancel(true)
				.setContentIntent(resultPendingIntent).setNumber(1);
		return builder;
	}

}
