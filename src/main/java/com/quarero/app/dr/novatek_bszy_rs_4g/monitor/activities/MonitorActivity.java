/*
 * Runs one remote photo or video capture task and shows its progress until it succeeds, fails or
 * is closed. onCreate reads the "photo" extra and builds the panel. It then starts a worker thread
 * that queries the current task once and sends a "remote_img" or "remote_video" request when no
 * task is in progress. After that a polling thread queries the status every 2 seconds. Each result
 * goes through updateStatusUi, which maps the status string to a failed, in-progress or done step
 * for updateStepView on the UI thread. The fields updateEnabled, taskStatus, statusThread and
 * waitLock are shared between the UI thread, API callbacks and the two worker threads; onDestroy
 * stops polling and unregisters the message receiver.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteCaputerErrorKit;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;

/** 远程拍摄 */
public class MonitorActivity extends RemoteMapBaseActivity {
	
	/**
	 * Log tag passed to every LogUtils.d call in this class.
	 */
	private static final String TAG = "MonitorActivity.java";
	
	private TextView locationText;
	private TextView waitingText;		// 提示
	private TextView reasonText;		// 失败原因
	private LinearLayout statusLoadingLayout;	// 进行中布局
	private ImageView statusLoadingImage;		// 进行中图片
	private TextView statusLoadingText;	// 进行中文字
	private TextView statusDoneText;	// 完成
	private TextView statusFailedText;	// 失败
	private TextView closeTaskText;		// 关闭任务
	private TextView checkHistoryText;	// 拍录历史

	/**
	 * Non-null while polling runs; stopStatusThread sets it to null, and the polling loop uses
	 * that as its exit condition.
	 */
	private Thread statusThread;		// 状态更新
	/**
	 * Written under waitLock in onDestroy and read under it in refreshStatus, so a polling thread
	 * is never started after the activity is destroyed.
	 */
	private boolean statusDestroyed;
	/**
	 * Monitor for the 2-second poll wait and the notifyAll wake-up, and the guard for
	 * statusDestroyed.
	 */
	private final byte[] waitLock = new byte[0];
	/**
	 * Gates both polling and UI updates from polls. It starts true, is false while a new task
	 * request is in flight, becomes true again when the request succeeds, and stays false after a
	 * failed request or a terminal poll.
	 */
	private boolean updateEnabled = true;
	/**
	 * Last status applied to the UI, with null stored as ""; clickCloseTask reads it to decide
	 * whether to ask before closing.
	 */
	private String taskStatus;

	private TimaLoadingDialog loadingDialog;
	private Animation loadingAnimation;
	
	private BroadcastReceiver msgReceiver;
	
	/**
	 * The title depends on isPhoto. reasonText is underlined, and in the failed step
	 * updateStepView gives it a click listener that opens the error-code dialog.
	 */
	private void initViews(View panelView, boolean isPhoto) {
		
		setActionTitle(isPhoto ? "远程拍照" : "远程录制");
		setActionRight("拍录历史");
		
		locationText = panelView.findViewById(R.id.remote_location_text);
		waitingText = panelView.findViewById(R.id.remote_note_watting);
		reasonText = panelView.findViewById(R.id.remote_note_reason);
		reasonText.setPaintFlags(reasonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		statusLoadingLayout = panelView.findViewById(R.id.remote_status_loading_layout);
		statusLoadingImage = panelView.findViewById(R.id.remote_status_loading);
		statusLoadingText = panelView.findViewById(R.id.remote_status_loading_text);
		statusDoneText = panelView.findViewById(R.id.remote_status_done);
		statusFailedText = panelView.findViewById(R.id.remote_status_failed);
		closeTaskText = panelView.findViewById(R.id.remote_close_task);
		checkHistoryText = panelView.findViewById(R.id.remote_check_history);
		
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_black);
		
	}
	
	/**
	 * Null and any unlisted value are non-terminal. For example, "UPLOADING" returns false so
	 * polling goes on, while "EXPIRED" returns true.
	 */
	private boolean isTerminalStatus(String status) {
		if (status != null) {
			switch (status) {
				case "NO":
				case "SUCCESS":
				case "CANCEL":
				case "COMMON_ERROR":	// 普通错误
				case "RECORD_FAILED":	// 录制失败
				case "UPLOAD_FAILED":	// 云端上传失败
				case "EXPIRED":			// 超时
				case "REJECTED":		// 摄像头正在使用
				case "OUT_OF_DATA_TRAFFIC":		// 流量包不够
					return true;
				default:
					break;
			}
		}
		return false;
	}
	
