/*
 * Declares hooks that run before and after a settings API call.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy;

public interface SettingProxyListener {

    void preCallAPI();

    void afterCallAPI();
}
