/*
 * Does one-time setup before any screen: takes the Application from whatever Context it is given,
 * passes it to the blankj Utils and DRApplication, and initialises four API managers with it.
 */
package com.quarero.carnet.m.main.app.main.rename;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.lib.dr.res.DRApplication;

/**
 * What the app needs set up before its first screen: the Application behind ContextForever and
 * DRApplication, and the forum's API clients and the oldest host's (ApiMainManager), whose
 * getInstance() is null until init.
 */
public class AppInitializer {

    public static void init(Context context) {
        // Any Context works here, since only its application context is used, cast to Application.
        Application app = (Application) context.getApplicationContext();
        Utils.init(app);
        DRApplication.app = app;
        ApiManager.init(app);
        ApiManagerMG.init(app);
        com.quarero.app.main.sns.dao.api.ApiManager.init(app);
        com.quarero.carnet.m.main.library.api.ApiMainManager.init(app);
    }
}
