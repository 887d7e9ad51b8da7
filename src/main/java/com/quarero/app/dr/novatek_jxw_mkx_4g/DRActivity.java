/*
 * Extends the shared base activity with one device-specific step, init, which starts the plugin
 * helper and then the monitoring integration.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.helper.PluginHelper;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.external.Integration;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;

/**
 * dr activity
 */
public class DRActivity
        extends DrBaseActivity {

    /**
     * Monitoring is given the media root path from MediaConfig, and both calls use the same
     * context taken from ContextForever.
     */
    @Override
    public void init() {
        // plugin helper
        PluginHelper.init(ContextForever.get());
        // monitor init
        Integration.init(ContextForever.get(), MediaConfig.getRootPath(), Integration.ACTION_LOG_FOLDER);
    }
}
