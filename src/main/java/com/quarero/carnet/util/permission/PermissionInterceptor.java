/*
 * Plugs into the com.hjq.permissions request flow and shows an explanatory dialog before the
 * system permission prompt. The real request starts only when the dialog's single button is
 * pressed, through PermissionFragment.beginRequest. It passes this interceptor back in, so the
 * denied and granted results return here and are forwarded unchanged to PermissionHandler.
 */
package com.quarero.carnet.util.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import permission.interceptor.support.PermissionHandler;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionFragment;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要自定义UI使用此类覆盖重写，实现定制授权方案
 */
public class PermissionInterceptor implements IPermissionInterceptor {
    /**
     * A field left null or empty falls back to built-in Chinese text when the dialog is built. The
     * one-argument constructor leaves title and positiveText null.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;

    public PermissionInterceptor(CharSequence message) {
        this.message = message;
    }

    public PermissionInterceptor(CharSequence title, CharSequence message, CharSequence positiveText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
    }

    @Override
    public void requestPermissions(Activity activity, OnPermissionCallback callback, List<String> allPermissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(TextUtils.isEmpty(title) ? "提示" : title);
        builder.setMessage(TextUtils.isEmpty(message) ? "该功能需要特定权限,接下来我们即将向您申请这些权限,请您同意以提升您的使用体验." : message);
        builder.setPositiveButton(TextUtils.isEmpty(positiveText) ? "知道了" : positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passing this instance as the interceptor routes the results to deniedPermissions
                // and grantedPermissions below. The permission list is copied into a new ArrayList
                // first.
                PermissionFragment.beginRequest(activity, new ArrayList<>(allPermissions),PermissionInterceptor.this, callback);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog has no cancel path and no negative button, so pressing its button is the only
        // way on, and that always starts the request.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void deniedPermissions(Activity activity, List deniedList, List grantedList, boolean all, OnPermissionCallback callback) {
        PermissionHandler.onDenied(this, activity, deniedList, grantedList, all, callback);
    }

    @Override
    public void grantedPermissions(Activity activity, List deniedList, List grantedList, boolean all, OnPermissionCallback callback) {
        PermissionHandler.onGranted(this, activity, deniedList, grantedList, all, callback);
    }


}
