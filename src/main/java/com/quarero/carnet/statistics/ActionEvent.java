/*
 * Lists the event kinds that the statistics code records. ActionMonitor writes each constant's
 * toString() name into every logged entry as its event type. It also uses that same name as the
 * key for duration timing, so renaming a constant changes both what is logged and which start time
 * an end call finds. The trailing comments label the feature each constant belongs to.
 */
package com.quarero.carnet.statistics;

public enum ActionEvent {

    WIFI_TACHOGRAPH,                                            //插件控制
    WIFI_TACHOGRAPH_LINK,                                       //插件连接
    WIFI_TACHOGRAPH_PREVIEW,                                    //插件预览
    WIFI_TACHOGRAPH_IMG,                                        //插件拍照
    WIFI_TACHOGRAPH_SET,                                        //插件设置
    WIFI_TACHOGRAPH_VIDEO_LIST,                                 //插件视频列表
    WIFI_TACHOGRAPH_IMG_LIST,                                   //插件图片列表
    WIFI_TACHOGRAPH_VIDEO_DOWNLOAD,                             //插件视频下载
    WIFI_TACHOGRAPH_IMG_DOWNLOAD,                               //插件图片下载
    WIFI_LOCAL_IMG,                                             //插件图片缓存
    WIFI_LOCAL_IMG_RELEASED,                                    //插件发布新鲜事
    WIFI_LOCAL_IMG_SHARE,                                       //插件分享


    /**
     * The name LUNCH_PLUGIN is logged exactly as spelled here.
     */
    LUNCH_PLUGIN,                                            //插件进入

    REMOTE_LOCATION,                                            //远程定位
    REMOTE_LOCATION_SEARCH,                                     //远程定位点查询


    REMOTE_MONITORING,                                          //远程监控首页
    REMOTE_MONITORING_VIDEO,                                    //远程监控视频点播
    REMOTE_MONITORING_IMG,                                      //远程监控图片查看

    //QQ直播
    QQ_LIVE,
    /**
     * VEHICLE_WARNING and BINDING_DEVICE have no label, but they are recorded the same way as the
     * others.
     */
    VEHICLE_WARNING,
    REMOTE_MENU,                                               //菜单列表
    BINDING_DEVICE,
    BANNER_AD,                                                  //广告
    VIDEO_COMMUNITY,                                            //视频社区
    VIDEO_COMMUNITY_NEW,                                        //视频社区最新
    VIDEO_COMMUNITY_WONDERFUL,                                  //视频社区精彩
    VIDEO_COMMUNITY_RELEASED,                                  //视频社区发布新鲜事
	VIDEO_COMMUNITY_RELEASED_SUCCESS,                            //发布成功
    APP_MINE,                                                    //我的
	PENALTY_RECORD,
	THIRD_VEHICLE_MAINTAIN,
	INSURANCE,
    ROAD_SIDE_SERVICE,                                            //道路救援
	MANAGE_PLUGIN,                                            
	INSTALL_PLUGIN,                                            
	UNSTALL_PLUGIN,
	CLEAR_CACHE,
	HELP,
	/**
	 * A new constant needs no change in ActionMonitor, which only calls toString() on the value it
	 * is given.
	 */
	USER_REGISTER

}
