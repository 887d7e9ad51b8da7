/*
 * Runs the app's process-wide startup and then watches every activity's resume and pause. onCreate
 * calls AppInitializer, reads a preference, and initializes UserManage, NetworkMgr, Sharekit (with
 * two keys from TimaConfig.keys()) and TraceKit, in that order. It then registers one lifecycle
 * callback object. On each resume that object calls FloatWindow.updateWindow and then
 * handleActivityState with true, and on each pause it calls handleActivityState with false; the
 * other lifecycle hooks have empty bodies.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.quarero.carnet.m.main.app.main.rename.AppInitializer;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.timashare.Sharekit;
import com.quarero.trace.TraceKit;

public class AppMain extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Vkrun", "com.quarero.carnet.m.main.app.main");
        AppInitializer.init(getApplicationContext());
        readQyOpenConfig();

        //init UserData
        UserManage.getInstance().init();
        NetworkMgr.init(getApplicationContext());
        // Sharekit gets the Application itself rather than getApplicationContext(); both of its
        // key arguments come from the same TimaConfig.keys() call pattern.
        Sharekit.init(this, TimaConfig.keys().WX_APP_ID, TimaConfig.keys().WB_SHARE_API_KEY);
        TraceKit.init(getApplicationContext());

        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("AppMain.java", "onActivityResumed:" + activity.getClass().getName());
                // The floating window is updated before the state handler runs, on every resume
                // whatever the activity's class.
                FloatWindow.updateWindow(activity);
                handleActivityState(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("AppMain.java", "onActivityPaused:" + activity.getClass().getName());
                handleActivityState(activity, false);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Matching is by substring of the fully qualified class name, and the DRActivity test comes
     * first. A class named "x.DRActivityHost" takes the first branch, and a name that contains
     * both DRActivity and PlayActivity never reaches the second.
     */
    private void handleActivityState(Activity activity, boolean resumed) {
        String activityName = activity.getClass().getName();
        if (activityName.contains("DRActivity")) {
        } else if (activityName.contains("PlayActivity")) {
        }
    }

    /**
     * Reads the boolean qy_open_key from the private TIMA_CONFIG preferences, defaulting to false
     * when the key is absent.
     */
    private void readQyOpenConfig() {
        SharedPreferences prefs = getSharedPreferences("TIMA_CONFIG", Context.MODE_PRIVATE);
        prefs.getBoolean("qy_open_key", false);
    }
}
