/*
 * Declares two no-argument hooks an implementer supplies around a device API call.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.proxy;

public interface SettingProxyListener {
    void preCallAPI();
    void afterCallAPI();
}
