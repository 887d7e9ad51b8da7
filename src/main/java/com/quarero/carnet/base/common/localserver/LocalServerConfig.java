/*
 * Holds one process-wide server configuration: the routes the app adds and two switches for the
 * built-in scan and dir handlers. Both switches start false, so those handlers stay off until they
 * are set.
 */
package com.quarero.carnet.base.common.localserver;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the local server answers: the routes the app adds, and whether /scan and /dir are on.
 */
public class LocalServerConfig {
    private static LocalServerConfig instance;
    /**
     * A copy-on-write list, so a route added while the server walks the list does not disturb that
     * walk; getRoutes hands out this live list, not a copy.
     */
    private final List<RouteConfig> routes = new CopyOnWriteArrayList<>();
    private boolean scanEnabled;
    private boolean dirEnabled;

    /**
     * The context is ignored, and every caller gets the one instance made on the first call.
     */
    public static synchronized LocalServerConfig from(Context context) {
        if (instance == null) {
            instance = new LocalServerConfig();
        }
        return instance;
    }

    public List<RouteConfig> getRoutes() {
        return routes;
    }

    public void addRoute(RouteConfig route) {
        routes.add(route);
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    public boolean isDirEnabled() {
        return dirEnabled;
    }

    public void setDirEnabled(boolean dirEnabled) {
        this.dirEnabled = dirEnabled;
    }
}
