/*
 * Dashcam activity for this device whose init hook sets up PluginHelper with the context returned
 * by ContextForever.get().
 */
package com.quarero.app.dr.hisilicon_jxw;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.hisilicon_jxw.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
