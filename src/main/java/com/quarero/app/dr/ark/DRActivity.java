/*
 * An activity whose init hands the app-wide context from ContextForever to the ark PluginHelper.
 */
package com.quarero.app.dr.ark;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.ark.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
