/*
 * Overrides the base activity's init to set up PluginHelper and then Integration, both with the
 * ContextForever context; Integration also gets MediaConfig's root path and its log-folder action.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.helper.PluginHelper;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.external.Integration;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        Integration.init(ContextForever.get(), MediaConfig.getRootPath(), Integration.ACTION_LOG_FOLDER);
    }
}
