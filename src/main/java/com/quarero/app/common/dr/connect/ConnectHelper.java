/*
 * Opens the advanced or the ordinary connect screen, chosen by the "advance" flag in the
 * "connect_type" preferences; a missing flag means ordinary.
 */
package com.quarero.app.common.dr.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ConnectHelper {

  public static void openConnectActivity(Activity activity) {
    boolean isAdvance = activity.getSharedPreferences("connect_type", Context.MODE_PRIVATE).getBoolean("advance", false);

    if (isAdvance) {
      activity.startActivity(new Intent(activity, ConnectAdvanceActivity.class));
    } else {
      activity.startActivity(new Intent(activity, ConnectActivity.class));
    }
  }

}
