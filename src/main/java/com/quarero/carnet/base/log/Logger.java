/*
 * Forwards debug messages unchanged to the util Logger.
 */
package com.quarero.carnet.base.log;

/**
 * The same log helper under the name the message database uses.
 */
public class Logger {
    public static void d(String msg) {
        com.quarero.carnet.base.util.Logger.d(msg);
    }
}
