/*
 * Runs the base activity's init step by initialising PluginHelper with the context from
 * ContextForever.get().
 */
package com.quarero.app.dr.rm_xj;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.rm_xj.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
