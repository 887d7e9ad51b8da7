/*
 * Posts the fields of an UpgradeReqInfo as JSON to its URL and hands the parsed UpgradeInfoList to
 * one listener. Setting the listener registers a ManufacturerInfoManager callback, and its events
 * 0 and 1 start a daemon timer that starts a new thread every 60 seconds to run the post. The
 * first non-null response body is sent to the Handler, which parses it, notifies the listener and
 * unregisters the callback, while the worker thread cancels the timer. Once cancelled, the timer
 * is set to null, so this instance never polls again.
 */
package com.quarero.carnet.base.upgrade.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarero.carnet.base.manager.ManufacturerInfoManager;
import com.quarero.carnet.base.manager.ManufacturerInfoManager.ManufacturerInfoCallback;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfoList;
import com.quarero.carnet.base.upgrade.bean.UpgradeReqInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeCheckModel implements IUpgradeCheckModel {
	protected static final String TAG = UpgradeCheckModel.class.getSimpleName();

	private Context mContext;
	private UpgradeReqInfo reqInfo;
	/**
	 * A daemon timer, so it does not keep the process alive; StopRequest cancels it and sets it to
	 * null for good.
	 */
	private Timer mTimer = new Timer(true);
	private ICheckUpgradeListener mListener;

	public UpgradeCheckModel(Context context, UpgradeReqInfo req) {
		mContext = context;
		reqInfo = req;
	}

	private TimerTask mTimerTask;

	private void StartRequest() {
		synchronized (UpgradeCheckModel.this) {
			// Starts only if the timer still exists, no list has been parsed and no task is
			// scheduled, so repeated callback events never stack duplicate polling tasks.
			if (mTimer != null && upgradeList == null && mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						new Thread(runnable).start();
					}
				};// 创建计时器

				// Delay 0 and period 60000 ms: the first post runs at once, then once a minute
				// until some post returns a body.
				mTimer.schedule(mTimerTask, 0, 60 * 1000);// 启动计时器
			}
		}
	}

	/**
	 * After this, mTimer is null, so the guard in StartRequest stays false for the rest of this
	 * object's life.
	 */
	private void StopRequest() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private UpgradeInfoList upgradeList;

	private void notifyObserver(UpgradeInfoList upgradeList) {
		mListener.OnResponse(upgradeList);
	}

	/**
	 * Sends only the request fields that are non-null, so if only apkType is "a", the body is
	 * {"apkType":"a"}; customCode goes out under the key "code". Returns the body only for HTTP
	 * 200; any other status or any caught exception gives null, which the worker treats as "try
	 * again on the next tick".
	 */
	public String post() {
		String uri = reqInfo.getUrl();
		HttpPost httpPost = new HttpPost(uri);
		httpPost.addHeader("Content-Type", "application/json");
		try {
			JSONObject jsonobject = new JSONObject();
			String apkType = reqInfo.getApkType();
			String osType = reqInfo.getOsType();
			String appVersion = reqInfo.getAppVersion();
			String packageName = reqInfo.getPackageName();
			String solutionProvider = reqInfo.getSolutionProvider();
			String manufacturer = reqInfo.getManufacturer();
			String icChip = reqInfo.getIcChip();
			String customCode = reqInfo.getCustomCode();
			String partnerType = reqInfo.getPartnerType();
			if (apkType != null) {
				jsonobject.put("apkType", apkType);
			}
			if (osType != null) {
				jsonobject.put("osType", osType);
			}
			if (appVersion != null) {
				jsonobject.put("appVersion", appVersion);
			}
			if (packageName != null) {
				jsonobject.put("packageName", packageName);
			}
			if (solutionProvider != null) {
				jsonobject.put("solutionProvider", solutionProvider);
			}
			if (manufacturer != null) {
				jsonobject.put("manufacturer", manufacturer);
			}
			if (icChip != null) {
				jsonobject.put("icChip", icChip);
			}
			if (customCode != null) {
				jsonobject.put("code", customCode);
			}
			if (partnerType != null) {
				jsonobject.put("partnerType", partnerType);
			}
			Log.i(TAG, " request:" + jsonobject);
			StringEntity se = new StringEntity(jsonobject.toString());
			se.setContentType("text/json");
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			response = httpClient.execute(httpPost);
			// A non-200 status falls through to the final return of null without reading the
			// entity.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
				Log.i(TAG, " response:" + result);
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that built this model, not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_HTTP_OK:
				try {
					String str = (String) msg.obj;
					// If parsing throws, the exception is only printed: the listener is not called
					// and the manufacturer callback stays registered.
					UpgradeCheckModel.this.upgradeList = UpgradeInfoList
							.parseJson(str);
					notifyObserver(UpgradeCheckModel.this.upgradeList);
					// 停止检测
					ManufacturerInfoManager.getInstance(mContext)
							.removeCallback(mNetworkObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * The only message type the handler acts on; it carries the raw response string in obj.
	 */
	private static final int MSG_HTTP_OK = 1;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Locks the Runnable object itself, so if ticks overlap, their posts run one after
			// another rather than at the same time.
			synchronized (this) {
				String str = post();
				if (str != null) {
					Message msg = Message.obtain();
					msg.what = MSG_HTTP_OK;
					msg.obj = str;
					handler.sendMessage(msg);
					// Stops polling right after queuing the message, so one successful response
					// ends all further requests from this instance.
					StopRequest();
				}
			}
		}
	};

	private ManufacturerInfoCallback mNetworkObserver = new ManufacturerInfoCallback() {

		@Override
		public void update(int event) {
			// Events 0 and 1 both begin polling, and every other event is ignored; the guard in
			// StartRequest makes a second start harmless.
			switch (event) {
			case 0:
				StartRequest();
				break;
			case 1:
				StartRequest();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setOnCheckUpgradeInfoListener(ICheckUpgradeListener listener) {
		mListener = listener;
		// Nothing is requested until this is called; registering the observer is what lets later
		// events start polling.
		ManufacturerInfoManager.getInstance(mContext).addCallback(mNetworkObserver);
	}
}
