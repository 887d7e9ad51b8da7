/*
 * Activity whose init step hands the application-wide context to the plugin helper.
 */
package com.quarero.app.dr.mstar_llht;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_llht.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
