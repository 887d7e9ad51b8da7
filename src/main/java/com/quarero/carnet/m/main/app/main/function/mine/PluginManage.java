/*
 * Keeps the user's bound devices in local storage and in step with the server. activePluginByCode,
 * updatePluginByCode and savePluginInfo fill a MappingInfo, serialize it, store it by code and
 * pass it to PluginUtils.saveTachograph. getAndSyncPluginByServer fetches the server list, and
 * mergeRemotePlugins folds it into local storage and reports whether the two differ. On a
 * difference, syncPluginToServer uploads the whole local list and stores the returned reversion.
 * isSyncPluginSucc and the "plugin_version" store are the state shared between these calls.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.PluginInfo;
import com.quarero.carnet.m.main.app.main.api.request.PluginListRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetPluginListResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.blankj.utilcode.util.AppUtils;
import com.quarero.carnet.m.main.fake.Dvrs;

/**
 * Bound plugins are stored as JSON in SP file "Plugin", keyed by code. They are merged with the
 * server list and pushed back when they differ.
 */
public class PluginManage {

    /**
     * Reset to false when a server fetch starts. Set true only after a successful push, so it
     * stays false when the merge finds no change.
     */
    public static boolean isSyncPluginSucc = false;

    /**
     * Returns null and shows a toast when MappingInfoUtils does not know the code. Otherwise touchTime
     * is always reset to now.
     */
    public static MappingInfo activePluginByCode(Context context, String code) {
        // find returns the MappingInfo for a known code, and a null here is the only case that
        // skips storing.
        MappingInfo info = MappingInfoUtils.find(code);
        if (info != null) {
            // fillMappingInfo runs before serializing, so whatever it sets on info becomes part of
            // the stored JSON.
            MappingInfoUtils.fillMappingInfo(context, info);
            info.touchTime = System.currentTimeMillis();
            // serializeNulls writes null fields explicitly, so stored JSON keeps every key.
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(info);
            // An existing entry under the same code is replaced, so each code has at most one
            // stored device.
            SPUtils.getInstance("Plugin").put(code, json);

            PluginUtils.saveTachograph(info);
        } else {
            Toast.makeText(context, R.string.load_device_nocode,
                    Toast.LENGTH_SHORT).show();
        }
        return info;
    }

