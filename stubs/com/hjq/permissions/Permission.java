package com.hjq.permissions;

/**
 * Stand-in for XXPermissions (not served by a registry): the permission names the app asks for.
 */
public final class Permission {
    /**
     * Only two of XXPermissions' many names.
     */
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    private Permission() {
    }
}
