/*
 * Supplies this device variant's startup to the shared recorder activity: init first sets up the
 * plugin helper, then the integration monitor with the app context, the media root path and the
 * log-folder action.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.helper.PluginHelper;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.external.Integration;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        Integration.init(ContextForever.get(), MediaConfig.getRootPath(), Integration.ACTION_LOG_FOLDER);
    }
}
