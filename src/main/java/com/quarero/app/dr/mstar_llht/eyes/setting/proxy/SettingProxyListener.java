/*
 * Declares two no-argument hooks, preCallAPI and afterCallAPI.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.proxy;

public interface SettingProxyListener {
    void preCallAPI();
    void afterCallAPI();
}
