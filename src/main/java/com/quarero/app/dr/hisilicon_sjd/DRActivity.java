/*
 * Entry activity for this recorder plugin. Its init hook sets up PluginHelper with the context
 * held by ContextForever.
 */
package com.quarero.app.dr.hisilicon_sjd;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.hisilicon_sjd.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        //全局初始化
        PluginHelper.init(ContextForever.get());
    }
}
