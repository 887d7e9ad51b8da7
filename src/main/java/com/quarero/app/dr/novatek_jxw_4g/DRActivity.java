/*
 * Its init hook sets up the plugin helper, then the integration monitor, giving both the
 * long-lived context and giving the monitor the media root path and action-log folder.
 */
package com.quarero.app.dr.novatek_jxw_4g;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_jxw_4g.helper.PluginHelper;
import com.quarero.app.dr.novatek_jxw_4g.monitor.external.Integration;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        Integration.init(ContextForever.get(), MediaConfig.getRootPath(), Integration.ACTION_LOG_FOLDER);
    }
}
