/*
 * Hosts the app's main tab screen: a TabHost holding four embedded activities, switched by a row
 * of radio buttons, and starts the permission, push, analytics, location and session services.
 * onCreate requests storage and phone permissions under code 101 and location under code 102.
 * handlePhoneState and handleLocationPermission each do their work at most once, guarded by flags,
 * either right away or later when onRequestPermissionsResult reports the grant. Red dots on the
 * message and mine buttons come from stored badges, server checks and EventBus events, and are
 * cleared when the matching tab opens. The "why" extra and a "tid" URI parameter route a launch to
 * the message tab, the login screen or a topic page.
 */
package com.quarero.carnet.m.main.module;

import android.Manifest;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.quarero.permission.PermissionHelper;
import com.quarero.carnet.base.util.AccountUtils;
import com.quarero.carnet.base.util.LocationHelper;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.device.ManufacturerInfoManager;
import com.quarero.carnet.base.common.http.HttpClient;
import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.common.analytics.AnalyticsManager;
import com.quarero.carnet.base.common.analytics.AnalyticsSession;
import com.quarero.carnet.base.common.analytics.StatisticsEvent;
import com.quarero.carnet.codec.Encoder;
import com.quarero.carnet.m.shared.core.session.SessionManager;
import com.quarero.carnet.m.shared.ui.dialog.DialogHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.config.ApiUrls;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.library.core.CoreInitializer;
import com.quarero.carnet.m.main.library.core.CoreStartup;
import com.quarero.carnet.m.main.library.notify.NotifyStore;
import com.quarero.carnet.m.main.library.push.PushBadgeManager;
import com.quarero.carnet.m.main.library.push.PushEvent;
import com.quarero.carnet.m.main.module.guessgame.ActivityWeb;
import com.quarero.carnet.m.main.module.guessgame.config.ExtraKeys;
import com.quarero.carnet.m.main.module.homepage.event.PluginVtAddedEvent;
import com.quarero.carnet.m.main.module.homepage.view.ActivityHomepage;
import com.quarero.carnet.m.main.module.message.ActivityMessage;
import com.quarero.carnet.m.main.module.mine.ActivityMine;
import com.quarero.carnet.m.main.module.mine.about.AboutEvent;
import com.quarero.carnet.m.main.sns.activity.LoginSnsActivity;
import com.quarero.carnet.m.main.sns.activity.TopicInfoActivity;
import com.quarero.carnet.m.main.sns.activity.TopicsActivity;
import com.quarero.carnet.m.main.sns.prefs.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.statistics.Upload;
import com.quarero.sharesdk.ShareHelper;
import com.quarero.timastar.transfer.TransferConfig;
import com.quarero.timastar.transfer.TransferManager;
import com.usage.stats.StatsAgent;
import geo.location.client.LocationInfo;
import geo.location.client.model.LocationResult;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTabFrame extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private static final String logTag = ActivityTabFrame.class.getSimpleName();
	/**
	 * Requested together under code 101; if the result says only the settings screen can grant
	 * them, the activity finishes.
	 */
	private static final String[] requiredPermissions = new String[]{
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * Set to this in onCreate and read by callbacks, receivers and listeners, so it is null before
	 * onCreate runs.
	 */
	private Context activity;
	private TabHost tabHost;
	private RadioButton homeRadio;
	private RadioButton messageRadio;
	private RadioButton mineRadio;
	private ImageButton onRoadButton;
	/**
	 * -1 means no tab has been chosen, so the first setCurrentTab call always proceeds; 0, 1 and 2
	 * map to HOMEPAGE, MESSAGE and MINE.
	 */
	int currentTabIndex = -1;
	private TokenReceiver tokenReceiver;
	private BroadcastReceiver echoReceiver;
	private Handler handler = new Handler();
	private RadioButton cdlRadio;
	/**
	 * Time of the last back release that showed the exit toast; it starts at 0, so the first
	 * release always shows the toast.
	 */
	private long lastBackPressTime;
	private ImageView mineDot;
	private ImageView messageDot;
	/**
	 * Content intent of the MESSAGE tab; onCreate may set its MessageEx extra and onResume resets
	 * it to empty.
	 */
	private Intent messageIntent;
	/**
	 * Both flags keep the phone-state work and the heartbeat to one run per activity, because
	 * onCreate and the permission callback can both reach them.
	 */
	private boolean phoneStateHandled = false;
	private boolean locationHandled = false;

	/**
	 * Puts Build fields and a device id into JSON, using ANDROID_ID when the telephony id is
	 * empty, and returns the text run through Encoder.encode; any exception makes it return an
	 * empty string.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			//使用 Build 获取设备固有信息
			json.put("product", Build.PRODUCT);//产品名称
			json.put("model", Build.MODEL);//型号
			json.put("serial", Build.SERIAL);//硬件序列号
			json.put("brand", Build.BRAND);//品牌
			json.put("id", Build.ID);//构建ID
			json.put("manufacturer", Build.MANUFACTURER);//制造商
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);//设备id

			String device = Encoder.encode(json.toString());
			return device;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Opens TopicInfoActivity for the tid query parameter of the intent's data URI, e.g. tid=42
	 * starts it with topicId 42L. An empty tid, or one Long.parseLong rejects, shows an error
	 * toast; an intent with no data does nothing.
	 */
	private void openTopicFromIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			 String topicId = uri.getQueryParameter("tid");
			if (!TextUtils.isEmpty(topicId)) {
				try {
					Intent topicIntent = new Intent(this, TopicInfoActivity.class);
					topicIntent.putExtra("topicId", Long.parseLong(topicId));
					startActivity(topicIntent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(this, "错误帖子ID");
				}
			} else {
				ToastUtil.show(this, "错误帖子ID");
			}
		}
	}

	private void initSession() {
		SessionManager.getInstance(this).start();
	}

	private void initPushSdk() {
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	private void initCoreLibrary() {
		CoreInitializer.init(this);
	}

	/**
	 * Acts only when READ_PHONE_STATE is granted and only the first time: it sets the transfer
	 * device id, records the launch event and initialises the core library.
	 */
	private void handlePhoneState() {
		if (PermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}) && !phoneStateHandled) {
			Log.d(logTag, "handlePhoneStateByPermission. has READ_PHONE_STATE permission");
			TransferConfig.deviceId = AccountUtils.getDeviceId(activity);
			AnalyticsManager.getInstance(this.getPackageName()).record(StatisticsEvent.APP_LAUNCH);
			phoneStateHandled = true;
			initCoreLibrary();
		}
	}

	/**
	 * Sends the heartbeat once location permission is granted; the flag stops a second send when
	 * both onCreate and the code-102 result see the grant.
	 */
	private void handleLocationPermission() {
		if (PermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && !locationHandled) {
			sendHeartbeat();
			locationHandled = true;
		}
	}

	/**
	 * Posts the stored token, the last known location and, if saved, last_update_time to the
	 * heartbeat endpoint; the reply body is ignored and a failure is only logged.
	 */
	private void sendHeartbeat() {
		HttpClient client = new HttpClient();
		String path = "heartbeat";
		String url = ApiUrls.getUrl(path);
		String token = PreferenceHelper.getInstance(this).getString("token");
		String lastUpdataTime = PreferenceHelper.getInstance(this).getString("last_update_time");

		JSONObject job = new JSONObject();
		try {
			job.put("token", token);
			job.put("lastLocationGPS", LocationHelper.getInstance(activity).getLastLocation());
			if (!TextUtils.isEmpty(lastUpdataTime)) {
				job.put("lastUpdateTime", lastUpdataTime);
			}
			client.post(this, url, job.toString(), new HttpCallback() {
				@Override
				public void onSuccess(String resopnse) {
				}

				@Override
				public void OnFailure(String error) {
					Logger.error(error);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the token receiver and an echo receiver that answers each ACTION_ECHO broadcast
	 * carrying a non-empty echo extra with an ACTION_ECHO_BACK broadcast holding the same value.
	 */
	private void registerReceivers() {
		tokenReceiver = new TokenReceiver();
		IntentFilter intentFilter = new IntentFilter("com.quarero.carnet.m.base.config_action_token");
		registerReceiver(tokenReceiver, intentFilter);

		echoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String echo = intent.getStringExtra("echo");
				if (!TextUtils.isEmpty(echo)) {
					Intent backIntent = new Intent("com.quarero.carnet.m.main.ACTION_ECHO_BACK");
					backIntent.putExtra("echo", echo);
					sendBroadcast(backIntent);
				}
			}
		};
		registerReceiver(echoReceiver, new IntentFilter("com.quarero.carnet.m.main.ACTION_ECHO"));
	}

	/**
	 * The null checks and resets mean a second call unregisters nothing and only sends ACTION_EXIT
	 * again.
	 */
	private void unregisterReceivers() {
		if (tokenReceiver != null) {
			unregisterReceiver(tokenReceiver);
			tokenReceiver = null;
		}
		if (echoReceiver != null) {
			unregisterReceiver(echoReceiver);
			echoReceiver = null;
		}

		sendBroadcast(new Intent("com.quarero.carnet.m.main.ACTION_EXIT"));
	}

	/**
	 * Runs only with a stored user token; when the server reports a device-exception count above
	 * zero it sets the MSG_ABNORMAL badge and shows the message dot, with the count alone
	 * deciding.
	 */
	private void checkDeviceException() {
		String token = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
		if (!TextUtils.isEmpty(token)) {
			Request.IsDeviceException request = new Request.IsDeviceException();
			request.userToken = token;
			ApiMainManager.getInstance().isDeviceException(request, new ApiCallback() {

				@Override
				public void onSuccess(Response resp, boolean success) {
					handleDeviceException(((Response.IsDeviceException) resp), success);
				}

				private void handleDeviceException(Response.IsDeviceException response, boolean success) {
					if (response.count > 0) {
						PushBadgeManager.setBadge(activity, "MSG_ABNORMAL");
						messageDot.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Runs only with a stored user token; a reply with hasNew set marks the MSG_ONROAD badge and
	 * shows the message dot.
	 */
	private void checkSnsMessages() {
		String token = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
		if (!TextUtils.isEmpty(token)) {
			ApiClient.getInstance().checkNewMessage(token, new ApiCallback2<com.quarero.carnet.m.main.sns.dao.api.bean.Response.IsMessageHasNew>() {

				@Override
				public void onSuccess(com.quarero.carnet.m.main.sns.dao.api.bean.Response.IsMessageHasNew body, boolean success) {
					Logger.debug("xxx isHasNewSnsMsg : " + body.hasNew);
					if (body.hasNew) {
						PushBadgeManager.setBadge(activity, "MSG_ONROAD");
						messageDot.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Must run before setupTabs and setCurrentTab, which use the views and the tabHost found here.
	 * The message dot starts visible when a MSG_COMMON badge is stored, and the mine dot follows
	 * the stored hasNew flag for the current user.
	 */
	public void initViews() {
		homeRadio = (RadioButton) findViewById(R.id.rbHome);
		messageRadio = (RadioButton) findViewById(R.id.rbMessage);
		mineRadio = (RadioButton) findViewById(R.id.rbMine);
		onRoadButton = (ImageButton) findViewById(R.id.ibOnRoad);
		cdlRadio = (RadioButton) findViewById(R.id.rbCdl);
		messageDot = (ImageView) findViewById(R.id.ivMessageDot);
		mineDot = (ImageView) findViewById(R.id.ivMeDot);
		tabHost = getTabHost();
		if (PushBadgeManager.hasBadge(this, "MSG_COMMON")) {
			messageDot.setVisibility(View.VISIBLE);
		}

		String userId = AccountUtils.getUserId(activity);
		NotifyStore.NotifyState versionState = NotifyStore.getState(activity, userId);
		if (versionState.hasNew) {
			mineDot.setVisibility(View.VISIBLE);
		} else {
			mineDot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unchecks all four buttons, then checks the chosen one and switches the TabHost by tag. Index
	 * 1 also clears the MSG_COMMON badge and hides the message dot; index 2 hides the mine dot and
	 * saves hasNew as false for the user. Any other value leaves every button unchecked.
	 */
	public void setCurrentTab(int item) {
		// Besides skipping repeats, this ends the loop where setChecked(true) fires
		// onCheckedChanged, which calls back here with the same index.
		if (currentTabIndex == item) {
			return;
		}
		currentTabIndex = item;
		homeRadio.setChecked(false);
		messageRadio.setChecked(false);
		mineRadio.setChecked(false);
		cdlRadio.setChecked(false);

		switch (currentTabIndex) {
			case 0:
				homeRadio.setChecked(true);
				tabHost.setCurrentTabByTag("HOMEPAGE");
				break;
			case 1:
				PushBadgeManager.clearBadge(this, "MSG_COMMON");
				messageDot.setVisibility(View.INVISIBLE);
				messageRadio.setChecked(true);
				tabHost.setCurrentTabByTag("MESSAGE");
				break;
			case 2:
				mineDot.setVisibility(View.INVISIBLE);
				String userId = AccountUtils.getUserId(activity);
				NotifyStore.NotifyState versionState = NotifyStore.getState(activity, userId);
				versionState.hasNew = false;
				NotifyStore.saveState(activity, userId, versionState);
				mineRadio.setChecked(true);
				tabHost.setCurrentTabByTag("MINE");
				break;
		}
	}

	/**
	 * Adds four tabs whose content intents start the home, message, mine and web activities, wires
	 * each radio button to onCheckedChanged, then starts the session and the push SDK.
	 */
	public void setupTabs() {
		Intent homeIntent = new Intent(this, ActivityHomepage.class);
		messageIntent = new Intent(this, ActivityMessage.class);
		Intent mineIntent = new Intent(this, ActivityMine.class);

		Intent intentGame = new Intent(this, ActivityWeb.class);
		String homeUrl = "dev.example:8181/CDL_SAFE/launchGame?app_id=1000";
		intentGame.putExtra(ExtraKeys.KEY_URL, homeUrl);

		tabHost.addTab(tabHost.newTabSpec("HOMEPAGE").setIndicator("HOMEPAGE").setContent(homeIntent));
		tabHost.addTab(tabHost.newTabSpec("MESSAGE").setIndicator("MESSAGE").setContent(messageIntent));
		tabHost.addTab(tabHost.newTabSpec("MINE").setIndicator("MINE").setContent(mineIntent));
		tabHost.addTab(tabHost.newTabSpec("CDL").setIndicator("CDL").setContent(intentGame));

		homeRadio.setOnCheckedChangeListener(this);
		messageRadio.setOnCheckedChangeListener(this);
		mineRadio.setOnCheckedChangeListener(this);
		cdlRadio.setOnCheckedChangeListener(this);

		// The on-road button is not part of the tab group; it opens TopicsActivity as a separate
		// screen.
		onRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, TopicsActivity.class);
				startActivity(it);
			}
		});

		initSession();
		initPushSdk();
	}

	/**
	 * Consumes back on key release. A release more than 1000 ms after the last toast shows the
	 * exit toast and restarts the window; a quicker one finishes. E.g. releases at 5000 and 5600
	 * ms exit, while 5000 and 6200 ms show the toast twice.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (System.currentTimeMillis() - lastBackPressTime > 1000) {
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	/**
	 * A result for request code 101 repeats the check-and-request for requiredPermissions.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101:
				PermissionHelper.checkAndRequest(this, 101, requiredPermissions);
				break;
		}
	}

	/**
	 * Only checked events act, so the unchecking done in setCurrentTab is ignored. rbMine records
	 * a monitor event before switching; rbCdl does not switch tabs but starts ActivityWeb with the
	 * CDL URL, and onResume unchecks it again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.rbHome:
					setCurrentTab(0);
					break;
				case R.id.rbMessage:
					setCurrentTab(1);
					break;
				case R.id.rbMine:
					com.quarero.carnet.statistics.ActionMonitor.getInstance().recordActionMonitorMain(com.quarero.carnet.statistics.ActionEvent.APP_MINE);
					setCurrentTab(2);
					break;
				case R.id.rbCdl:
					Intent webIntent = new Intent(this, ActivityWeb.class);
					webIntent.putExtra("fromWitch", 1);
					webIntent.putExtra(ExtraKeys.KEY_URL, ExtraKeys.CDL_URL);
					startActivity(webIntent);
					break;
			}
		}
	}

	/**
	 * Order matters: activity must be set before the permission helpers use it, initViews before
	 * setupTabs, and setupTabs before the launch handling, which writes to messageIntent and
	 * messageRadio.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_tabframe);

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		activity = this;

		if (PermissionHelper.checkAndRequest(this, 101, requiredPermissions)) {
			Log.d(logTag, "has necessary permission");
		}
		// Both requests are issued at once; the code-101 result handler asks for location again
		// after it is answered.
		if (PermissionHelper.checkAndRequest(activity, 102, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
			Log.d(logTag, "has not necessary permission");
		}
		// Either call may do nothing now and run later from onRequestPermissionsResult once the
		// grant arrives.
		handlePhoneState();
		handleLocationPermission();

		ShareHelper.init(this, "YOUR_WECHAT_APP_ID", "YOUR_SHARE_APP_KEY");
		initViews();
		setupTabs();
		EventBus.getDefault().register(this);

		AnalyticsSession.start(this, getPackageName());

		//手机基本信息
		com.quarero.carnet.statistics.ActionMonitor.initMain(this, "", com.quarero.carnet.statistics.DeviceType.MOBILE_DEVICE, "", "", "", "", getDeviceInfo(this));
		final LocationInfo locationInfo = new LocationInfo(this);
		// Updates stop after the first non-null result, so the monitor receives longitude,
		// latitude, address and city once.
		locationInfo.start(new LocationInfo.Listener() {
			@Override
			public void onLocation(LocationResult locInfo) {
				if (locInfo != null) {
					//经纬度
					com.quarero.carnet.statistics.ActionMonitor.getInstance().setLocationMain(String.valueOf(locInfo.longitude), String.valueOf(locInfo.latitude), locInfo.address, locInfo.city);
					locationInfo.stop();
				}
			}
		});
		Upload.getInstance().uploadAction(this);

		new CoreStartup(this).start();

		registerReceivers();
		checkSnsMessages();
		checkDeviceException();

		Intent intent = getIntent();
		String why = intent.getStringExtra("why");
		String messageEx = intent.getStringExtra("type");
		// why=message opens the MESSAGE tab, tagging its intent with MessageEx=abnormal when type
		// is abnormal, and returns before any topic handling.
		if (why != null) {
			if (why.equals("message")) {
				if (messageEx != null) {
					if (messageEx.equals("abnormal")) {
						messageIntent.putExtra("MessageEx", "abnormal");
					}
				}
				messageRadio.setChecked(true);
				tabHost.setCurrentTabByTag("MESSAGE");
				return;
			}
		}
		openTopicFromIntent(intent);
	}

	/**
	 * Stops transfers, sharing, receivers, EventBus, the session and manufacturer info, then exits
	 * the process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TransferManager.getInstance().stop();
		ShareHelper.release(this);

		unregisterReceivers();
		EventBus.getDefault().unregister(this);

		SessionManager.getInstance(this).stop();
		ManufacturerInfoManager.getInstance(this).release();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myUid());
	}

	/**
	 * A new-message event shows the message dot; any other clears MSG_COMMON and hides it. The
	 * change is posted to the handler made with the activity.
	 */
	@Subscribe
	public void onEventMainThread(PushEvent event) {
		Logger.info("onEventMainThread: isNewMsg " + event.isNewMsg);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event.isNewMsg) {
					messageDot.setVisibility(View.VISIBLE);
				} else {
					PushBadgeManager.clearBadge(activity, "MSG_COMMON");
					messageDot.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Requests CAMERA under code 11 when the event type is PLUGIN_VT_ADDED; the permission
	 * callback has no branch for 11.
	 */
	@Subscribe
	public void onEventMainThread(PluginVtAddedEvent event) {
		Logger.info("onEventMainThread: event " + event.getType().toString());
		if (event.getType() == PluginVtAddedEvent.Type.PLUGIN_VT_ADDED) {
			PermissionHelper.checkAndRequest(this, 11, new String[]{Manifest.permission.CAMERA});
		}
	}

	/**
	 * Refreshes the mine dot from the stored hasNew flag, using the same rule as initViews.
	 */
	@Subscribe
	public void onEventMainThread(AboutEvent event) {
		String userId = AccountUtils.getUserId(activity);
		NotifyStore.NotifyState versionState = NotifyStore.getState(activity, userId);
		if (versionState.hasNew) {
			mineDot.setVisibility(View.VISIBLE);
		} else {
			mineDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String why = intent.getStringExtra("why");
		// A login launch wipes the stored profile fields and token, clears the transfer manager,
		// commits, and opens LoginSnsActivity.
		if (why != null && why.equals("login")) {
			PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
			preferenceHelper.put(UserPrefKey.GENDER.toString(), "");
			preferenceHelper.put(UserPrefKey.INTRODUCTION.toString(), "");
			preferenceHelper.put(UserPrefKey.LOGO_URL.toString(), "");
			preferenceHelper.put(UserPrefKey.USER_NICK_NAME.toString(), "");
			preferenceHelper.put(UserPrefKey.REAL_NAME.toString(), "");
			preferenceHelper.put(UserPrefKey.USER_ID.toString(), 0);
			preferenceHelper.put(UserPrefKey.USER_NAME.toString(), "");
			preferenceHelper.put(UserPrefKey.USER_TOKEN.toString(), "");
			TransferManager.getInstance().clear();
			PreferenceHelper.commit(this);
			Intent loginIntent = new Intent(activity, LoginSnsActivity.class);
			startActivityForResult(loginIntent, 0);
		} else if (why != null && why.equals("message")) {
			messageRadio.setChecked(true);
			tabHost.setCurrentTabByTag("MESSAGE");
		} else {
			openTopicFromIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 101: if the helper reports that only settings can grant the denied permissions, finish;
	 * otherwise retry the phone-state work and request location. Code 102 goes to the heartbeat
	 * path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(logTag, "onRequestPermissionsResult.");
		PermissionHelper.handleResult(this, null, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
			@Override
			public void onPermissionResult(int requestCode, List<String> deniedList, boolean shouldShowSetting) {
				switch (requestCode) {
					case 101: // 跟系统权限有关的放在这里

						if (shouldShowSetting) {
							finish();
						} else {
							handlePhoneState();
							PermissionHelper.checkAndRequest(activity, 102, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
						}
						break;
					case 102:
						handleLocationPermission();
						break;
				}
			}
		});
	}

	/**
	 * Unchecks the CDL button so choosing it again fires onCheckedChanged, and clears the
	 * MessageEx extra set by a message launch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);
		cdlRadio.setChecked(false);
		messageIntent.putExtra("MessageEx", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatsAgent.onStop(this);
	}

	/**
	 * For the token action with main_broadcast_type 1 it shows a relogin dialog whose OK button
	 * opens LoginSnsActivity; the default 0 and other types are ignored.
	 */
	public class TokenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.quarero.carnet.m.base.config_action_token".equals(intent
					.getAction())) {
				switch (intent.getIntExtra("main_broadcast_type",
						0)) {
					case 1:
						DialogHelper.createDialog(activity, getString(R.string.dialog_title), getString(R.string.relogin), getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(activity, LoginSnsActivity.class);
										startActivityForResult(intent, 0);
									}
								}).show();
						break;
					default:
						break;
				}
			}
		}
	}
}
