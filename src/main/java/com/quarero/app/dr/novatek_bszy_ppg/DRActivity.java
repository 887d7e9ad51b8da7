/*
 * Dashcam screen whose init hook passes the long-lived context from ContextForever to
 * PluginHelper.init, starting the plugin's libraries.
 */
package com.quarero.app.dr.novatek_bszy_ppg;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_bszy_ppg.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity
        extends DrBaseActivity
{
    @Override
    public void init()
    {
        PluginHelper.init(ContextForever.get());
    }
}
