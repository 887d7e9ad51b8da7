/*
 * Activity whose init step sets up PluginHelper with the application-wide context from
 * ContextForever, on top of DrBaseActivity.
 */
package com.quarero.app.dr.hisilicon;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.hisilicon.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
