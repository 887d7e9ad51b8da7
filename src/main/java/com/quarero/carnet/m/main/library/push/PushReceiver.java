/*
 * Handles the push SDK's broadcasts. A payload broadcast is acknowledged through PushManager,
 * appended to payloadBuffer and handed to a worker thread. A client-id broadcast saves the id and
 * runs CoreInitializer once per receiver instance. On the worker thread, handlePushMessage
 * dispatches on the payload's moduleKey: ads are saved and may raise a notification or a homepage
 * refresh; monitor messages notify, rebroadcast their param and mark plugin red dots; exception
 * and violation messages set unread badges, post a PushEvent and notify. Notifications come from
 * buildNotification, which picks the activity to open from a type constant.
 */
package com.quarero.carnet.m.main.library.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.url.UrlBuilder;
import com.quarero.carnet.m.main.library.ad.bean.AdInfo;
import com.quarero.carnet.m.main.library.ad.store.AdLoader;
import com.quarero.carnet.m.main.library.core.CoreInitializer;
import com.quarero.carnet.m.main.module.ActivityH5;
import com.quarero.carnet.m.main.module.ActivityTabFrame;
import com.quarero.carnet.m.main.module.homepage.bean.HomepageRefreshEvent;
import com.quarero.carnet.m.main.module.message.notice.ActivityNotice;
import com.quarero.timastar.transfer.TransferManager;
import com.quarero.timastar.transfer.bean.Plugininfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * 收到的透传数据
     */
    public StringBuilder payloadBuffer = new StringBuilder();
    /**
     * Set on every onReceive and used by the helpers for preferences, notifications and intents,
     * so they work only after onReceive has stored it.
     */
    private Context context;

    /**
     * Notification type codes read by buildNotification to choose the target activity.
     */
    private final int NOTIFY_MESSAGE = 0x00;
    private final int NOTIFY_AD = 0x01;
    private final int NOTIFY_MONITOR = 0x02;
    private final int NOTIFY_ABNORMAL = 0x03;
    private final int NOTIFY_ON_THE_WAY = 0x04;
    private final int NOTIFY_VIOLATION = 0x05;

    /**
     * Per-instance guard, so CoreInitializer.init runs only for the first client-id broadcast this
     * receiver handles.
     */
    private boolean clientIdReceived = false;

    /**
     * Used to post plugin refreshes to the main thread, since handlePushMessage runs on a worker
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the id the store assigns to the saved ad; handlePushMessage uses it as the
     * notification id.
     */
    private long saveAdInfo(Context context, AdInfo adInfo) {
        AdLoader mStore = new AdLoader(context);
        return mStore.save(adInfo);
    }

    /**
     * Picks the activity and extras by type; NOTIFY_ON_THE_WAY returns null and builds no
     * notification. data.id is both the PendingIntent request code and, in callers, the notify id,
     * so with FLAG_UPDATE_CURRENT a repeated id reuses the earlier intent and updates its extras.
     */
    private Notification buildNotification(Context context,
                                           NotificationData data, int type) {
        Intent intent = null;
        if (type == NOTIFY_MESSAGE) {// message
            intent = new Intent(this.context, ActivityNotice.class);
            intent.putExtra("why", "message");
        } else if (type == NOTIFY_AD) {// ad
            intent = new Intent(this.context, ActivityH5.class);
            // The ad page URL carries the saved token as a query parameter.
            String token = PreferenceHelper.getInstance(this.context).getString("token");
            String url = UrlBuilder.buildUrl("/tcn-wap/page/ad/home.html?token=")
                    + token;
            intent.putExtra("title",
                    context.getString(R.string.message_ad));
            intent.putExtra("url", url);
            intent.putExtra("why", "message");
        } else if (type == NOTIFY_ON_THE_WAY) {// 车辆在路上分享消息
            return null;
        } else if (type == NOTIFY_ABNORMAL) {
            intent = new Intent(this.context, ActivityTabFrame.class);
            intent.putExtra("why", "message");
            intent.putExtra("type", "abnormal");
        } else if (type == NOTIFY_MONITOR) {
            intent = new Intent(this.context, ActivityTabFrame.class);
        } else if (type == NOTIFY_VIOLATION) {
            intent = new Intent(this.context, ActivityTabFrame.class);
            intent.putExtra("why", "message");
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this.context,
                data.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setContentTitle(data.title)
                .setContentText(data.content).setContentIntent(contentIntent).setTicker(data.content)
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_head);

        return builder.build();
    }

    /**
     * Writes home_status = 1 to the cid preferences with commit, which writes synchronously; it is
     * only called from the worker thread started in onReceive.
     */
    private void saveHomeStatus() {
        SharedPreferences preferences = this.context.getSharedPreferences("cid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("home_status", 1);
        editor.commit();
    }

    /**
     * Tells subscribers there is something new of the given type; callers pass 3 for ads, 4 for
     * on-the-way, 5 for violations and 6 for device exceptions.
     */
    private void postStatusEvent(int type) {
        PushEvent event = new PushEvent();
        event.hasNew = true;
        event.type = type;
        EventBus.getDefault().post(event);
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Initializes the shared ImageLoader and its display options once per receiver instance; the
     * null check keeps init from being repeated on later broadcasts to the same instance.
     */
    private void initImageLoader(Context context) {
        // 创建默认的ImageLoader配置参数
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                    .createDefault(context);
            // Initialize ImageLoader with configuration.
            imageLoader.init(configuration);
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                    R.drawable.ad_loading)
                    .showImageForEmptyUri(R.drawable.ad_failed)
                    .showImageOnFail(R.drawable.ad_failed).cacheInMemory(true)
                    .cacheOnDisc(true).build();
        }
    }

    /**
     * Fields are read with optString, which yields an empty string instead of throwing when a key
     * is absent. A missing or unknown moduleKey therefore falls through every branch.
     */
    private void handlePushMessage(Context context, String payload) {
        try {
            JSONObject jsonObj = new JSONObject(payload);
            String date = jsonObj.optString("date");
            String noticeTitle = jsonObj.optString("noticeTitle");
            String moduleName = jsonObj.optString("moduleName");
            String noticeContent = jsonObj.optString("noticeContent");
            String moduleKey = jsonObj.optString("moduleKey");
            String param = jsonObj.optString("param");

            if (moduleKey.equals("adinfo")) {
                // For ads, param is itself a JSON object in string form; a malformed one throws
                // and ends handling in the catch.
                JSONObject paramObj = new JSONObject(param);
                AdInfo adInfo = new AdInfo();
                adInfo.id = paramObj.optString("id");
                adInfo.title = paramObj.optString("title");
                adInfo.startTime = paramObj.optString("startTime");
                adInfo.endTime = paramObj.optString("endTime");
                adInfo.status = paramObj.optString("status");
                adInfo.displayTime = paramObj.optString("displayTime");
                adInfo.location = paramObj.optString("location");
                adInfo.adUrl = paramObj.optString("adUrl");
                adInfo.describe = paramObj.optString("describe");
                adInfo.downloadUrl = paramObj.optString("downloadUrl");
                adInfo.serAdInfoTag = paramObj.optString("serAdInfoTag");
                adInfo.date = date;
                // The ad is saved before any location or status check, so every received ad is
                // stored whatever its location.
                long id = saveAdInfo(context, adInfo);
                // 消息中心消息
                if (adInfo.location.equals("MESSAGE_CENTER")
                        && (adInfo.status.equals("ACTIVE") || adInfo.status
                        .equals("PREVIEW"))) {
                    // The store id is narrowed to int for use as the notification id and the
                    // request code.
                    NotificationData data = new NotificationData();
                    data.id = (int) id;
                    data.title = noticeTitle;
                    data.content = noticeContent;
                    NotificationManager ms = (NotificationManager) this.context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    ms.notify(data.id,
                            buildNotification(context, data, NOTIFY_AD));
                    // 广告
                    PushBadgeManager.markUnread(context, "MSG_AD");
                    postStatusEvent(3);
                }
                // 首页Banner广告
                if (adInfo.location.equals("BANNER_PAGE")
                        && (adInfo.status.equals("ACTIVE") || adInfo.status
                        .equals("PREVIEW"))) {
                    HomepageRefreshEvent event = new HomepageRefreshEvent();
                    event.refresh = true;
                    EventBus.getDefault().post(event);
                }

                if (!TextUtils.isEmpty(adInfo.downloadUrl)) {
                }
                // Loads the ad image synchronously so that it is cached. The load blocks the
                // calling thread, which here is the worker thread started in onReceive.
                imageLoader.loadImageSync(adInfo.downloadUrl, imageOptions);
            } else if (moduleKey.equals("inform")) {
                // inform 消息不做处理
            } else if (moduleKey.equals("monitorInfo")) {
                NotificationData data = new NotificationData();
                // Casting the current time to int gives each monitor message its own id in
                // practice, so successive notifications stack instead of replacing each other.
                data.id = (int) System.currentTimeMillis();
                data.title = noticeTitle;
                data.content = noticeContent;

                PreferenceHelper.saveMonitorParam(context, param);

                NotificationManager ms = (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                ms.notify(data.id,
                        buildNotification(context, data, NOTIFY_MONITOR));

                // The raw param is also rebroadcast, limited to this app's package by setPackage,
                // under the plugin push action. It is then parsed here for red dots.
                Intent push = new Intent("com.quarero.carnet.m.base.config_action_push");
                push.setPackage(context.getPackageName());
                push.putExtra("plugin_broadcast_message", param);
                context.sendBroadcast(push);
                handleMonitorMessage(param);
            } else if (moduleKey.equals("onTheWay")) {
                PushBadgeManager.markUnread(context, "MSG_ONROAD");
                postStatusEvent(4);
            } else if (moduleKey.equals("deviceExceptionInfo")) {// 车辆异常
                PushBadgeManager.markUnread(context, "MSG_ABNORMAL");
                postStatusEvent(6);
                NotificationData data = new NotificationData();
                // A fixed id means each new device-exception notification replaces the previous
                // one, unlike monitor and violation notifications.
                data.id = 10003;
                data.title = noticeTitle;
                data.content = noticeContent;
                NotificationManager ms = (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                ms.notify(data.id,
                        buildNotification(context, data, NOTIFY_ABNORMAL));
            } else if (moduleKey.equals("penaltyRecordNotify")) {// 违章信息
                PushBadgeManager.markUnread(context, "MSG_VIOLATE");
                postStatusEvent(5);
                NotificationData data = new NotificationData();
                data.id = (int) System.currentTimeMillis();
                data.title = noticeTitle;
                data.content = noticeContent;
                NotificationManager ms = (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                ms.notify(data.id,
                        buildNotification(context, data, NOTIFY_VIOLATION));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveClientId(String clientid) {
        SharedPreferences preferences = this.context.getSharedPreferences("cid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cid", clientid);
        editor.commit();
    }

    /**
     * Flags every entrance of the given plugins whose name contains the monitor string at an index
     * above zero. For each match it also records the red dot in preferences.
     */
    private void markPluginDot(String monitor,
                               List<Plugininfo> pluginInfos) {
        for (Plugininfo info : pluginInfos) {
            for (int i = 0; i < info.getEntranceInfos().size(); i++) {
                if (info.getEntranceInfos().get(i).getName().indexOf(monitor) > 0) {
                    info.getEntranceInfos().get(i).setReddot(true);
                    Logger.info("setPluginDot ---" + info.getLabe()
                            + info.getEntranceInfos().get(i).getName());
                    saveRedDot(monitor, true);
                }
            }
        }
    }

    /**
     * Stores the red-dot flag under the given key in the redDot preferences.
     */
    private void saveRedDot(String monitor, boolean show) {
        SharedPreferences preferences = this.context.getSharedPreferences(
                "redDot", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(monitor, show);
        editor.commit();
    }

    private void saveMessageStatus() {
        SharedPreferences preferences = this.context.getSharedPreferences("cid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("message_status", 1);
        editor.commit();
    }

    /**
     * getString throws if monitorType or taskStatus is missing, which ends handling in the catch.
     * WARNING and CRASH always mark the alarm list page; REAL_TIME marks the monitor page only
     * when taskStatus is Y; other types do nothing.
     */
    private void handleMonitorMessage(String payload) {
        try {
            JSONObject jsonObject = new JSONObject(payload);

            String monitorType = jsonObject.getString("monitorType");
            String taskStatus = jsonObject.getString("taskStatus");
            if (!TextUtils.isEmpty(monitorType)) {
                if ("WARNING".equals(monitorType)
                        || "CRASH".equals(monitorType)) {
                    openMonitorPage("com.quarero.carnet.monitor.monitor.AlarmListActivity");
                    refreshPlugins();
                } else if ("REAL_TIME".equals(monitorType)) {
                    if ("Y".equals(taskStatus)) {
                        openMonitorPage("com.quarero.carnet.monitor.monitor.MonitorActivity");
                        refreshPlugins();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * TransferManager is refreshed on the main looper, so the refresh runs on the main thread even
     * though this path is reached from the worker thread.
     */
    private void refreshPlugins() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TransferManager.getInstance().refresh();
            }
        });
    }

    /**
     * 设置需要打开监控页面上小红点
     * @param monitorPluginName 插件name
     */
    private void openMonitorPage(String monitorPluginName) {
        // The red dot is saved under the page's class name first; then matching entrances in both
        // the primary and the secondary plugin lists are flagged.
        saveRedDot(monitorPluginName, true);
        markPluginDot(monitorPluginName, TransferManager
                .getInstance().getPluginLists().primary);
        markPluginDot(monitorPluginName, TransferManager
                .getInstance().getPluginLists().secondary);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = null;
        // The context is stored before anything else because every helper reads this.context.
        this.context = context;
        initImageLoader(this.context);
        // 获取个推SDK透传数据
        bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Only the payload and client-id actions are handled; other action codes are ignored.
        switch (bundle.getInt("action")) {
            // 获取透传数据
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);
                Logger.debug("第三方回执接口调用" + (result ? "成功" : "失败"));
                Logger.debug("payload.length :" + (payload != null ? payload.length : 0));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Logger.debug("push data:" + data);
                    // The buffer keeps every payload this instance has received, each followed by
                    // a newline, and the worker thread parses the whole buffer.
                    payloadBuffer.append(data);
                    payloadBuffer.append("\n");
                    // 直接处理该消息，可能需要重启插件来更新上面的小红点
                    new Thread() {
                        @Override
                        public void run() {
                            // 耗时的操作
                            super.run();
                            // The status flags are set before parsing, so they are recorded even
                            // when the payload fails to parse.
                            saveHomeStatus();
                            saveMessageStatus();
                            handlePushMessage(context, payloadBuffer.toString());
                        }
                    }.start();
                } else {
                    Logger.debug("payload is null");
                }
                break;
            // 获取ClientID(CID)
            case 10002:
                // The client id is saved on every client-id broadcast, even after initialization
                // has run.
                saveClientId(bundle.getString("clientid"));
                // 已经获取ClientId，进行业务的初始化
                if (!clientIdReceived) {
                    clientIdReceived = true;
                    CoreInitializer.getInstance(context).init();
                }
                break;
            default:
                break;
        }
    }
}