    /**
     * A null info shows the same unknown-code toast. Otherwise the object is stored without
     * looking its code up in MappingInfoUtils.
     */
    public static void updatePluginByCode(Context context, MappingInfo info) {
        if (info != null) {
            MappingInfoUtils.fillMappingInfo(context, info);
            // Unlike activePluginByCode, an existing touchTime is kept. Only 0 is replaced.
            if (info.touchTime == 0) {
                info.touchTime = System.currentTimeMillis();
            }
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(info);
            // The key is the object's own code, so info.code decides which entry is replaced.
            SPUtils.getInstance("Plugin").put(info.code, json);

            PluginUtils.saveTachograph(info);
        } else {
            Toast.makeText(context, R.string.load_device_nocode,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every value in "Plugin" is read as a JSON string. Wifi data from "dr_wifi" overrides it only
     * when it splits into exactly three parts, e.g. "abc:123:1600" gives ssid abc, password 123,
     * time 1600. A password containing ':' breaks the split, and the override is skipped.
     */
    public static List<MappingInfo> loadLocalMappings() {
        List<MappingInfo> mappings = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        Collection<?> local = SPUtils.getInstance("Plugin").getAll().values();
        for (Object json : local) {
            // The cast requires every value in "Plugin" to be a String, as the put calls in this
            // class write them.
            MappingInfo mi = gson.fromJson((String) json, MappingInfo.class);
            // The wifi data is kept in a separate file under the same code. A missing or empty
            // entry keeps the wifi fields that came from the stored JSON.
            String wifiInfo = ContextForever.get().getSharedPreferences("dr_wifi", Context.MODE_PRIVATE)
                    .getString(mi.code, null);
            if (!TextUtils.isEmpty(wifiInfo)) {
                String[] wifiParts = wifiInfo.split(":");
                if (wifiParts.length == 3) {
                    mi.wifiSsid = wifiParts[0];
                    mi.wifiPassword = wifiParts[1];
                    // wifiVersionTime stays text here. The merge parses it with Long.valueOf only
                    // when the versions differ.
                    mi.wifiVersionTime = wifiParts[2];
                }
            }
            mappings.add(mi);
        }
        // Sorted by MappingInfo's natural order.
        Collections.sort(mappings);
        return mappings;
    }

    /**
     * A plugin counts as 4G when its package name contains "4g". This is false for an empty
     * code or a code with no device.
     */
    public static boolean is4gPlugin(String code) {
        boolean is4g = false;
        if (!TextUtils.isEmpty(code)) {
            String packageString = getPluginPackage(code);
            if (packageString != null && packageString.contains("4g")) {
                is4g = true;
            }
        }
        return is4g;
    }

    public static boolean has4gAbility() {
        boolean has4g = false;
        // The whole local store is read and parsed again on every call.
        List<String> codeList = getLocalPluginCodes();
        // An empty list skips the loop and gives false.
        if (codeList.size() != 0) {
            for (String code : codeList) {
                // The |= keeps has4g true once any code matches. The loop still visits every code,
                // with one bundle lookup each.
                has4g |= is4gPlugin(code);
            }
        }
        return has4g;
    }

    /**
     * The package of the device with that code, or null if none.
     */
    public static String getPluginPackage(String pluginUri) {
        // The devices are built in: bundle.json maps a code to its package under com.quarero.app.dr.
        String plugin = Dvrs.codeToPluginFromBundle(pluginUri);
        return plugin == null ? null : "com.quarero.app.dr." + plugin;
    }

    public static String getPluginVersion(String pluginUri) {
        // A built-in device has the app's version.
        return Dvrs.codeToPluginFromBundle(pluginUri) == null ? null : AppUtils.getAppVersionName();
    }

    private static List<String> getLocalPluginCodes() {
        List<MappingInfo> localPlugins = loadLocalMappings();
        List<String> codeList = new ArrayList<>();
        for (MappingInfo pluginInfo : localPlugins) {
            // The codes come out in the order loadLocalMappings sorted them.
            codeList.add(pluginInfo.code);
        }
        return codeList;
    }

    /**
     * Returns whether local and remote lists differ, which decides whether the local list is
     * pushed back. The stored version defaults to "-1".
     */
    private static boolean mergeRemotePlugins(Context context, List<PluginInfo> remotePlugins, String newVersion) {
        // version equals newVersion only when a successful push stored this same reversion last
        // time.
        String version = SPUtils.getInstance("plugin_version").getString("key_version", "-1");
        List<PluginInfo> localPlugins = loadLocalPluginInfos();
        // changed is set on every branch below. Only the branch for differing versions writes to
        // local storage.
        boolean changed;
        // For an empty remote list, this is a change only if the local list is non-empty. Nothing
        // is written locally.
        if (remotePlugins == null || remotePlugins.size() == 0) {
            // 服务器空，本地不空
            changed = !(localPlugins == null || localPlugins.size() == 0);
        } else {
            // Both sides are sorted so the index-wise comparison below pairs entries in the same
            // order.
            Collections.sort(remotePlugins);
            Collections.sort(localPlugins);
            Log.d("PluginManage", "checkAndMergePluginFromServer newVersion: " + newVersion + " reversion: " + version +
                    "\nremoteList: " + remotePlugins + "\nlocalList: " + localPlugins);
            // Matching versions: a size difference is a change. Otherwise any pair that does not
            // compare equal is a change.
            if (version.equals(newVersion)) {
                // 服务器本地一样
                if (remotePlugins.size() != localPlugins.size()) {
                    // 长度不一样就有变化
                    changed = true;
                } else {
                    int i = 0;
                    changed = false;
                    for (PluginInfo pi : remotePlugins) {
                        // i walks localPlugins in step with remotePlugins, and the equal sizes
                        // keep get(i) in range. One non-zero compareTo is enough to keep changed
                        // true.
                        changed |= pi.compareTo(localPlugins.get(i)) != 0;
                        i++;
                    }
                }
            } else {
                // Differing versions: a remote entry overwrites the local one when its
                // reversionTime is numerically larger, or when the local time is null.
                changed = false;
                // 服务器本地不一样
                HashMap<String, PluginInfo> remoteMap = toPluginMap(remotePlugins);
                HashMap<String, PluginInfo> localMap = toPluginMap(localPlugins);
                // 逐个判断
                for (Map.Entry<String, PluginInfo> entry : remoteMap.entrySet()) {
                    String code = entry.getKey();
                    PluginInfo remotePluginInfo = entry.getValue();
                    // Matched codes are removed from localMap, so what remains exists only
                    // locally. That counts as a change but is not deleted.
                    if (localMap.containsKey(code)) {
                        PluginInfo localPluginInfo = localMap.get(code);
                        // 远程的版本时间较新
                        if ((remotePluginInfo.reversionTime != null && localPluginInfo.reversionTime != null &&
                                Long.valueOf(remotePluginInfo.reversionTime) > Long.valueOf(localPluginInfo.reversionTime)) ||
                                (remotePluginInfo.reversionTime != null && localPluginInfo.reversionTime == null)
                                ) {
                            // savePluginInfo rewrites the local entry, so the push that follows
                            // sends the remote values.
                            savePluginInfo(context, remotePluginInfo);
                            changed = true;
                        } else if (remotePluginInfo.compareTo(localPluginInfo) != 0) {
                            // 判断内容是否有改动
                            changed = true;
                        }
                        // 比较完移除本地的插件信息记录
                        localMap.remove(code);
                    } else {
                        // 服务器有插件，本地没有，需要同步到本地
                        savePluginInfo(context, remotePluginInfo);
                        // changed is true even when savePluginInfo stores nothing because
                        // MappingInfoUtils does not know the code.
                        changed = true;
                    }
                }
                // 本地还有服务器没有的插件
                if (localMap.size() > 0) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * reversionTime is filled from the locally stored wifiVersionTime.
     */
    private static List<PluginInfo> loadLocalPluginInfos() {
        List<MappingInfo> localPlugins = loadLocalMappings();
        List<PluginInfo> list = new ArrayList<>();
        for (MappingInfo mappingInfo : localPlugins) {
            // Only the code and the wifi fields are carried over into the PluginInfo form that the
            // server list uses.
            PluginInfo info = new PluginInfo();
            info.pluginCode = mappingInfo.code;
            info.wifiSsid = mappingInfo.wifiSsid;
            info.wifiPassword = mappingInfo.wifiPassword;
            info.reversionTime = mappingInfo.wifiVersionTime;
            list.add(info);
        }
        return list;
    }

    /**
     * Does nothing when MappingInfoUtils does not know the code. Otherwise it also hands the wifi
     * credentials to DrHelper.
     */
    private static void savePluginInfo(Context context, PluginInfo pluginInfo) {
        MappingInfo info = MappingInfoUtils.find(pluginInfo.pluginCode);
        if (info != null) {
            MappingInfoUtils.fillMappingInfo(context, info);
            // Unlike updatePluginByCode, touchTime is always reset, so a merged device counts as
            // just touched.
            info.touchTime = System.currentTimeMillis();
            info.wifiSsid = pluginInfo.wifiSsid;
            info.wifiPassword = pluginInfo.wifiPassword;
            // The remote reversionTime is stored as wifiVersionTime. loadLocalPluginInfos reads it
            // back as reversionTime, so the next merge compares against it.
            info.wifiVersionTime = pluginInfo.reversionTime;
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(info);
            SPUtils.getInstance("Plugin").put(pluginInfo.pluginCode, json);

            PluginUtils.saveTachograph(info);
            DrHelper.saveDVRWifiInfo(pluginInfo.pluginCode, pluginInfo.wifiSsid,
                    pluginInfo.wifiPassword, false);
        }
    }

    /**
     * Pushes the whole local list with the given reversion. On success, the server's reversion
     * becomes the stored version.
     */
    public static void syncPluginToServer(String reversion) {
        Log.d("PluginManage", "syncPluginToServer begin");
        List<MappingInfo> localPlugins = loadLocalMappings();
        // This builds the same PluginInfo list that loadLocalPluginInfos does.
        List<PluginInfo> pluginList = new ArrayList<>();
        for (MappingInfo mappingInfo : localPlugins) {
            PluginInfo info = new PluginInfo();
            info.pluginCode = mappingInfo.code;
            info.wifiSsid = mappingInfo.wifiSsid;
            info.wifiPassword = mappingInfo.wifiPassword;
            info.reversionTime = mappingInfo.wifiVersionTime;
            pluginList.add(info);
        }

        // The request carries the full local list, not only the changes, so the server receives
        // every stored device each time.
        PluginListRequest request = new PluginListRequest();
        request.list = pluginList;
        request.reversion = reversion;

        String userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().syncPluginList(userToken, request,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Response response, boolean isCache) {
                        // The cast requires the response to this call to be a
                        // GetPluginListResponse.
                        handleSuccess((GetPluginListResponse) response, isCache);
                    }

                    public void handleSuccess(GetPluginListResponse response, boolean isCache) {
                        Log.d("PluginManage", "syncPluginToServer onSuccess " + response.toString());
                        if (response.isSuccessful()) {
                            SPUtils.getInstance("plugin_version").put("key_version",
                                    response.reversion);
                            // The flag is set after the version is written, so anyone who sees
                            // true also finds the new version stored.
                            isSyncPluginSucc = true;
                        }
                    }

                    @Override
                    public void onFailed(Response response) {
                        Log.d("PluginManage", "syncPluginToServer onFailed " + response.toString());
                        // Both CARNET and VC codes reach clearUser, since the first three fall
                        // through. Other codes are ignored.
                        if (response.returnErrCode != null) {
                            switch (response.returnErrCode) {
                                case "CARNET_0001":
                                case "CARNET_0002":
                                case "CARNET_0003":

                                case "VC_0002":
                                case "VC_0003":
                                case "VC_0004":
                                case "VC_1005":
                                    UserManage.getInstance().clearUser();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Skipped when there is no token. isSyncPluginSucc then stays false.
     */
    public static void getAndSyncPluginByServer(final Context context) {
        // The reset runs on every call, so a success from an earlier push does not carry over to
        // this fetch.
        isSyncPluginSucc = false;
        String userToken = UserManage.getInstance().getUserToken();
        // An empty but non-null token still sends the request.
        if (userToken != null) {
            ApiManager.getInstance().getPluginList(userToken, new ApiCallback() {
                @Override
                public void onSuccess(Response response, boolean isCache) {
                    handleSuccess((GetPluginListResponse) response, isCache);
                }

                public void handleSuccess(GetPluginListResponse response, boolean isCache) {
                    Log.d("PluginManage", "getAndSyncPluginByServer onSuccess " + response.toString());
                    if (response.isSuccessful()) {
                        // Pushes and broadcasts only on change. Without a change, the stored
                        // version is not updated.
                        if (mergeRemotePlugins(context, response.list, response.reversion)) {
                            syncPluginToServer(response.reversion);

                            // The broadcast does not wait for the push's callback. It tells
                            // receivers in this process that the local list was merged.
                            Intent intent = new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void onFailed(Response response) {
                    // Codes not listed here are only logged, and the flag stays false from the
                    // reset above.
                    Log.d("PluginManage", "getAndSyncPluginByServer onFailed " + response.toString());
                    if (response.returnErrCode != null) {
                        switch (response.returnErrCode) {
                            case "CARNET_0001":
                            case "CARNET_0002":
                            case "CARNET_0003":

                            case "VC_0002":
                            case "VC_0003":
                            case "VC_0004":
                            case "VC_1005":
                                UserManage.getInstance().clearUser();
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The next merge then reads "-1" as the local version.
     */
    public static void clearPluginVersion() {
        SPUtils.getInstance("plugin_version").remove("key_version");
    }

    /**
     * With duplicate codes, the later entry wins.
     */
    private static HashMap<String, PluginInfo> toPluginMap(List<PluginInfo> pluginInfoList) {
        HashMap<String, PluginInfo> map = new HashMap<>();
        for (PluginInfo pluginInfo : pluginInfoList) {
            // A null pluginCode is a valid HashMap key, so entries without a code pair with each
            // other in the merge.
            map.put(pluginInfo.pluginCode, pluginInfo);
        }
        return map;
    }
}
