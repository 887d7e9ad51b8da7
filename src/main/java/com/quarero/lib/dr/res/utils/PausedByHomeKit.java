/*
 * When an activity pauses, broadcasts ACTION_PAUSE_BY_HOME and may finish that activity, unless
 * the next pause has been marked as not coming from Home.
 */
package com.quarero.lib.dr.res.utils;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PausedByHomeKit {

    public static final String ACTION_PAUSE_BY_HOME = "com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME";

    private Activity activity;
    /**
     * Starts true; callers set it false before a pause that should not count as Home.
     */
    public boolean nextHomeEvent = true;

    private PausedByHomeKit( Activity activity) {
        this.activity = activity;
    }

    public static PausedByHomeKit create(Activity activity) {
        return new PausedByHomeKit(activity);
    }

    public void setNextHomeEvent(boolean nextHomeEvent) {
        this.nextHomeEvent = nextHomeEvent;
    }

    public void onPause() {

        if (nextHomeEvent) {//标志位true
            Intent intent = new Intent(ACTION_PAUSE_BY_HOME);
            // sendBroadcastSync runs the receivers before it returns, so they finish before the
            // activity may be closed.
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);//发送广播
            // Finishes only when the current DrCallback asks for it; isFinishing avoids a second
            // finish call.
            if (DrHelper.get().pauseToPlayActivity() && !activity.isFinishing()) {
                activity.finish();//关闭当前页面
            }
        }
    }

}
