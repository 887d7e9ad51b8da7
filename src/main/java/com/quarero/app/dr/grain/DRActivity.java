/*
 * Plugin activity whose init step hands the long-lived application context to PluginHelper for
 * setup.
 */
package com.quarero.app.dr.grain;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.grain.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
