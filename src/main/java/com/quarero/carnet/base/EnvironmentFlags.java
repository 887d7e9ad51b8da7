/*
 * Read once at class load; true only when the property equals "true", ignoring case.
 */
package com.quarero.carnet.base;

/**
 * Whether this is a production build (the system property carnet.production).
 */
public class EnvironmentFlags {
    public static boolean isProduction = Boolean.getBoolean("carnet.production");
}
