/*
 * Runs PluginHelper setup with the application-wide context from ContextForever when the base
 * activity calls init.
 */
package com.quarero.app.dr.mstar_xsy_lh;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_xsy_lh.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
