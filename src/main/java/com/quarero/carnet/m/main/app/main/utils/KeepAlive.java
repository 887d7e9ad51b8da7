/*
 * Guides the user to let the app keep running in the background. checkBackgroundRunning and
 * checkPowerSave choose a vendor settings or security screen by Build.BRAND and open it; if the
 * brand is unknown or the launch throws, they show an explanatory dialog instead.
 * checkBatteryOptmize asks the system to exempt the package from battery optimization. Its result
 * arrives only when the host Activity forwards onActivityResult, which reports to
 * KeepAliveListener. An instance holds the Activity, the listener and the battery dialog currently
 * shown.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

/**
 * 保活工具
 */

public class KeepAlive {
    private static final String TAG = "KeepAliveKit";
    /**
     * Both the battery check and the exemption request use this fixed package name, not the
     * package of the running context.
     */
    private static final String PACKAGE_NAME = "com.quarero.carnet.m.main";
    /**
     * Marks the exemption request, so that onActivityResult can recognize its result and ignore
     * every other request code.
     */
    private static final int REQUEST_CODE = 987;
    private Activity activity;
    private TimaMsgDialog dialog;
    private KeepAliveListener listener;

    public KeepAlive(Activity activity, KeepAliveListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * If the power-manager screen cannot be started, this falls back to the boot-start screen. An
     * exception from the fallback propagates up to checkPowerSave, which then shows its dialog.
     */
    private void openHuaweiPowerManager() {
        try {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity");
        } catch (final Exception e) {
            //跳转失败则打开后台启动管理
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager" +
                    ".optimize.bootstart.BootStartActivity");
        }
    }

