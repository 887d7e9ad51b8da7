/*
 * Opens one of two connection screens based on the boolean "advance" in the private "connect_type"
 * preferences: ConnectAdvanceActivity when it is true, ConnectActivity otherwise, which includes
 * first use when the key has never been written.
 */
package com.quarero.app.common.dr.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 连接页面打开
 */
public class ConnectLauncher {

    /**
     * 打开连接页面
     */
    public static void launchConnectPage(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("connect_type", Context.MODE_PRIVATE);
        boolean isAdvance = sharedPreferences.getBoolean("advance", false);

        if (isAdvance) {
            activity.startActivity(new Intent(activity, ConnectAdvanceActivity.class));
        } else {
            activity.startActivity(new Intent(activity, ConnectActivity.class));
        }
    }
}
