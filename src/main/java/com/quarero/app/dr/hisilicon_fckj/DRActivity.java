/*
 * Activity for this device whose init hook passes the context returned by ContextForever.get() to
 * PluginHelper.init.
 */
package com.quarero.app.dr.hisilicon_fckj;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.hisilicon_fckj.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
    }
}
