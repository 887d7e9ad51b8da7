/*
 * Checks a server for newer native libraries (.so) of plugin bundles, then downloads, verifies and
 * installs them, and reports the outcome through CallBack. upgradeSo sends the request. The
 * response becomes an UpgradePatch, which is cached together with its eTag. doUpgrade refreshes
 * the Small manifest, picks the bundles whose version is newer, and keeps DR plugins only if they
 * are active. A background thread downloads the files into SMALL_SO_PATH, checks each MD5, copies
 * the files over each bundle's patch file and calls upgrade(). Every run ends in exactly one
 * onUpgradeDone or onContinue.
 */
package com.quarero.carnet.m.main.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.kit.ETagKit;
import com.quarero.carnet.m.main.kit.FileUtil;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.upgrade.bean.DrPluginCodeWrap;
import com.quarero.carnet.m.main.upgrade.bean.PatchSo;
import com.quarero.carnet.m.main.upgrade.bean.UpdateInfo;
import com.quarero.carnet.m.main.upgrade.bean.UpgradePatch;
import com.quarero.carnet.m.main.upgrade.okhttp.OkCallback;
import com.quarero.carnet.m.main.upgrade.okhttp.OkHttp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.quarero.carnet.m.main.fake.Bundle;
import com.quarero.carnet.m.main.fake.Small;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManage {
    private static final String TAG = "UpgradeManage";
    Context context;
    String SMALL_SO_PATH;
    public UpgradeManage(Context context){
        this.context = context;
        // Download folder inside the app cache. Its trailing slash lets file names be appended
        // directly, as in downloadSos and moveSoToSmallPatch.
        SMALL_SO_PATH = context.getCacheDir().getAbsolutePath()+"/small/so/";
    }

    /**
     * Deletes children depth-first and stops at the first one that can't be deleted. File.delete
     * returns false for a path that doesn't exist, so a missing folder gives false.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            //递归删除目录中的子目录下
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * Callers get a single callback for the whole run: onUpgradeDone after a successful install,
     * otherwise onContinue.
     */
    public void upgradeSo(CallBack callBack){
        checkSoUpgrade(callBack);
    }

    /**
     * Sends the feature spec, the build channel ("1" for internal builds, otherwise "2") and the
     * last eTag. It then decides between the fresh response and the cached one.
     */
    private void checkSoUpgrade(final CallBack callBack) {
        Map<String, String> parameters = new HashMap<>();
        //当前SDK导入的特征版本
        parameters.put("specVersion", SpecKit.getSpec());
        //调用接口请求某些数据的时候根据当前的apk环境传入的参数，特征工程的内测版apk版本传1，外测版传2
        //当前是内测，传1，外测就传2
        parameters.put("apkStatus", TimaConfig.internal()?"1":"2");
        String eTag = ETagKit.load("checkSoUpgrade");
        // With no saved eTag an empty string is sent, so the server treats the request as a first
        // request.
        parameters.put("eTag", eTag == null?"":eTag);
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/upgradeapp/checkSoUpgrade";
        OkHttp.get(context, url, parameters, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "checkSoUpgrade:" + response);
                try {
                    if (TextUtils.isEmpty(response)) {
                        Log.d(TAG, "CheckSoUpgrade error: response is null!");
                        callBack.onContinue();
                    } else {
                        Gson gson = new GsonBuilder().create();
                        UpgradePatch upgradePatch = gson.fromJson(response, UpgradePatch.class);
                        if (upgradePatch == null) {
                            Log.d(TAG, "CheckSoUpgrade error: Path is null!");
                            callBack.onContinue();
                        } else {
                            if (!upgradePatch.returnSuccess) {
                                Log.d(TAG, "CheckSoUpgrade error:" + upgradePatch.returnErrMsg);
                                callBack.onContinue();
                            } else {
                                // eTag相同，取之前缓存数据
                                if(TextUtils.isEmpty(upgradePatch.eTag)){
                                    String oldJson = context.getSharedPreferences("checkSoUpgrade_SP", Context.MODE_PRIVATE).getString("checkSoUpgrade", null);
                                    // If no cached JSON exists, the freshly parsed patch is used
                                    // as it is.
                                    if(!TextUtils.isEmpty(oldJson)) {
                                        upgradePatch = gson.fromJson(oldJson, UpgradePatch.class);
                                    }
                                } else {
                                    // The raw response is stored before the new eTag, so a later
                                    // response with an empty eTag can be served from this cache.
                                    context.getSharedPreferences("checkSoUpgrade_SP", Context.MODE_PRIVATE).edit().putString("checkSoUpgrade", response).apply();
                                    ETagKit.save("checkSoUpgrade", upgradePatch.eTag);
                                }
                                if (upgradePatch == null) {
                                    Log.d(TAG, "CheckSoUpgrade error: Path is null from Cache");
                                    callBack.onContinue();
                                } else {
                                    doUpgrade(upgradePatch, callBack);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error, or any exception thrown by doUpgrade while it runs on this
                    // path, becomes onContinue.
                    e.printStackTrace();
                    Log.d(TAG, "CheckSoUpgrade error:" + e.getMessage());
                    callBack.onContinue();
                }
            }

            @Override
            public void onFailure(String statusCode, String msg) {
                Log.e(TAG, "checkSoUpgrade:" + msg);
                callBack.onContinue();
            }
        });
    }


    /**
     * The downloads and their callbacks (onStartDownload, onDownloadSO and the final result) run
     * on a new thread. The no-update case calls onContinue on the current thread. The result of
     * updateManifest is not checked.
     */
    @SuppressLint("ApplySharedPref")
    private void doUpgrade(UpgradePatch res, final CallBack upgradeCallback) {
        //更新基线信息manifest：routeInfo
        String routeInfo = res.routeInfo;
        updateManifest(routeInfo, false);
        //获取最新的信息routeBundles
        final List<Bundle> routeBundles = parseRouteInfo(routeInfo);
        //先获取路由表中的bundle
        List<UpdateInfo> updateInfo = scanUpdateInfo(res.list, routeBundles);

        //DR插件so的缓存信息
        final SharedPreferences upgradeManage_dr_so = context.getSharedPreferences("UpgradeManage_DR_SO", Context.MODE_PRIVATE);
        //这里定义lib sos needUpdateSos下载列表
        final List<UpdateInfo> needUpdateSos = new ArrayList<>();

        final HashMap<String, String> activeDrPluginPkgCodeMap = getActiveDrPlugin();
        // Example: DR updates arrive for packages a and b, and only a is active. Both get an
        // "md5|url" entry, but only a is downloaded. After a successful install only a's entry is
        // removed, so b's stays stored.
        for (UpdateInfo info : updateInfo) {
            //判断是不是DR插件
            if (info.isDrInfo()) {
                //缓存pkg  md5 下载链接
                upgradeManage_dr_so.edit().putString(info.pkg, info.md5 + "|" + info.url).commit();
                //判断集合中是不是包含当前的Dr插件 只需要判断插件
                if (activeDrPluginPkgCodeMap.containsKey(info.pkg)) {
                    Log.d(TAG, "doUpgrade>> DR Plugin SO need to upgrade:" + info.pkg);
                    needUpdateSos.add(info);
                }
            } else {
                //更新通用
                Log.d(TAG, "doUpgrade>> Common SO need to upgrade:" + info.pkg);
                needUpdateSos.add(info);
            }
        }
        if (needUpdateSos.size() > 0) {
            Log.e(TAG, "downloadSos: Start download SO");
            //先下载so
            new Thread() {
                @Override
                public synchronized void run() {
                    try {
                        boolean downloaded = downloadSos(needUpdateSos, upgradeCallback);
                        Log.e(TAG, "downloadSos : " + downloaded);
                        if (downloaded) {
                            if (moveSoToSmallPatch(needUpdateSos)) {
                                //安装完成,删除已激活DR插件的缓存信息
                                SharedPreferences.Editor edit = upgradeManage_dr_so.edit();
                                // Removes entries for every active DR package, including ones that
                                // had no update in this run.
                                for(String pkg:activeDrPluginPkgCodeMap.keySet()){
                                    edit.remove(pkg);
                                }
                                edit.commit();
                                //启动下一步
                                upgradeCallback.onUpgradeDone();
                            } else {
                                upgradeCallback.onContinue();
                            }
                        } else {
                            upgradeCallback.onContinue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        upgradeCallback.onContinue();
                    }
                }
            }.start();
        } else {
            Log.e(TAG, "downloadSos: All SO is up to date.");
            upgradeCallback.onContinue();
        }
    }



    /**
     * Builds a map from package to code for the active DR plugins. The codes come from every JSON
     * value in the "Plugin" preferences plus the optional "oem_code". Every value in "Plugin" is
     * cast to String. Entries without a code are skipped.
     */
    private HashMap<String, String> getActiveDrPlugin() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("Plugin", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        List<String> codes = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        for (Object o : all.values()) {
            String codeJson = (String) o;
            DrPluginCodeWrap tempDrPluginCodeWrap = gson.fromJson(codeJson, DrPluginCodeWrap.class);
            if (tempDrPluginCodeWrap == null || tempDrPluginCodeWrap.code == null) {
                continue;
            }
            codes.add(tempDrPluginCodeWrap.code);
        }
        //添加oem定制 插件
        String specName = this.context.getSharedPreferences("oem_code_sp", Context.MODE_PRIVATE).getString("oem_code", null);
        if(specName!=null){
            codes.add(specName);
        }
        HashMap<String, String> pkgCodeMap = new HashMap<String, String>();
        // Codes that match no installed bundle are dropped. If two codes map to the same package,
        // the later code replaces the earlier one.
        for (String code : codes) {
            String pkg = findPkgByCode(code);
            if (pkg == null) {
                continue;
            }
            pkgCodeMap.put(pkg, code);
        }
        return pkgCodeMap;
    }

    /**
     * Returns the package of the first installed bundle whose URI is "plugin." plus the code. For
     * example, code "x1" matches the URI "plugin.x1".
     */
    public static String findPkgByCode(String code) {
        if (code == null) {
            return null;
        }
        Iterator<Bundle> iterator = Small.getBundles().iterator();
        Bundle bundle=null;
        String stringUri;
        while (iterator.hasNext()){
            bundle = iterator.next();
            stringUri = bundle.getUriString();
            String sandmark = "plugin." + code;
            if (sandmark.equals(stringUri)) {
                return bundle.getPackageString();

            }
        }
        return null;
    }


    /**
     * Expects an object with a "bundles" array. Any exception, even in a single entry, discards
     * the whole list and returns null.
     */
    private List<Bundle> parseRouteInfo(String routeInfo) {
        if (TextUtils.isEmpty(routeInfo)) {
            return null;
        } else {
            List<Bundle> routeBundles = new ArrayList<Bundle>();
            try {
                JSONObject json = new JSONObject(routeInfo);
                JSONArray bundles = json.getJSONArray("bundles");
                int len = bundles.length();
                for (int i = 0; i < len; i++) {
                    JSONObject bundleJson = bundles.getJSONObject(i);
                    Bundle bundle = new Bundle(bundleJson);
                    routeBundles.add(bundle);
                }
                Log.d(TAG, "parseRouteInfo>bundles:" + routeBundles.size());
                return routeBundles;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A bundle already installed is queued only when the server version is higher. A package not
     * installed yet is queued only if the route list contains it.
     */
    private List<UpdateInfo> scanUpdateInfo(List<PatchSo> list, List<Bundle> routeBundles) {
        List<UpdateInfo> needUpdateSos = new ArrayList<>();
        UpdateInfo ui;
        if (list != null && routeBundles!=null) {
            for (PatchSo i : list) {
                Bundle existsBundle = Small.getBundle(i.pkgName);
                if (existsBundle != null) {
                    Log.d(TAG, "scanUpdateInfo>> existsBundle Bundle:" + i.pkgName + " exists version:" + existsBundle.getVersionCode());
                    // Strictly greater: server 5 against installed 4 is queued, but 4 against 4 is
                    // not.
                    if (i.versionCode > existsBundle.getVersionCode()) {
                        ui = new UpdateInfo();
                        ui.pkg = i.pkgName;
                        ui.url = i.downloadUrl;
                        ui.bundle = existsBundle;
                        ui.md5 = i.md5;
                        needUpdateSos.add(ui);
                    }
                } else {
                    Log.d(TAG, "scanUpdateInfo>> new Bundle pkg:" + i.pkgName);
                    existsBundle = findFirstBundle(i.pkgName, routeBundles);
                    if (existsBundle != null) {
                        ui = new UpdateInfo();
                        ui.pkg = i.pkgName;
                        ui.url = i.downloadUrl;
                        ui.bundle = existsBundle;
                        ui.md5 = i.md5;
                        needUpdateSos.add(ui);
                    }
                }
            }
        }
        return needUpdateSos;
    }


    /**
     * Returns the first route bundle whose package equals pkg, or null.
     */
    private Bundle findFirstBundle(String pkg, List<Bundle> routeBundles) {
        if (pkg == null || routeBundles==null) {
            return null;
        }
        for (Bundle bundle : routeBundles) {
            if (pkg.equals(bundle.getPackageString())) {
                return bundle;
            }
        }
        return null;
    }


    /**
     * Returns false at the first empty URL or MD5 mismatch. Files downloaded before that point
     * stay in the folder until the next run wipes it.
     */
    private boolean downloadSos(List<UpdateInfo> needUpdateSos, CallBack upgradeCallback) {
        // Wiping the folder first means moveSoToSmallPatch can find only files from this run.
        deleteDir(new File(SMALL_SO_PATH));
        upgradeCallback.onStartDownload();
        int count = 0;
        int all = needUpdateSos.size();
        Log.d(TAG, "需要升级下载的so数量:" + needUpdateSos.size());
        for (UpdateInfo u : needUpdateSos) {
            count++;
            // count runs from 1 to all and is reported before each download starts.
            upgradeCallback.onDownloadSO(count, all);
            Log.d(TAG, "正在下载的so:" + u);
            if (TextUtils.isEmpty(u.url)) {
                Log.e(TAG, "连接无效:" + u);
                return false;
            }

            // The saved name is "lib" plus the package with dots turned into underscores, plus
            // ".so". For example, "com.a.b" becomes "libcom_a_b.so".
            File file = DownloadUtil.get().downloadSync(u.url, SMALL_SO_PATH, "lib"+u.pkg.replaceAll("\\.","_")+".so");
            if (!checkMD5(file, u.md5)) {
                Log.e(TAG, "下载完成: MD5 不一致！");
                return false;
            } else {
                Log.d(TAG, "下载完成: MD5正确");
            }
        }
        Log.d(TAG, "下载全部完成!");
        return true;
    }


    /**
     * Returns false for a null file, a null expected hash, a null computed hash or a read error.
     */
    private boolean checkMD5(File file, String md5) {
        if (file == null || md5 == null) {
            return false;
        } else {
            try {
                String newmd5 = Md5Util.getMd5(Md5Util.readFileToByteArray(file));
                if (newmd5 != null) {
                    // The comparison is exact and case-sensitive, so the server's hash must use
                    // the same letter case as Md5Util.
                    return newmd5.equals(md5);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns false when routeInfo is not valid JSON.
     */
    private boolean updateManifest(String routeInfo, boolean broadcastEvent) {
        try {
            return Small.updateManifest(new JSONObject(routeInfo), broadcastEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把要升级的so 移动到small升级sdk的下载目录
     *
     * @param needUpdateSos So升级列表
     * @return 是否替换成功
     */
    private boolean moveSoToSmallPatch(List<UpdateInfo> needUpdateSos) {
        // doUpgrade calls this only with a non-empty list, so this guard matters only for other
        // callers.
        if (needUpdateSos == null || needUpdateSos.size() == 0) {
            return false;
        }
        for (UpdateInfo ui : needUpdateSos) {
            String path = ui.bundle.getPatchFile().getAbsolutePath();
            int i = path.lastIndexOf("/");
            String name = path.substring(i + 1);
            // The downloaded file must have the same name as the last segment of the bundle's
            // patch path. Otherwise the copy is skipped and the method returns false.
            String oldPath = SMALL_SO_PATH + name;
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return false;
            } else {
                File file = new File(path);
                if (file.exists()) {
                    // The old patch file is deleted before the copy. A failure later on leaves
                    // patches already replaced while upgrade() has not been called on any bundle.
                    if (!file.delete()) {
                        return false;
                    }
                }
                if (FileUtil.copyFile(oldPath, path)) {
                    Log.d(TAG, "copyFile, src:" + oldPath + ">>> target:" + path);
                } else {
                    return false;
                }
            }
        }
        // upgrade() runs only after every file has been copied, so no bundle starts an upgrade on
        // a partial set.
        for (UpdateInfo ui : needUpdateSos) {
            ui.bundle.upgrade();
        }
        return true;
    }


    /**
     * Download progress is reported through onStartDownload and onDownloadSO. onUpgradeDone and
     * onContinue are the two ways a run ends.
     */
    public interface CallBack{
        /**
         * 开始下载so
         */
        void onStartDownload();

        /**
         * 下载so
         * @param count 当前序号
         * @param all 总数
         */
        void onDownloadSO(int count,int all);

        /**
         * Called only after every file has been copied, every bundle upgraded and the active DR
         * cache entries removed.
         */
        void onUpgradeDone();

        /**
         * Called for every other outcome, including no updates found, a network failure, a parse
         * error or a failed download, MD5 check or copy.
         */
        void onContinue();
    }
}
