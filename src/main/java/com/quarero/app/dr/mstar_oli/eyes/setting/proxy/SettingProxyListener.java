/*
 * Hooks to run before and after a device API call.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.proxy;

public interface SettingProxyListener {

    void afterCallAPI();

    void preCallAPI();
}
