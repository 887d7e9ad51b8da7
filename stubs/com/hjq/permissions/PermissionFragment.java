package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served by a registry): a fragment without a view that asks
 * Android for the permissions and hands the granted and denied ones to the interceptor.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1024;

    private ArrayList<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;

    /**
     * A null interceptor hands the outcome straight to the callback.
     */
    public static void beginRequest(Activity activity, ArrayList<String> permissions,
                                    IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // Recreated by the system without its request: nothing to ask.
            detach();
            return;
        }
        // Every permission goes into one runtime request in this stub, unlike XXPermissions, which
        // sends special permissions, such as overlay or install rights, to their settings pages.
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked[i]);
            } else {
                denied.add(asked[i]);
            }
        }
        Activity activity = getActivity();
        boolean all = denied.isEmpty();
        detach();
        if (!granted.isEmpty()) {
            if (interceptor != null) {
                interceptor.grantedPermissions(activity, denied, granted, all, callback);
            } else {
                callback.onGranted(granted, all);
            }
        }
        if (!denied.isEmpty()) {
            if (interceptor != null) {
                interceptor.deniedPermissions(activity, denied, granted, all, callback);
            } else {
                callback.onDenied(denied, XXPermissions.isPermanentDenied(activity, denied));
            }
        }
    }

    private void detach() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
