/*
 * Holds one process-wide set of hosts and keys built from JVM system properties when the class is
 * first loaded. hosts() and keys() return that fixed set; internal() reads its property again on
 * every call.
 */
package com.quarero.carnet.m.main.kit;

/**
 * Where the backend is and the keys the app signs with. Every host comes from the system property
 * "carnet.host" (default http://127.0.0.1:18080, the stand-in backend); a key comes from the
 * property "carnet.key.NAME", where NAME is the field's name.
 */
public class TimaConfig {

    /**
     * Created during class initialisation, so the host and key properties must be set before
     * TimaConfig is first touched; later changes are not seen.
     */
    private static final TimaConfig INSTANCE = new TimaConfig();

    public static class Hosts {
        /**
         * Every HOST_ field copies this one value, so all services resolve to the same base.
         */
        private final String host = System.getProperty("carnet.host", "http://127.0.0.1:18080");
        public final String HOST_DOMAIN_MG = host;
        public final String HOST_DOMAIN_MG2 = host;
        public final String HOST_DOMAIN_TG2 = host;
        public final String HOST_PAY = host;
        public final String HOST_SERVICE = host;
        public final String HOST_COMMUNITY = host;
        public final String HOST_QY = host;
        public final String HOST_HTML = host;
        public final String HOST_VG = host;
    }

    public static class Keys {
        public final String WX_APP_ID = key("WX_APP_ID");
        public final String WX_APP_SECRET = key("WX_APP_SECRET");
        public final String WX_TEMPLATE_ID = key("WX_TEMPLATE_ID");
        public final String WB_SHARE_API_KEY = key("WB_SHARE_API_KEY");
        public final String SMS_APP_KEY = key("SMS_APP_KEY");
        public final String SMS_SECRET_KEY = key("SMS_SECRET_KEY");

        /**
         * For example, WX_APP_ID is read from "carnet.key.WX_APP_ID", and "YOUR_WX_APP_ID" is used
         * when that property is unset.
         */
        private static String key(String name) {
            return System.getProperty("carnet.key." + name, "YOUR_" + name);
        }
    }

    private final Hosts hosts = new Hosts();
    private final Keys keys = new Keys();

    public static TimaConfig getInstance() {
        return INSTANCE;
    }

    public static Hosts hosts() {
        return INSTANCE.hosts;
    }

    public static Keys keys() {
        return INSTANCE.keys;
    }

    /**
     * True for an internal (test) build; such a build asks for apkStatus 1 instead of 2.
     */
    public static boolean internal() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; unset or
        // any other text gives false.
        return Boolean.getBoolean("carnet.internal");
    }

    /**
     * A format string with one %d for the post's id.
     */
    public String getSharePagePrefix() {
        // String.format(prefix, 42) gives HOST_COMMUNITY + "/share_portal/?id=42".
        return hosts.HOST_COMMUNITY + "/share_portal/?id=%d";
    }

    public String getArticleH5Prefix() {
        // No format placeholder here; the caller appends the id directly after "id=".
        return hosts.HOST_COMMUNITY + "/article/?id=";
    }

    public String getPublishAcceptUrl() {
        return hosts.HOST_PAY + "/bs_pay/publish.html";
    }
}
