/*
 * Overrides the base activity's init hook so the plugin helper is set up with the context held by
 * ContextForever.
 */
package com.quarero.app.dr.mstar_hy;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_hy.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }


}
