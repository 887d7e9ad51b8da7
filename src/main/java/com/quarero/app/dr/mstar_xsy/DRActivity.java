/*
 * Hooks the shared base activity's init step to set up the plugin helper with the long-lived app
 * context.
 */
package com.quarero.app.dr.mstar_xsy;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_xsy.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
