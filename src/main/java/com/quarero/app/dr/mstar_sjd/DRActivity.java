/*
 * Gives the dashcam activity an init hook that passes the application context from ContextForever
 * to this module's PluginHelper.
 */
package com.quarero.app.dr.mstar_sjd;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_sjd.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