	private void openHistory() {
		// Clears the stored monitor push messages and hides the dot before opening the history
		// list.
		PushMsgKit.cleanMonitorMsg(this);
		showMsgDot(false);
		startActivity(new Intent(this, MonitorListActivity.class));
	}
	
	private void registerMsgReceiver() {
		// Sets the dot from the current unread state, then refreshes it on each local broadcast
		// with this action until onDestroy unregisters the receiver.
		showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showMsgDot(PushMsgKit.hasUnreadMonitorMsg());
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver,
				new IntentFilter("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without an intent the mode cannot be read, so the activity closes at once.
		if (intent == null) {
			toast("Missing photo param");
			finish();
			return;
		}
		// Defaults to photo mode when the extra is absent.
		boolean isPhoto = intent.getBooleanExtra("photo", true);
		
		View panelView = setFixedView(R.layout.panel_remote_capture);
		initViews(panelView, isPhoto);
		registerMsgReceiver();
		
		// A null status becomes "" and falls to the default branch, so the in-progress view with
		// "正在处理..." shows before the first query returns.
		updateStatusUi(null, null, null, null);
		refreshStatus(isPhoto);
		
	}

	/**
	 * queryTaskStatus blocks on the network, so the first query, the optional new task and the
	 * start of polling all run on a background thread.
	 */
	private void refreshStatus(final boolean isPhoto) {
		
		showLoading("正在获取状态...");
		
		new Thread() {
			@Override
			public void run() {
				
				// 查询状态
				boolean isProcessing = doQueryTaskStatus(MonitorActivity.this, true);
				// A terminal status or a failed first query both lead here, and no new task is
				// sent once the activity is finishing.
				if (!isProcessing && !isFinishing()) {
					// 没有进行中的任务
					LogUtils.d(TAG, "doUpdateStatus: No Pending task");
					doBeginNewTask(MonitorActivity.this, isPhoto);
				} else {
					LogUtils.d(TAG, "doUpdateStatus: Half time task");
				}
				
				// The loading dialog is hidden whether or not a new task was started.
				doHideLoading(MonitorActivity.this);
				
				// 开始循环 Polling
				synchronized (waitLock) {
					// Holding waitLock here and in onDestroy means either the flag is already set
					// and no thread starts, or the thread starts first and onDestroy's
					// stopStatusThread then ends it.
					if (!statusDestroyed) {
						doStartStatusThread(MonitorActivity.this);
					}
				}
			}
		}.start();
		
	}
	
	@Override
	public void onDestroy() {
		// The flag is set under the lock before stopping the thread, so a refreshStatus worker
		// still running cannot start polling afterwards.
		super.onDestroy();
		synchronized (waitLock) {
			statusDestroyed = true;
		}
		stopStatusThread();
		unregisterMsgReceiver();
	}
	
	@Override
	public void onMapUpdate(double lat, double lng, String polledTime, String address) {
		super.onMapUpdate(lat, lng, polledTime, address);
		locationText.setText(address);
	}
	
	//  Loading
	// -------------------------------------------------------------

	private void showLoading(final String msg) {
		// Safe to call from worker threads because it posts to the UI thread; the dialog is
		// created once and reused for later messages.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new TimaLoadingDialog(MonitorActivity.this);
				}
				loadingDialog.setMsg(msg);
				loadingDialog.show();
			}
		});
	}
	
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}
	
	private void showErrorDialog(String code) {
		// The code comes from the task's description and can be "" when the server gave none; the
		// text is looked up from the code.
		String message = RemoteCaputerErrorKit.getMsg(code);
		new TimaMsgDialog.Builder(this)
				.setMsg("错误码 " + code)
				.setSubMsg(message)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
	
	//  Monitor
	// -------------------------------------------------------------
	
	/** 开始采集 */
	private void beginNewTask(final boolean isPhoto) {
		// 清除所有消息
		if (isMsgDotShown()) {
			showMsgDot(false);
			PushMsgKit.cleanMonitorMsg(this);
		}
		
		LogUtils.d(TAG, "startNewTask");
		// Turning updateEnabled off makes pollStatus skip its queries while the asynchronous start
		// request is in flight, so a stale status cannot overwrite the UI.
		updateEnabled = false;
		requestRemoteTask(isPhoto);
		
	}
	
	private void requestRemoteTask(boolean isPhoto) {
		ApiRequest.RemoteInvocation remoteRequest = new ApiRequest.RemoteInvocation();
		remoteRequest.operation = isPhoto ? "remote_img" : "remote_video";
		
		Api.getInstance().remoteInvocation(remoteRequest, new ApiNewListener<ApiResponse.RemoteInvocation>() {
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(ApiResponse.RemoteInvocation response) {
				if (response != null && response.returnSuccess) {
					LogUtils.d(TAG, "doStartNewTask: onSuccess");
					// Re-enables polling and resets the view to the generic in-progress state
					// until the next poll fills in the real status.
					updateEnabled = true;
					updateStatusUi(null, null, null, null);
				}
			}
			
			@Override
			public void onFailure(ApiResponse.BaseResponse errorMsg) {
				LogUtils.d(TAG, "doStartNewTask: onFailure: " + errorMsg.returnErrCode);
				// Keeping updateEnabled false stops polls from replacing the failure view set
				// below.
				updateEnabled = false;
				// Both server codes map to OUT_OF_DATA_TRAFFIC, and either one passes "8001" as
				// the description shown in the error dialog.
				if ("CARNET_8001".equals(errorMsg.returnErrCode) || "CARNET_8002".equals(errorMsg.returnErrCode)) {
					updateStatusUi("OUT_OF_DATA_TRAFFIC", null, null, "8001");
				} else {
					updateStatusUi("COMMON_ERROR", null,null, null);
				}
			}
			
			@Override
			public void onCancel() {}
			
		});
	}
	
	private boolean queryTaskStatus(boolean isRefresh) {
		ApiRequest.GetTaskStatus statusRequest = new ApiRequest.GetTaskStatus();
		
		// Passes no listener and blocks on await, so the caller must be a background thread;
		// refreshStatus and the polling thread both are.
		ApiNewConcurrent con = Api.getInstance().getTaskStatus(statusRequest, null);
		con.await();
		// Once the activity is finishing, a response is ignored and the method falls through to
		// the final return, which gives false.
		if (con.isSuccessful() && !isFinishing()) {
			ApiResponse.GetTaskStatus response = (ApiResponse.GetTaskStatus) con.response;
			if (response != null && response.returnSuccess) {
				// A refresh query only decides whether a task is running and leaves the UI alone.
				// A poll updates it only while updateEnabled is true.
				if (!isRefresh) {
					if (updateEnabled) {
						updateStatusUi(response.status, response.taskProgress, response.type, response.description);
					}
				}
				// True for a successful response whose status is not terminal. A terminal status
				// stops polling and, when called from refreshStatus, starts a new task unless the
				// activity is finishing. A failure does the same from refreshStatus only; a poll
				// that fails keeps polling.
				return !isTerminalStatus(response.status);
			}
		}
		return !isRefresh && !isFinishing();
	}
	
	private void closeTask() {
		// The loading dialog opens in onStart and closes in every callback. The activity finishes
		// only on a response with returnSuccess; a response with returnSuccess false just closes
		// the dialog.
		ApiNewListener<ApiResponse.CloseTask> listener = new ApiNewListener<ApiResponse.CloseTask>() {
			@Override
			public void onStart() {
				doShowLoading(MonitorActivity.this, "正在关闭任务...");
			}
			
			@Override
			public void onSuccess(ApiResponse.CloseTask response) {
				doHideLoading(MonitorActivity.this);
				
				if (response != null && response.returnSuccess) {
					toast("关闭任务成功");
					finish();
				}
			}
			
			@Override
			public void onCancel() {
				doHideLoading(MonitorActivity.this);
			}
			
			@Override
			public void onFailure(ApiResponse.BaseResponse errorMsg) {
				doHideLoading(MonitorActivity.this);
				toast("关闭任务失败！");
			}
			
		};
		
		ApiRequest.CloseTask request = new ApiRequest.CloseTask();
		Api.getInstance().closeTask(request, listener);
		
	}
	
	//  UI
	// -------------------------------------------------------------
	
	private void updateStepView(int step, String msg, final String desc) {
		
		// Every status view is hidden and the spinner stopped first, so only the views for the
		// chosen step show; a step other than -1, 0 or 1 leaves them all hidden.
		reasonText.setVisibility(View.GONE);
		waitingText.setVisibility(View.GONE);
		closeTaskText.setVisibility(View.GONE);
		checkHistoryText.setVisibility(View.GONE);
		statusLoadingLayout.setVisibility(View.GONE);
		statusDoneText.setVisibility(View.GONE);
		statusFailedText.setVisibility(View.GONE);
		statusLoadingImage.clearAnimation();
		
		switch (step) {
			case -1:		// 失败！
				reasonText.setVisibility(View.VISIBLE);
				// The listener captures this call's desc, so the dialog shows the error code of
				// the latest failure.
				reasonText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showErrorDialog(desc);
					}
				});
				closeTaskText.setVisibility(View.VISIBLE);
				statusFailedText.setVisibility(View.VISIBLE);
				statusFailedText.setText(msg);
				break;
			case 0:		// 进行中
				waitingText.setVisibility(View.VISIBLE);
				closeTaskText.setVisibility(View.VISIBLE);
				statusLoadingLayout.setVisibility(View.VISIBLE);
				statusLoadingImage.startAnimation(loadingAnimation);
				statusLoadingText.setText(msg);
				break;
			case 1:		// 完成
				waitingText.setVisibility(View.VISIBLE);
				checkHistoryText.setVisibility(View.VISIBLE);
				statusDoneText.setVisibility(View.VISIBLE);
				statusDoneText.setText(msg);
				break;
		}
		
	}
	
	/**
	 * Called from the polling thread, API callbacks and onCreate; the work is posted to the UI
	 * thread and skipped entirely once the activity is finishing.
	 */
	private synchronized void updateStatusUi(final String status, final String photoProgress, final String type,
			final String desc) {
		
		if (isFinishing()) {
			return;
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Storing "" instead of null keeps the string switch below from throwing, because
				// a Java switch on a null String throws NullPointerException.
				taskStatus = status == null ? "" : status;

				String task = type == null ? "" : type;
				String errorCode = desc == null ? "" : desc;
				// Any type other than "VIDEO", including null, is shown with photo wording.
				boolean isPhoto = !"VIDEO".equals(task);

				int step = 0;
				String message = "";
				
				// For example, status "RECORDING" with type "VIDEO" gives step 0 and "正在录制视频...",
				// while "SUCCESS" with type null gives step 1 and "拍照上传完成". Unlisted statuses such
				// as "NO" take the default in-progress branch.
				switch (getTaskStatus(MonitorActivity.this)) {
					case "TODO":				// 待检测
					case "RECORDING":			// 录制中
					case "UPLOADING":			// 上传中
					default:
						// 等待中
						step = 0;
						message = "正在处理...";
						if ("TODO".equals(taskStatus)) {
							
							message = "正在检测网络...";
							
						} else if ("RECORDING".equals(taskStatus)) {
							
							message = isPhoto ? "正在拍摄照片..." : "正在录制视频...";
						
						} else if ("UPLOADING".equals(taskStatus)) {
							
							message = isPhoto ? "正在上传照片..." : "正在上传视频...";
							
						}
						break;
					case "SUCCESS":
						// 采集完成
						step = 1;
						message = isPhoto ? "拍照上传完成" : "视频上传完成";
						break;
					case "CANCEL":				// 任务取消
						// 失败！
						step = -1;
						message = "任务已取消";
						break;
					case "OUT_OF_DATA_TRAFFIC":		// 流量包不够
						// 失败！
						step = -1;
						message = "云空间已超上限，无法发起任务";
						break;
					case "EXPIRED":				// 超时
						// 失败！
						step = -1;
						message = "网络超时，请关闭任务重试";
						break;
					case "RECORD_FAILED":		// 录制失败
						// 失败！
						step = -1;
						message = isPhoto ? "拍摄照片失败，请关闭任务重试" : "录制视频失败，请关闭任务重试";
						break;
					case "UPLOAD_FAILED":		// 云端上传失败
						// 失败！
						step = -1;
						message = isPhoto ? "上传照片失败，请关闭任务重试" : "上传视频失败，请关闭任务重试";
						break;
					case "REJECTED":			// 摄像头正在使用
						// 失败！
						step = -1;
						message = "摄像头被占用";
						break;
					case "COMMON_ERROR":		// 普通错误
						// 失败！
						step = -1;
						message = "发起任务失败，请关闭任务重试";
						break;
				}
				updateStepView(step, message, errorCode);
			}
		});
	}
	
	//  Polling
	// -------------------------------------------------------------
	
	private void startStatusThread() {
		// The null check allows only one polling thread per activity.
		if (statusThread == null) {
			statusThread = new Thread(
					new Runnable() {
						@Override
						public void run() {
							LogUtils.d(TAG, "status Thread started...");
							// Each pass polls, then waits up to 2000 ms; the loop ends after
							// stopStatusThread nulls the field.
							while (statusThread != null) {
								doPollStatus(MonitorActivity.this);
								synchronized (waitLock) {
									try {
										// The timeout sets the poll interval, and
										// stopStatusThread's notifyAll cuts the wait short so the
										// thread can exit without waiting out the full interval.
										waitLock.wait(2000);
									} catch (InterruptedException e) {
										// An interrupt is only logged; the loop keeps running
										// until the field is null.
										e.printStackTrace();
									}
								}
							}
							LogUtils.d(TAG, "status Thread stopped...");
						}
					}
			);
			statusThread.start();
		}
	}
	
	private void stopStatusThread() {
		if (statusThread != null) {
			// Cleared before the wake-up so the woken thread sees null and leaves its loop.
			statusThread = null;
			// 唤醒
			synchronized (waitLock) {
				waitLock.notifyAll();
			}
		}
	}
	
	private void pollStatus() {
		// Once a query returns false (terminal status or finishing activity),
		// updateEnabled stays false and later iterations do nothing, though the thread keeps
		// waking until onDestroy.
		if (updateEnabled) {
			updateEnabled = queryTaskStatus(false);
		}
	}
	
	private void unregisterMsgReceiver() {
		// The null check makes a second call a no-op, and the receiver is registered only once in
		// onCreate.
		if (msgReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
	}
	
	// Buttons
	// -------------------------------------------------------------
	
	@Override
	public void clickBack(View view) {
		onBackPressed();
	}
	
	@Override
	public void clickActionR(View view) {
		openHistory();
	}
	
	public void clickCheckHistory(View view) {
		openHistory();
	}
	
	/** 关闭本次任务 */
	public void clickCloseTask(View view) {
		// A terminal status closes the screen directly. Any other status, including the initial
		// "", asks for confirmation and then sends the close request.
		if (isTerminalStatus(taskStatus)) {	// 可直接返回
			finish();
		} else {
			// 提示对话框
			new TimaMsgDialog.Builder(this)
					.setMsg("确定要结束此次任务吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doCloseTask(MonitorActivity.this);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Static helpers that forward to the private members; each takes the activity explicitly, and
	 * the setters return the value they just stored.
	 */
	public static boolean doQueryTaskStatus(MonitorActivity monitorActivity, boolean isRefresh) {
		return monitorActivity.queryTaskStatus(isRefresh);
	}
	
	public static void doBeginNewTask(MonitorActivity monitorActivity, boolean isPhoto) {
		monitorActivity.beginNewTask(isPhoto);
	}
	
	public static void doPollStatus(MonitorActivity monitorActivity) {
		monitorActivity.pollStatus();
	}
	
	public static void doStartStatusThread(MonitorActivity monitorActivity) {
		monitorActivity.startStatusThread();
	}
	
	/**
	 * Writes updateEnabled without any lock, like the instance code does.
	 */
	public static boolean setUpdateEnabled(MonitorActivity monitorActivity, boolean enabled) {
		monitorActivity.updateEnabled = enabled;
		return monitorActivity.updateEnabled;
	}
	
	public static void doUpdateStepView(MonitorActivity monitorActivity, int step, String msg, String desc) {
		monitorActivity.updateStepView(step, msg, desc);
	}
	
	public static byte[] getWaitLock(MonitorActivity monitorActivity) {
		return monitorActivity.waitLock;
	}
	
	public static void doHideLoading(MonitorActivity monitorActivity) {
		monitorActivity.hideLoading();
	}
	
	public static String getTaskStatus(MonitorActivity monitorActivity) {
		return monitorActivity.taskStatus;
	}
	
	public static void doShowLoading(MonitorActivity monitorActivity, String msg) {
		monitorActivity.showLoading(msg);
	}
	
	public static TimaLoadingDialog getLoadingDialog(MonitorActivity monitorActivity) {
		return monitorActivity.loadingDialog;
	}
	
	public static TimaLoadingDialog setLoadingDialog(MonitorActivity monitorActivity, TimaLoadingDialog timaLoadingDialog) {
		monitorActivity.loadingDialog = timaLoadingDialog;
		return monitorActivity.loadingDialog;
	}
	
	public static void doCloseTask(MonitorActivity monitorActivity) {
		monitorActivity.closeTask();
	}
	
	public static Thread getStatusThread(MonitorActivity monitorActivity) {
		return monitorActivity.statusThread;
	}
	
	public static void doShowErrorDialog(MonitorActivity monitorActivity, String code) {
		monitorActivity.showErrorDialog(code);
	}
	
	public static String setTaskStatus(MonitorActivity monitorActivity, String status) {
		monitorActivity.taskStatus = status;
		return monitorActivity.taskStatus;
	}
	
	public static void doShowStatus(MonitorActivity monitorActivity, String status, String photoProgress, String type, String desc) {
		monitorActivity.updateStatusUi(status, photoProgress, type, desc);
	}
	
}
