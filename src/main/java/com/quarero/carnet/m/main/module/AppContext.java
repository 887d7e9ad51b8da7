/*
 * At process start, initialises analytics, manufacturer info, both API clients, the database
 * manager, the stats agent and crash reporting, then sets up the shared loading dialog with a
 * listener that does nothing.
 */
package com.quarero.carnet.m.main.module;

import androidx.multidex.MultiDexApplication;

import com.quarero.carnet.base.manager.ManufacturerInfoManager;
import com.quarero.carnet.base.common.analytics.AnalyticsManager;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.api.ApiMainManager;

public class AppContext extends MultiDexApplication {

	/**
	 * Turns off the stats agent's logging and crash catching, and sets its normal scenario and the
	 * app key read from resources.
	 */
	private void initUmeng() {
		com.usage.stats.StatsAgent.setLogEnabled(false);
		com.usage.stats.StatsAgent.setCrashCatchEnabled(false);
		com.usage.stats.StatsAgent.setScenarioType(this, com.usage.stats.StatsAgent.ScenarioType.E_UM_NORMAL);
		com.usage.stats.StatsAgent.setAppKey(this, getString(R.string.umeng_appkey));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticsManager.init(getApplicationContext(), getPackageName());
		ManufacturerInfoManager.init(getApplicationContext());
		ApiMainManager.init(this);
		com.quarero.carnet.m.main.sns.dao.api.ApiClient.init(this);
		// The returned manager is discarded; the call is kept only to create it with this context.
		com.quarero.carnet.m.main.sns.dao.db.DBManager.getInstance(this);
		initUmeng();
		com.tencent.bugly.crashreport.CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		com.quarero.carnet.base.view.loading.LoadingDialogHelper loadingDialogHelper = com.quarero.carnet.base.view.loading.LoadingDialogHelper.getInstance();
		loadingDialogHelper.init(getApplicationContext());
		loadingDialogHelper.setListener(new com.quarero.carnet.base.view.loading.LoadingDialogHelper.Listener() {
			@Override
			public void onNotify() {
			}
		});
	}
}
