/*
 * Dashcam activity entry whose init hook hands the application context obtained from
 * ContextForever to this module's PluginHelper.init.
 */
package com.quarero.app.dr.novatek_bszy_dcdz;

import com.quarero.app.common.dr.DrBaseActivity;
import com.quarero.app.dr.novatek_bszy_dcdz.helper.PluginHelper;
import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * 行车记录仪模块的Activity入口
 */
public class DRActivity extends DrBaseActivity {
  @Override
  public void init() {
    PluginHelper.init(ContextForever.get());
  }
}
