/*
 * Dash cam entry activity whose init step only sets up the business plugin through PluginHelper,
 * using the context held by ContextForever.
 */
package com.quarero.app.dr.ambarella_qx;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.ambarella_qx.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * 行车记录仪入口
 *
 */
public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        //仅仅初始化业务插件
        PluginHelper.init(ContextForever.get());
    }
}
