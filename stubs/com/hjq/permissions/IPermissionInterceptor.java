package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for XXPermissions (not served by a registry): what runs before a request is made and
 * how its outcome reaches the callback.
 */
public interface IPermissionInterceptor {

    /**
     * Starts the request, normally through PermissionFragment.beginRequest.
     */
    void requestPermissions(Activity activity, OnPermissionCallback callback, List<String> allPermissions);

    /**
     * Abstract in this stub, unlike XXPermissions, where these have default bodies.
     */
    void grantedPermissions(Activity activity, List deniedList, List grantedList, boolean all, OnPermissionCallback callback);

    void deniedPermissions(Activity activity, List deniedList, List grantedList, boolean all, OnPermissionCallback callback);
}
