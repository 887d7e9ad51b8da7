/*
 * Checks a set of runtime permissions and requests only the ones not yet granted, then turns the
 * platform's answer into one callback. checkPermissions runs first and returns true only when
 * nothing is missing. Otherwise the result arrives later through the activity, which must pass the
 * same requestCode and arrays on to handleResult. No state is kept between the two calls, so the
 * requestCode alone ties a result to its request.
 */
package com.quarero.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the oldest host: checkPermissions asks for the missing ones (the answer
 * comes to the activity's onRequestPermissionsResult, which hands it to handleResult).
 */
public class PermissionHelper {

    public interface PermissionCallback {
        /** denied: the permissions refused; neverAsk: one of them may not be asked for again. */
        void onResult(int requestCode, List<String> denied, boolean neverAsk);
    }

    /** True when every permission is granted already; else asks for the missing ones. */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        // An empty permissions array leaves missing empty, so the method returns true without
        // making any request.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void handleResult(Activity activity, Object fragment, int requestCode, String[] permissions,
                                    int[] grantResults, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        // Bounding the loop by both array lengths means a grantResults shorter than permissions,
        // such as an empty one from an interrupted request, can never index past its end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A denied permission for which shouldShowRequestPermissionRationale returns false
                // sets neverAsk. One such permission is enough to set it for the whole result.
                neverAsk |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        callback.onResult(requestCode, denied, neverAsk);
    }
}
