/*
 * Initializes PluginHelper from the activity's init hook, passing the context that
 * ContextForever.get() returns.
 */
package com.quarero.app.dr.mstar_oli;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_oli.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }

}
