/*
 * Helps an Activity keep the app running in the background. It checks and requests exemption from
 * battery optimization, and opens brand-specific auto-start or power-saving screens.
 * ensureBackgroundRunning shows a prompt that leads to requestIgnoreBatteryOptimizations. The host
 * Activity must then forward onActivityResult so the real exemption state is checked again and
 * reported through KeepAliveCallback. The vendor helpers try screens in a fixed order, using
 * exceptions to move to the next one. If every screen fails, a generic hint dialog is shown.
 */
package com.quarero.carnet.m.main.app.main.rename;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.annotation.RequiresApi;
import android.util.Log;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

public class KeepAliveKit {
    private Activity activity;
    private KeepAliveCallback callback;
    /**
     * The prompt currently held, or null; dismissDialog closes it and clears the reference.
     */
    private TimaMsgDialog dialog;

    public KeepAliveKit(Activity activity, KeepAliveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations("com.quarero.carnet.m.main");
        }
        return isIgnoring;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:com.quarero.carnet.m.main"));
            activity.startActivityForResult(intent, 987);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBatteryOptimizationFailed(e.getMessage());
        }
    }

    /**
     * The result code is ignored; the exemption is checked again, because that state decides the
     * outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 987:
                if (isIgnoringBatteryOptimizations()) {
                    callback.onBatteryOptimizationGranted();
                } else {
                    callback.onBatteryOptimizationFailed("未允许");
                }
                break;
        }
    }

    /**
     * Returns true when no prompt is needed: below Android M, after reporting "Version < M" as a
     * failure, or when already exempt. Otherwise it shows a non-cancelable prompt and returns
     * false, and the final answer arrives later through the callback.
     */
    public boolean ensureBackgroundRunning(){
        boolean checking = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("KeepAliveKit", "SDK < Android M, skip batter opt checking");
            checking = false;
            callback.onBatteryOptimizationFailed("Version < M");
        } else if (isIgnoringBatteryOptimizations()) {
            Log.d("KeepAliveKit", "isIgnoringBatteryOptimizations TRUE");
            checking = false;
        }
        if(checking) {
            // Clears any earlier prompt so that only one is held and shown at a time.
            dismissDialog();
            dialog = new TimaMsgDialog.Builder(activity)
                    .setMsg("允许RoadMate后台运行")
                    .setSubMsg("RoadMate【足迹】功能需要后台运行权限以保证正常使用\n" +
                            "1. 添加电池优化白名单\n" +
                            "2. 允许RoadMate后台运行")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the system request before closing the prompt; the result
                            // comes back through onActivityResult.
                            requestIgnoreBatteryOptimizations();
                            dismissDialog();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
        return true;
    }

    public void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Picks a screen by brand. An unknown brand, or any exception while launching, ends in the
     * same generic hint dialog.
     */
    public void openVendorAutoStartSettings() {
        try {
            if(isHuawei()) {
                openHuaweiStartupManager();
            } else if(isXiaomi()) {
                openXiaomiAutoStart();
            } else if(isOppo()) {
                openOppoSettings();
            } else if(isVivo()) {
                openVivoSettings();
            } else if(isMeizu()) {
                openMeizuSettings();
            } else if(isSamsung()) {
                openSamsungSettings();
            } else {
                // Thrown on purpose so unknown brands share the catch block's fallback dialog.
                throw new RuntimeException("Unknown Device, show Common info dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new TimaMsgDialog.Builder(activity)
                    .setMsg("后台运行提示")
                    .setSubMsg("请确保RoadMate可以“后台运行”以提升足迹功能的稳定性")
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    /**
     * Only Huawei and Honor devices get a dedicated screen; every other brand sees the hint to
     * turn off power saving.
     */
    public void openPowerSavingSettings() {
        try {
            if(isHuawei()) {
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
     * Case-insensitive brand match; "honor" is treated as Huawei.
     */
    public boolean isHuawei() {
        return Build.BRAND != null
                && (Build.BRAND.toLowerCase().equals("huawei")
                || Build.BRAND.toLowerCase().equals("honor"));
    }

    /**
     * The second component is tried only if opening the first throws; if it also fails, the
     * exception reaches the caller's catch.
     */
    private void openHuaweiStartupManager() {
        try {
            openComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            openComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    private void openHuaweiPowerManager() {
        try {
            openComponent("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity");
        } catch (Exception e) {
            openComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    public static boolean isXiaomi() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi");
    }

    private void openXiaomiAutoStart() {
        openComponent("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public static boolean isOppo() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo");
    }

    /**
     * Tries four packages in order, each only if the one before threw; a failure of the last one
     * propagates to openVendorAutoStartSettings.
     */
    private void openOppoSettings() {
        try {
            launchApp("com.coloros.phonemanager");
        } catch (Exception e1) {
            try {
                launchApp("com.oppo.safe");
            } catch (Exception e2) {
                try {
                    launchApp("com.coloros.oppoguardelf");
                } catch (Exception e3) {
                    launchApp("com.coloros.safecenter");
                }
            }
        }
    }

    public static boolean isVivo() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo");
    }

    private void openVivoSettings() {
        launchApp("com.iqoo.secure");
    }

    public static boolean isMeizu() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("meizu");
    }

    private void openMeizuSettings() {
        launchApp("com.meizu.safe");
    }

    public static boolean isSamsung() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung");
    }

    private void openSamsungSettings() {
        try {
            launchApp("com.samsung.android.sm_cn");
        } catch (Exception e) {
            launchApp("com.samsung.android.sm");
        }
    }

    // 通用功能 ------------------------------------------------------------------------------

    private void launchApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launchable entry, so
        // launching fails and the callers move on to the next candidate.
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        activity.startActivity(intent);
    }

    /**
     * Targets an explicit activity; if it is not installed, startActivity throws, and that
     * exception drives the fallbacks above.
     */
    private void openComponent(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Implemented by the host; "granted" is reported only from onActivityResult, while failures
     * also come from the request and version checks.
     */
    public interface KeepAliveCallback {
        void onBatteryOptimizationGranted();
        void onBatteryOptimizationFailed(String error);
    }

}
