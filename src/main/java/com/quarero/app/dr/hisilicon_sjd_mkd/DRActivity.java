/*
 * Activity whose init hook passes the long-lived context from ContextForever to PluginHelper.init,
 * which starts the plugin services.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.hisilicon_sjd_mkd.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
