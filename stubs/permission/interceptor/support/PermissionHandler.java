package permission.interceptor.support;

import android.app.Activity;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Stand-in for the permission-interceptor support library (not served by a registry): the plain
 * hand-on of a request's outcome to its callback.
 */
public class PermissionHandler {

    public static void onGranted(IPermissionInterceptor interceptor, Activity activity, List deniedList,
                                 List grantedList, boolean all, OnPermissionCallback callback) {
        callback.onGranted(grantedList, all);
    }

    public static void onDenied(IPermissionInterceptor interceptor, Activity activity, List deniedList,
                                List grantedList, boolean all, OnPermissionCallback callback) {
        callback.onDenied(deniedList, XXPermissions.isPermanentDenied(activity, deniedList));
    }
}
