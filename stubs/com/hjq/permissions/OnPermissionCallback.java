package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions (not served by a registry): the outcome of a request.
 */
public interface OnPermissionCallback {

    /**
     * all is true when every asked permission was granted.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * never is true when Android will not ask again for one of them.
     */
    void onDenied(List<String> permissions, boolean never);
}
