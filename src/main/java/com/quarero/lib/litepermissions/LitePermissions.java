/*
 * Static helpers for runtime permissions that accept an Activity, a support Fragment or a platform
 * Fragment as the host. hasPermissions checks grants through PermissionChecker, and its
 * request-code overload starts a system request for the whole set when any permission is missing.
 * After the system answers, processResult re-checks each permission. It then either reports to
 * PermissionCallbacks or shows an AppSettingsDialog that points to app settings;
 * processResultNoRationale only reports. Below Android M every check returns true and nothing is
 * requested.
 */
package com.quarero.lib.litepermissions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LitePermissions {

    private static final String TAG = "LitePermissions";

    /**
     * Accepts any Activity or support Fragment. A platform Fragment passes only on API 23 or
     * later, where its requestPermissions exists. Null throws NullPointerException; any other type
     * throws IllegalArgumentException.
     */
    private static void checkCaller(@Nullable Object object) {
        Objects.requireNonNull(object, "Activity or Fragment should not be null");
        boolean isActivy = object instanceof Activity;
        boolean isSupportFrag = object instanceof Fragment;
        boolean isFrag = object instanceof android.app.Fragment;
        boolean isHigherThan23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (isSupportFrag || isActivy || (isFrag && isHigherThan23)) {
            return;
        }
        if (isFrag) {
            throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
        }
        throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
    }

    /**
     * Validates the host before any request is made. Fragments request directly, so the answer
     * reaches that fragment's own onRequestPermissionsResult.
     */
    @TargetApi(23)
    private static void requestPermissionsFor(@NonNull Object object, @NonNull String[] perms, int requestCode) {
        checkCaller(object);

        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    /**
     * Returns null for an unknown type or for a fragment not attached to an activity;
     * processResult then falls back to a toast.
     */
    @TargetApi(11)
    private static Activity getHostActivity(@NonNull Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    @TargetApi(23)
    private static Context getHostContext(@NonNull Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getContext();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getContext();
        } else {
            return null;
        }
    }

    /**
     * Re-reads the current grant state of each permission and keeps the input order. Below API M
     * the list is always empty.
     */
    private static List<String> getDeniedPermissions(@NonNull Object object, @NonNull String... perms) {
        List<String> deniedPermissions = new ArrayList<>(1);
        for (String perm : perms) {
            // The context is passed back in as a host and resolved again. Only an Activity
            // resolves to itself; any other value yields no context, and the permission then
            // counts as granted.
            if (!hasPermissions(getHostContext(object), perm)) {
                deniedPermissions.add(perm);
            }
        }
        return deniedPermissions;
    }

    /**
     * Requests every listed permission unconditionally; callers decide whether a request is
     * needed.
     */
    @SuppressLint("NewApi")
    private static void requestPermissionsIfNeeded(@NonNull final Object object, final int requestCode, @NonNull final String... perms) {
        checkCaller(object);
        requestPermissionsFor(object, perms, requestCode);
    }

    /**
     * True only when every permission is granted, and checking stops at the first missing one. An
     * empty list, a host without a context, or API below M all give true.
     */
    public static boolean hasPermissions(@NonNull Object object, @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        Context context = getHostContext(object);
        if (context != null) {
            for (String perm : perms) {
                boolean hasPerm = (PermissionChecker.checkPermission(context, perm, android.os.Process.myPid(),
                        android.os.Process.myUid(), context.getPackageName()) == PermissionChecker.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * When any permission is still denied, shows a non-cancelable settings dialog built on the
     * host activity. The callback then fires only from its cancel button, with the flag true. The
     * settings button reports nothing here; the host instead gets requestCode in onActivityResult.
     * Without an activity, only a toast appears and no callback fires.
     */
    public static void processResult(@NonNull Object object, String rationale, @NonNull final int requestCode,
                                     @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull final PermissionCallbacks callbacks) {
        final List<String> deniedPermissions = getDeniedPermissions(object, permissions);

        if (!deniedPermissions.isEmpty()) {
            final Activity activity = getHostActivity(object);
            if (activity == null) {
                Toast.makeText(ContextForever.get(), R.string.format_rationale_other, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The full requested array is passed, not only the denied permissions. So with two
                // requested and one denied, the generated text is the generic one.
                AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(activity, permissions);
                AppSettingsDialog appSettingsDialog = builder
                        .setRationale(rationale)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.permission_btn_settings))
                        .setNegativeButton(activity.getString(R.string.permission_btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callbacks.onPermissionCallback(requestCode, deniedPermissions, true);
                            }
                        })
                        .setRequestCode(requestCode)
                        .create();
                appSettingsDialog.show();
            }
        } else {
            // Reached only with an empty list, so the flag is false here.
            callbacks.onPermissionCallback(requestCode, deniedPermissions, deniedPermissions.size() != 0);
        }
    }

    /**
     * Reports the re-checked denied list without showing any UI.
     */
    public static void processResultNoRationale(@NonNull Object object, @NonNull final int requestCode,
                                                @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull final PermissionCallbacks callbacks) {
        final List<String> deniedPermissions = getDeniedPermissions(object, permissions);
        callbacks.onPermissionCallback(requestCode, deniedPermissions, deniedPermissions.size() != 0);
    }

    /**
     * At the first missing permission, requests the whole perms array and returns false. For
     * example, with {A, B} where only B is missing, both A and B are requested. The answer arrives
     * later in the host's onRequestPermissionsResult with requestCode.
     */
    public static boolean hasPermissions(@NonNull Object object, final int requestCode, @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        Context context = getHostContext(object);
        for (String perm : perms) {
            boolean hasPerm = (PermissionChecker.checkPermission(context, perm, android.os.Process.myPid(),
                    android.os.Process.myUid(), context.getPackageName()) == PermissionChecker.PERMISSION_GRANTED);
            if (!hasPerm) {
                requestPermissionsIfNeeded(object, requestCode, perms);
                return false;
            }
        }

        return true;
    }

    public interface PermissionCallbacks {

        /**
         * denied holds the permissions still missing after the re-check; hasPermissionDenied is
         * true when that list is non-empty.
         */
        void onPermissionCallback(int requestCode, List<String> denied, boolean hasPermissionDenied);
    }
}
