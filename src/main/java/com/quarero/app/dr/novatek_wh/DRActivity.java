/*
 * Activity based on DrBaseActivity whose init override passes the context from
 * ContextForever.get() to PluginHelper.init.
 */
package com.quarero.app.dr.novatek_wh;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_wh.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
