package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served by a registry): asks Android for runtime permissions and
 * reports which were granted or denied.
 */
public final class XXPermissions {

    private final Context context;
    private final ArrayList<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(androidx.fragment.app.Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Granted already: the callback hears so at once. Otherwise the interceptor (or, without one,
     * Android directly) asks for them.
     */
    public void request(OnPermissionCallback callback) {
        // Nothing here checks that the permissions are declared in the manifest, unlike
        // XXPermissions, which throws in debug builds when one is missing.
        boolean all = true;
        for (String permission : permissions) {
            all &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            throw new IllegalArgumentException("Permissions are asked from an activity's context");
        }
        if (interceptor != null) {
            interceptor.requestPermissions(activity, callback, new ArrayList<>(permissions));
        } else {
            PermissionFragment.beginRequest(activity, permissions, null, callback);
        }
    }

    /**
     * Whether Android will no longer ask for one of the denied permissions.
     */
    public static boolean isPermanentDenied(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the app's page in the system settings, where permissions are switched on by hand.
     */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
