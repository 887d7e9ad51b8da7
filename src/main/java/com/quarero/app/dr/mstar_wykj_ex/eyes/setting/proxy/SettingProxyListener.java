/*
 * Declares two no-argument hooks, preCallAPI and afterCallAPI, with no results.
 */
package com.quarero.app.dr.mstar_wykj_ex.eyes.setting.proxy;

public interface SettingProxyListener {
    void preCallAPI();

    void afterCallAPI();
}
