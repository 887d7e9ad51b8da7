/*
 * Shows a dialog that cannot be cancelled, saying a permission was denied, and offers a button
 * that opens this app's system details page so the user can grant it there.
 */
package com.quarero.carnet.util.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quarero.lib.main.common.R;

/**
 * 自定义权限相关工具类
 */
public class PermissionUtils {

    /**
     * 未授权弹框
     *
     * @param context Context
     */
    public static void setPermissionDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("权限异常");
        builder.setMessage("我们检测到相关权限被您默认拒绝,如确需使用该功能,请前往\"设置\"给予应用相关权限");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The Blankj class is written out in full because this class has the same simple
                // name.
                com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings();
            }
        });
        // A null listener means this button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
