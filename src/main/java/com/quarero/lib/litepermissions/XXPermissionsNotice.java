/*
 * Adapts OnPermissionCallback into a single abstract onGrantedSuccess(boolean) result for
 * subclasses. A full grant reports true, and a partial grant reports nothing. Any denial reports
 * false, after either a short toast or, for permanently denied permissions, a dialog offering to
 * open the permission settings page. The context given at construction builds that dialog and
 * starts the settings page.
 */
package com.quarero.lib.litepermissions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;

import java.util.List;

public abstract class XXPermissionsNotice implements OnPermissionCallback {

    private Context mContext;
    /**
     * Set only while the permanent-denial dialog exists; either button clears it.
     */
    private TimaMsgDialog checkNotifyDialog;

    public XXPermissionsNotice(Context context) {
        mContext = context;
    }

    /**
     * Does nothing to a missing or already hidden dialog, but always clears the reference.
     */
    private void hideCheckNotifyDialog() {
        if (checkNotifyDialog != null && checkNotifyDialog.isShowing()) {
            checkNotifyDialog.dismiss();
        }
        checkNotifyDialog = null;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // When all is false, no result is reported here.
        if (all) {
            onGrantedSuccess(true);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            showNeverDialog(permissions);
        } else {
            ToastUtils.showShortSafe("获取" + permissionsToString(permissions) + "失败");
        }
        // Runs right after the dialog is shown, so subclasses receive false before the user picks
        // a button.
        onGrantedSuccess(false);
    }

    public abstract void onGrantedSuccess(boolean isGranted);

    /**
     * Checks only fine location and write external storage. Both together, either one alone, or
     * neither each map to a fixed label, and any other permission falls to the generic label.
     */
    private String permissionsToString(List<String> pers) {
        if (pers.contains("android.permission.ACCESS_FINE_LOCATION")&&pers.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
            return "存储和定位权限";
        } else if(pers.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
            return "存储权限";
        } else if(pers.contains("android.permission.ACCESS_FINE_LOCATION")){
            return "定位权限";
        }
        return "权限";
    }

    private void showNeverDialog(final List<String> permissions) {
        String msg = permissionsToString(permissions);
        String message = "示例应用需要" + msg
                + "才能正常使用该功能，请开启" + msg;
        checkNotifyDialog = new TimaMsgDialog.Builder(mContext)
                .setMsg(msg)
                .setSubMsg(message)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the settings page for the same permissions, then closes the
                        // dialog.
                        XXPermissions.startPermissionActivity(mContext, permissions);
                        hideCheckNotifyDialog();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideCheckNotifyDialog();
                    }
                }).create();
        checkNotifyDialog.setCancelable(true);
        checkNotifyDialog.show();
    }
}
