/*
 * Background service that posts a heartbeat to the server at intervals and stores the message
 * deploy policies and message packages that come back. When a token is already saved,
 * onStartCommand starts the loop at once; otherwise it registers a receiver and starts the loop
 * when the profile-done broadcast arrives. The loop runs on a Handler: the first run is posted one
 * second out, then each run sends a heartbeat and reposts itself after the saved frequency.
 * Responses are parsed into MessageStore, the newest updatedTime becomes the next request's
 * lastUpdateTime, and a HomepageRefreshEvent is posted.
 */
package com.quarero.carnet.m.main.library.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.base.common.http.HttpClient;
import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.common.url.UrlBuilder;
import com.quarero.carnet.m.main.library.message.MessageStore;
import com.quarero.carnet.m.main.library.message.bean.MessageDeployPolicy;
import com.quarero.carnet.m.main.library.message.bean.MessageInfo;
import com.quarero.carnet.m.main.module.homepage.bean.HomepageRefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatService extends Service {
    private static final String TAG = HeartbeatService.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the service, so heartbeatTask runs there;
     * every post and removal goes through this one Handler.
     */
    private Handler handler = new Handler();
    private Context context;
    private HeartbeatReceiver receiver;

    private HttpClient httpClient;

    /**
     * Each run sends one heartbeat and then reposts itself. It reads heartBeatFrequence (seconds,
     * default 300) fresh every time, so a changed setting takes effect on the next cycle; with the
     * default, the next run is 300 * 1000 = 300000 ms later.
     */
    Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
            long heartBeat = PreferenceHelper.getInstance(context).getInt("heartBeatFrequence", 5 * 60);
            handler.postDelayed(this, heartBeat * 1000);
        }
    };

    /**
     * Starts the heartbeat loop once the profile-done action arrives; it is only registered when
     * no token was saved at start.
     */
    private class HeartbeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elranex.carnet.ad.getprofiledone")) {
                scheduleHeartbeat();
            }
        }
    }

    private void registerAdReceiver() {
        receiver = new HeartbeatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elranex.carnet.ad.getprofiledone");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        httpClient = new HttpClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = PreferenceHelper.getInstance(this).getString("token");
        if (TextUtils.isEmpty(token)) {
            // 等待ap广播
            registerAdReceiver();
        } else {
            scheduleHeartbeat();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver is only set on the no-token path, so the null check avoids unregistering
        // one that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Removing the pending task stops the self-reposting loop; without this it would keep
        // firing on the Handler after the service is destroyed.
        cancelHeartbeat();
        super.onDestroy();
    }

    private void scheduleHeartbeat() {
        long heartBeat = PreferenceHelper.getInstance(this).getInt("heartBeatFrequence", 5 * 60);
        // Removing any pending run first keeps a single chain of heartbeats, even when this is
        // called again by a second start or broadcast.
        handler.removeCallbacks(heartbeatTask);
        // 首次启动时，立即获取一次广告信息。
        handler.postDelayed(heartbeatTask, 1000);
    }

    private void cancelHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
    }

    private void sendHeartbeat() {
        String url = UrlBuilder.buildServiceUrl("heartbeat");
        // The token and the lastUpdateTime watermark are read at send time. The watermark is
        // captured as final so that the response handler starts from the value actually sent.
        String token = PreferenceHelper.getInstance(this).getString("token");
        final String lastUpdateTime = PreferenceHelper.getInstance(this).getString("last_update_time");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            // lastUpdateTime is left out of the body on the first heartbeat, when none has been
            // saved yet.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                jsonObject.put("lastUpdateTime", lastUpdateTime);
            }
            httpClient.post(this, url, jsonObject.toString(), new HttpCallback() {
                @Override
                public void OnFailure(String error) {
                    Logger.debug(error);
                }

                @Override
                public void onSuccess(String response) {
                    handlePullResponse(response, lastUpdateTime);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the two arrays in the response. getJSONArray throws when either key is missing, which
     * jumps to the catch and skips everything after that point, including saving the watermark.
     */
    private void handlePullResponse(String response, String last_update_time) {
        Logger.debug("ad : " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray deployPolicyList = jsonObject.getJSONArray("messageDeployPolicy");
            MessageStore mStore = new MessageStore(this);
            // Starts from the watermark that was sent and raises it to the largest updatedTime
            // seen across policies and messages. The comparison is on strings, so a timestamp
            // counts as newer only when it sorts later as text.
            String lastUpdateTime = last_update_time;
            if (deployPolicyList.length() > 0) {
                List<MessageDeployPolicy> policies = new ArrayList<MessageDeployPolicy>();
                for (int i = 0; i < deployPolicyList.length(); i++) {
                    JSONObject obj = deployPolicyList.getJSONObject(i);
                    MessageDeployPolicy dPolicy = new MessageDeployPolicy();
                    dPolicy.id = obj.getInt("id");
                    dPolicy.messagePackageId = obj.getInt("messagePackageId");
                    dPolicy.startDate = obj.getString("startDate");
                    dPolicy.endDate = obj.getString("endDate");
                    dPolicy.dailyStartTime = obj.getString("dailyStartTime");
                    dPolicy.dailyEndTime = obj.getString("dailyEndTime");
                    // An end time ending in 00:00:00 becomes 24:00:00. A window such as 08:00:00
                    // to 00:00:00 is then stored as running to the end of the day, rather than
                    // ending before it starts.
                    if (dPolicy.dailyEndTime.endsWith("00:00:00")) {
                        dPolicy.dailyEndTime = "24:00:00";
                    }
                    dPolicy.weeklyRepeat = obj.getString("weeklyRepeat");
                    dPolicy.updatedTime = obj.getString("updatedTime");
                    if (lastUpdateTime.compareTo(dPolicy.updatedTime) <= 0) {
                        lastUpdateTime = dPolicy.updatedTime;
                    }
                    policies.add(dPolicy);
                }
                mStore.savePolicies(policies);
                Log.i(TAG, "------ pullMessage->本次拉取到的策略数:" + policies.size());
            }
            JSONArray packageInfoList = jsonObject.getJSONArray("messagePackage");
            if (packageInfoList.length() > 0) {
                List<MessageInfo> arrays = new ArrayList<MessageInfo>();
                for (int i = 0; i < packageInfoList.length(); i++) {
                    JSONObject obj = packageInfoList.getJSONObject(i);
                    int packageId = obj.getInt("id");
                    String status = obj.getString("status");
                    JSONArray messageInfoList = obj.getJSONArray("messageInfoList");
                    // Each message is flattened into its own MessageInfo that records its package
                    // id and inherits the package status.
                    if (messageInfoList.length() > 0) {
                        for (int j = 0; j < messageInfoList.length(); j++) {
                            JSONObject jObj = messageInfoList.getJSONObject(j);
                            MessageInfo mInfo = new MessageInfo();
                            mInfo.id = jObj.getInt("id");
                            mInfo.packageId = packageId;
                            mInfo.buttonLocation = jObj.getString("buttonLocation");
                            mInfo.displayTime = jObj.getInt("displayTime");
                            mInfo.index = jObj.getInt("index");
                            mInfo.thumbnailDownloadUrl = jObj.getString("thumbnailDownloadUrl");
                            mInfo.downloadUrl = jObj.getString("downloadUrl");
                            mInfo.accessUrl = jObj.getString("accessUrl");
                            mInfo.imageUrl = jObj.getString("imageUrl");
                            mInfo.content = jObj.getString("content");
                            mInfo.title = jObj.getString("title");
                            mInfo.status = status;
                            String isDelete = jObj.getString("isDeleted");
                            // A message flagged as deleted is still saved, but with status
                            // INACTIVE in place of the package status.
                            if (isDelete.equals("Y")) {
                                mInfo.status = "INACTIVE";
                            }
                            // The location list is kept as its JSON text.
                            mInfo.messageLocationList = jObj.getJSONArray("messageLocationList")
                                    .toString();
                            mInfo.updatedTime = jObj.getString("updatedTime");
                            if (lastUpdateTime.compareTo(mInfo.updatedTime) <= 0) {
                                lastUpdateTime = mInfo.updatedTime;
                            }
                            arrays.add(mInfo);
                        }
                    }
                }
                //入库
                mStore.saveMessages(arrays);
                Log.i(TAG, "------ pullMessage->本次拉取到的消息数:" + arrays.size());
                // The new watermark is saved and the homepage refresh is posted only when the
                // package array is non-empty. A response with policies alone stores them but
                // leaves last_update_time unchanged.
                PreferenceHelper.getInstance(this).putString("last_update_time", lastUpdateTime);
                HomepageRefreshEvent event = new HomepageRefreshEvent();
                event.refresh = true;
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
