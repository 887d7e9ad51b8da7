/*
 * Initializes the plugin helper with the app-wide context when the dash-recorder base activity
 * runs its init step.
 */
package com.quarero.app.dr.grain_hy;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.grain_hy.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
