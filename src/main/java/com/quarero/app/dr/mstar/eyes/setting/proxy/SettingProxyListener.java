package com.quarero.app.dr.mstar.eyes.setting.proxy;

/**
 * Declares two no-argument callbacks, preCallAPI and afterCallAPI, bracketing a device API call.
 */
public interface SettingProxyListener {
    void preCallAPI();

    void afterCallAPI();
}
