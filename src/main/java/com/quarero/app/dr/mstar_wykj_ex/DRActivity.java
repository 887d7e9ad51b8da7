/*
 * Initializes the plugin helper with the application-wide context when the activity's init hook
 * runs.
 */
package com.quarero.app.dr.mstar_wykj_ex;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.mstar_wykj_ex.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
