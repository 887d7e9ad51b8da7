/*
 * Joins a configured host with a service name or page path, adding one slash only when the
 * argument has no leading slash.
 */
package com.quarero.carnet.m.main.common.url;

import com.quarero.carnet.m.main.kit.TimaConfig;

/**
 * Addresses of the oldest host's services: the service host's named service, and pages on the
 * main host.
 */
public class UrlBuilder {
    public static String buildServiceUrl(String name) {
        // "carNetLogout" gives HOST_SERVICE + "/carNetLogout", while "/a" gives HOST_SERVICE +
        // "/a"; a null name throws a NullPointerException.
        return TimaConfig.hosts().HOST_SERVICE + (name.startsWith("/") ? "" : "/") + name;
    }

    public static String buildUrl(String path) {
        return TimaConfig.hosts().HOST_DOMAIN_MG + (path.startsWith("/") ? "" : "/") + path;
    }
}
