/*
 * Static settings that read TimaConfig on every call, except isRelease, which is fixed when the
 * class loads.
 */
package com.quarero.carnet.base.config;

import com.quarero.carnet.m.main.kit.TimaConfig;

/**
 * The oldest forum's settings: release flag, app key, share and disclaimer pages, and the named
 * server addresses that get(name) gives (HOST_DOMAIN_MG followed by the name).
 */
public class AppConfig2 {
    /**
     * Boolean.getBoolean is true only when the system property carnet.production is set to "true",
     * ignoring case; an unset property or any other value gives false.
     */
    public static final boolean isRelease = Boolean.getBoolean("carnet.production");
    /**
     * The provider's methods are static, so this instance only gives a second way to reach them.
     */
    public static final AppKeyProvider current = new AppKeyProvider();

    public static String get(String name) {
        return TimaConfig.hosts().HOST_DOMAIN_MG + "/" + name;
    }

    public static class AppKeyProvider {
        public static String getAppKey() {
            return TimaConfig.keys().SMS_APP_KEY;
        }

        /** A format string with one %d for the topic's id. */
        public static String getTopicShareUrl() {
            return TimaConfig.getInstance().getSharePagePrefix();
        }
    }

    public static class ServerUrls {
        public static String getDisclaimerUrl() {
            return TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html";
        }
    }
}