    /**
     * Same fallback as the power manager. A failure of the second screen reaches
     * checkBackgroundRunning, which then shows the generic dialog.
     */
    private void openHuaweiStartupManager() {
        try {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager" +
                    ".startupmgr.ui.StartupNormalAppListActivity");
        } catch (final Exception e) {
            //跳转失败则打开后台启动管理
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager" +
                    ".optimize.bootstart.BootStartActivity");
        }
    }

    private void openMeizuSafeCenter() {
        launchApp("com.meizu.safe");
    }

    /**
     * Tries four packages in order, moving to the next only when the previous launch throws. If
     * the last one also throws, that exception propagates to the caller.
     */
    private void openOppoSafeCenter() {
        try {
            launchApp("com.coloros.phonemanager");
        } catch (final Exception e) {
            try {
                launchApp("com.oppo.safe");
            } catch (final Exception e1) {
                try {
                    launchApp("com.coloros.oppoguardelf");
                } catch (final Exception e2) {
                    launchApp("com.coloros.safecenter");
                }
            }
        }
    }

    /**
     * Tries a second package only when the first launch throws.
     */
    private void openSamsungDeviceCare() {
        try {
            launchApp("com.samsung.android.sm_cn");
        } catch (final Exception e) {
            launchApp("com.samsung.android.sm");
        }
    }

    private void openVivoSecureCenter() {
        launchApp("com.iqoo.secure");
    }

    private void openXiaomiAutoStart() {
        startComponent("com.miui.securitycenter", "com.miui.permcenter.autostart" +
                ".AutoStartManagementActivity");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBattery() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return (pm == null) ? false : pm.isIgnoringBatteryOptimizations(PACKAGE_NAME);
    }

    /**
     * Any exception from startActivity propagates, and this is what drives the fallback chains in
     * the callers.
     */
    private void launchApp(String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(intent);
    }

    /**
     * Each brand check compares Build.BRAND, lowercased in the default locale, with a single brand
     * string; a null brand gives false.
     */
    public static boolean isMeizu() {
        String model = Build.BRAND;
        return !(model == null) && model.toLowerCase().equals("meizu");
    }

    public static boolean isOPPO() {
        String model = Build.BRAND;
        return !(model == null) && model.toLowerCase().equals("oppo");
    }

    public static boolean isSamsung() {
        String model = Build.BRAND;
        return !(model == null) && model.toLowerCase().equals("samsung");
    }

    public static boolean isVIVO() {
        String model = Build.BRAND;
        return !(model == null) && model.toLowerCase().equals("vivo");
    }

    public static boolean isXiaomi() {
        String model = Build.BRAND;
        return !(model == null) && model.toLowerCase().equals("xiaomi");
    }

    private void startComponent(String pkg, String activityStr) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, activityStr));
        // NEW_TASK starts the vendor screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 检查并开启后台运行权限
     */
    public void checkBackgroundRunning() {
        // Brands are tested in this order, and the first match decides. An unknown brand is turned
        // into an exception so that it shares the catch path with failed launches, and both end in
        // the same generic dialog.
        try {
            if (isHuawei()) {
                openHuaweiStartupManager();
            } else if (isXiaomi()) {
                openXiaomiAutoStart();
            } else if (isOPPO()) {
                openOppoSafeCenter();
            } else if (isVIVO()) {
                openVivoSecureCenter();
            } else if (isMeizu()) {
                openMeizuSafeCenter();
            } else if (isSamsung()) {
                openSamsungDeviceCare();
            } else {
                throw new RuntimeException("Unknown Device, show Common info dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new TimaMsgDialog.Builder(activity)
                    .setMsg("后台运行提示")
                    .setSubMsg("请确保Orbitra可以“后台运行”以提升足迹功能的稳定性")
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    /**
     * 检查电池优化, 是否已加入到电池优化白名单
     */
    public boolean checkBatteryOptmize() {
        // Below API 23 there is no exemption to request. The listener still hears onRejected, yet
        // the method returns true, meaning no prompt is pending.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0才用这个方法
            LogUtils.d(TAG, "SDK < Android M, skip batter opt checking");
            listener.onRejected("Version < M");
            return true;
        }

        // Already exempt: returns true without calling the listener.
        if (isIgnoringBattery()) {
            LogUtils.d(TAG, "isIgnoringBatteryOptimizations TRUE");
            return true;
        }

        // Any earlier dialog is dismissed first, so the field tracks at most one dialog.
        hideCheckBatteryDialog();
        dialog = new TimaMsgDialog.Builder(activity)
                .setMsg("允许Orbitra后台运行")
                .setSubMsg("Orbitra【足迹】功能需要后台运行权限以保证正常使用\n1. 添加电池优化白名单\n2. 允许Orbitra后台运行")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the system request. Its outcome comes later through
                        // onActivityResult; cancelling instead sends no listener callback.
                        requestIgnoreBatteryOptimizations();
                        hideCheckBatteryDialog();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideCheckBatteryDialog();
                    }
                })
                .create();

        // Not cancelable, so the dialog closes only through one of its two buttons, and both of
        // them clear the field.
        dialog.setCancelable(false);
        dialog.show();

        // false tells the caller a prompt is now showing and the decision is still to come.
        return false;
    }

    /**
     * Only one brand family has a dedicated screen here; every other brand goes straight to the
     * power-saving dialog.
     */
    public void checkPowerSave() {
        try {
            if (isHuawei()) {
                openHuaweiPowerManager();
            } else {
                throw new RuntimeException("Unknown Device, show Common info dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new TimaMsgDialog.Builder(activity)
                    .setMsg("省电模式")
                    .setSubMsg("省电模式会限制程序后台运行，使用足迹功能时，请先关闭省电模式。")
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    /**
     * Can be called when no dialog exists, and it always leaves the field null.
     */
    public void hideCheckBatteryDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Unlike the static brand checks, this accepts either of two brand strings.
     */
    public boolean isHuawei() {
        String model = Build.BRAND;

        if (model == null) {
            return false;
        } else if (model.toLowerCase().equals("huawei") || model.toLowerCase().equals("honor")
                ) {
            return true;
        }

        return false;
    }

    /**
     * The host Activity must forward its result here. The result code is ignored and the exemption
     * is rechecked directly, so the listener hears the actual system state.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (isIgnoringBattery()) {
                listener.onAllowed();
            } else {
                listener.onRejected("未允许");
            }
        }
    }

    /**
     * If starting the request throws, the listener gets onRejected with the exception's message,
     * which may be null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + PACKAGE_NAME));
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRejected(e.getMessage());
        }
    }

    /**
     * onAllowed fires only after a recheck finds the exemption granted. onRejected carries a
     * reason text: the version, a refusal, or a launch error message.
     */
    public interface KeepAliveListener {
        void onAllowed();

        void onRejected(String msg);
    }

}
