/*
 * Activity built on DrBaseActivity; its init step passes the context from ContextForever.get() to
 * this package's PluginHelper.init.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }

}
