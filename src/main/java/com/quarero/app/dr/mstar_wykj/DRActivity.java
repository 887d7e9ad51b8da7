/*
 * Activity whose init hook hands the app-wide context from ContextForever to PluginHelper.
 */
package com.quarero.app.dr.mstar_wykj;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_wykj.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {


    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
