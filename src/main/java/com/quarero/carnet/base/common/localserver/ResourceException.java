/*
 * Checked, so every caller of RouteConfig.Handler.get must catch it or pass it on.
 */
package com.quarero.carnet.base.common.localserver;

/**
 * A route has nothing to answer for the asked address.
 */
public class ResourceException extends Exception {
    public ResourceException(String message) {
        super(message);
    }
}
