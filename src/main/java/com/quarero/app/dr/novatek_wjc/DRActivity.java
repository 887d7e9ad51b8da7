/*
 * Activity whose init hook sets up the device plugin through PluginHelper, using the context
 * returned by ContextForever.get().
 */
package com.quarero.app.dr.novatek_wjc;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_wjc.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
