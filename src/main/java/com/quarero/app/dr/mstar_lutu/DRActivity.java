/*
 * Provides the DrBaseActivity init hook, which passes the process-wide context from ContextForever
 * to PluginHelper.init.
 */
package com.quarero.app.dr.mstar_lutu;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_lutu.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
