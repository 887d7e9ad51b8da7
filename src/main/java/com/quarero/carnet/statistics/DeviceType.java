package com.quarero.carnet.statistics;

/**
 * The constant name is written as the deviceType field of each record.
 */
public enum DeviceType {
	MOBILE_DEVICE, 			//手机
	REAR_VIEW_MIRROR,		//后视镜
	TACHOGRAPH_PLUGIN,		//行车记录仪插件
    REAR_VIEW_MIRROR_PLUGIN, //后视镜插件
    AVN_PLUGIN, //AVN插件
}
