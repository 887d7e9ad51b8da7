/*
 * Hooks the plugin helper into the base activity's init step, passing the process-wide context
 * from ContextForever.
 */
package com.quarero.app.dr.goke;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.goke.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {


    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
