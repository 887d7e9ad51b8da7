/*
 * Sets up the API client and the cache with the application context when the process starts, then
 * writes a debug log line.
 */
package com.quarero.app.main.sns;

import android.app.Application;
import android.util.Log;

import com.quarero.app.main.sns.dao.api.CommunityApi;
import com.quarero.app.main.sns.dao.cache.SnsCache;

/**
 * Class Name: SnsApp
 * Description: 初始化app
 */

public class SnsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommunityApi.init(this);
        SnsCache.init(this);
        Log.d("Vkrun", "com.quarero.app.main.sns");
    }
}
