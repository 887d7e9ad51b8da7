/*
 * Hooks invoked around a settings API call: one before it and one after it.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.proxy;

public interface SettingProxyListener {
    void preCallAPI();
    void afterCallAPI();
}
