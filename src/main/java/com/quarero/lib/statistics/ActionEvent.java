/*
 * Enumerates the action and screen identifiers that the statistics kit records, grouped by banner
 * comments into dashcam, home page, "mine", plugin and sidebar sections. The constants carry no
 * fields, so each is known only by its name() string and its ordinal. DrActionKit's record methods
 * each take one of these values. Names are kept exactly as declared, including the mixed-case
 * T_P_serving_page.
 */
package com.quarero.lib.statistics;

/**
 * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every constant
 * after it, while adding one just before T_P_DEFAULT shifts only T_P_DEFAULT. Renaming a constant
 * changes its name() string and breaks valueOf lookups of the old name. Those lookups are
 * case-sensitive, which matters for T_P_serving_page.
 */
public enum ActionEvent {
    /**
     * app启动
     */
    APP_LAUNCH,


    /**********************————————————————————WIFI行车记录仪————————————************************/
    /**
     * wifi行车记录仪
     */
    WIFI_TACHOGRAPH, WIFI_TACHOGRAPH_LINK, WIFI_TACHOGRAPH_PREVIEW, WIFI_TACHOGRAPH_IMG,
    /**
     * A Javadoc comment attaches only to the first constant after it, so only WIFI_TACHOGRAPH
     * carries the doc above. The constants continuing this run have none of their own.
     */
    WIFI_TACHOGRAPH_SET, WIFI_TACHOGRAPH_VIDEO_LIST, WIFI_TACHOGRAPH_IMG_LIST,
    /**
     * The two download constants close this run, so their ordinals come directly after
     * WIFI_TACHOGRAPH_IMG_LIST and before WIFI_LOCAL_IMG.
     */
    WIFI_TACHOGRAPH_VIDEO_DOWNLOAD, WIFI_TACHOGRAPH_IMG_DOWNLOAD,
    /**
     * 本地相册-发布的视频
     */
    WIFI_LOCAL_IMG, WIFI_LOCAL_IMG_RELEASED, WIFI_LOCAL_IMG_SHARE,
    /**
     * 挂载插件
     */
    LUNCH_PLUGIN,
    /**
     * 远程位置
     */
    REMOTE_LOCATION, REMOTE_LOCATION_SEARCH,
    /**
     * 远程监控
     */
    REMOTE_MONITORING, REMOTE_MONITORING_VIDEO, REMOTE_MONITORING_IMG,


    /**************—————————————————————————首页——————————————************************/
    /**
     * qq直播
     */
    QQ_LIVE,
    /**
     * 车辆告警
     */
    VEHICLE_WARNING,
    /**
     * 远程菜单
     */
    REMOTE_MENU,
    /**
     * 绑定设备
     */
    BINDING_DEVICE,
    /**
     * 点击了banner广告
     */
    BANNER_AD,
    /**
     * 视频社区
     */
    VIDEO_COMMUNITY, VIDEO_COMMUNITY_NEW, VIDEO_COMMUNITY_WONDERFUL,
    /**
     * As with the dashcam run, the doc comment above belongs to VIDEO_COMMUNITY alone. These
     * release constants follow VIDEO_COMMUNITY_WONDERFUL in ordinal order.
     */
    VIDEO_COMMUNITY_RELEASED, VIDEO_COMMUNITY_RELEASED_SUCCESS,


    /**********************————————————————————我的（APP)——————————************************/
    /**
     * app-我的
     */
    APP_MINE,
    /**
     * 违章记录
     */
    PENALTY_RECORD,
    /**
     * 第三方保养
     */
    THIRD_VEHICLE_MAINTAIN,
    /**
     * 保险
     */
    INSURANCE,
    /**
     * 道路救援
     */
    ROAD_SIDE_SERVICE,
    /**
     * 管理插件
     */
    MANAGE_PLUGIN,
    /**
     * 安装插件
     */
    INSTALL_PLUGIN,
    /**
     * 卸载插件
     */
    UNSTALL_PLUGIN,
    /**
     * 清除缓存
     */
    CLEAR_CACHE,
    /**
     * 帮助
     */
    HELP,
    /**
     * 用户注册
     */
    USER_REGISTER,


    /***************————————————————————插件————————————————***********************/
    /**
     * 挂载插件
     */
    MIRROR_PLUGIN_LAUNCH,
    /**
     * 音乐-本地音乐
     */
    SELECT_QQMUSIC_LOCAL,
    /**
     * 音乐-排行榜
     */
    SELECT_QQMUSIC_CHART,
    /**
     * 音乐-电台
     */
    SELECT_QQMUSIC_RADIO,
    /**
     * 播放-本地音乐
     */
    PLAY_QQMUSIC_LOCAL,
    /**
     * 播放-排行榜
     */
    PLAY_QQMUSIC_CHART,
    /**
     * 播放-电台
     */
    PLAY_QQMUSIC_RADIO,

    /**
     * 挂载视频插件
     */
    PLAY_VEDIO,
    /**
     * 导航
     */
    USE_NAVI,
    /**
     * The comment above documents USE_NAVI only; these three dial constants have no doc comment of
     * their own.
     */
    USE_CONTACT_DIAL,
    USE_RECORD_DIAL,
    USE_QUICKDIAL,
    /**
     * APP入口
     */
    ADD_APP,
    /**
     * 安卓USB连接
     */
    USE_ANDROID_USB,
    /**
     * 安卓wifi连接
     */
    USE_ANDROID_WIFI,
    /**
     * 苹果wifi连接
     */
    USE_IOS_WIFI,
    /**
     * vt进入app
     */
    VT_LAUNCH_APP,
    /**
     * SHOW_MESSAGE and SHOW_MESSAGE_DETAIL are undocumented. The comment above them belongs to
     * VT_LAUNCH_APP and the one below to ACC_ON.
     */
    SHOW_MESSAGE,
    SHOW_MESSAGE_DETAIL,
    /**
     * ACC未0ff时发生跳转
     */
    ACC_ON,


    /**
     * 停靠Home页面
     */
    T_P_HOME,
    /**
     * 进入行车记录仪
     */
    T_E_TACHOGRAPH,
    /**
     * 进入车载娱乐
     */
    T_E_CAR_MACHINE,
    /**
     * 抢油
     **/
    T_E_GRAB_OIL,
    /**
     * 抢油
     **/
    T_E_GRAB_OIL_ONE,
    /**
     * 抢油
     **/
    T_E_OILY,
    /**
     * 车机投屏
     **/
    T_P_CAR_MACHINE_SCREENING,


    /**
     * 音乐播放（暂停）
     **/
    E_QQMUSIC_PLAY_BUTTON,
    /**
     * 音乐上一首
     **/
    E_QQMUSIC_PLAY_PREVIOUS,
    /**
     * 音乐下一首
     **/
    E_QQMUSIC_PLAY_NEXT,

    /**
     * 音乐
     **/
    E_QQMUSIC_BUTTON,
    /**
     * 高德地图
     **/
    E_GAODE_MAP_BUTTON,
    /**
     * 视频
     **/
    E_VIDEO_BUTTON,
    /**
     * 电话键盘按钮 -点击
     **/
    E_PHONE_BUTTON,
    /**
     * 电话键盘按钮 -输入号码-键盘点击
     **/
    E_INSERT_PHONE_NUMBER,
    /**
     * 电话键盘界面 -  电话键盘停靠界面
     **/
    P_PHONE_PAGE,
    /**
     * 电话键盘按钮 -最近通话
     **/
    E_RECENT_CALL_BUTTON,
    /**
     * 电话键盘按钮 -通讯录
     **/
    E_CONTACT_BUTTON,
    /**
     * 电话键盘按钮 -配置
     **/
    E_DIAL_SETTING_BUTTON,
    /**
     * 电话键盘按钮 -修改电话
     **/
    E_UPDATE_PHONE_NUMBER,
    /**
     * 电话键盘点击- 删除电话拨号的号码
     **/
    E_DELETE_PHONE_NUMBER,


    /**
     * 侧边停靠栏：近距离服务页面
     **/
    T_P_serving_page,
    /**
     * 侧边停靠栏：车载娱乐按钮
     **/
    T_E_CAR_EXTENSION,

    /**
     * T_E_GRAB_OIL_TWO is declared among the sidebar constants, apart from T_E_GRAB_OIL and
     * T_E_GRAB_OIL_ONE, so its ordinal is not next to theirs.
     */
    T_E_GRAB_OIL_TWO,

    /**
     * 侧边停靠栏：进入wifi行车记录页面
     **/
    T_P_WIFI_TACHOGRAPH_PAGE,
    /**
     * 点击车机侧边停靠栏:设备管理
     **/
    T_E_DEVICE_MANAGE,
    /**
     * 进入侧边停靠栏:wifi行车记录仪-本地相册界面
     **/
    T_P_WIFI_LOACAL_ALBUM_PAGE,
    /**
     * 点击车机侧边停靠栏:WIFI行车记录仪：本地相册：播放按钮
     **/
    T_E_WIFI_LOCAL_PLAY_VIDEO,
    /**
     * 点击车机侧边停靠栏:WIFI行车记录仪：本地相册：相片查看按钮
     **/
    T_E_WIFI_LOCAL_LOOK_PHOTO,
    /**
     * 进入车机侧边停靠栏:WIFI行车记录仪：行车记录仪预览界面
     **/
    T_P_WIFI_TACHOGRAPH_PREVIEW_PAGE,
    /**
     * 点击车机侧边停靠栏: WIFI行车记录仪：开始录像按钮
     **/
    T_E_WIFI_TACHOGRAPH_START_RECORDING,
    /**
     * 点击车机侧边停靠栏: WIFI行车记录仪：结束录像按钮
     **/
    T_E_WIFI_TACHOGRAPH_STOP_RECORDING,
    /**
     * 进入车机侧边停靠栏:WIFI行车记录仪：行车记录仪视频文件界面
     **/
    T_P_WIFI_TACHOGRAPH_ALBUM_PAGE,
    /**
     * 点击车机侧边停靠栏:WIFI行车记录仪：行车记录仪视频文件界面：播放按钮
     **/
    T_E_WIFI_TACHOGRAPH_PLAY_VIDEO,
    /**
     * 点击车机侧边停靠栏:WIFI行车记录仪：行车记录仪视频文件界面：查看照片按钮
     **/
    T_E_WIFI_TACHOGRAPH_LOOK_PHOTO,
    /**
     * 点击车机侧边停靠栏: wifi行车记录页：行车视频列表：选择按钮
     **/
    T_E_WIFI_TACHOGRAPH_SELECT,
    /**
     * This run of tachograph constants, through T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL, has no doc
     * comments. The select-button comment above applies to T_E_WIFI_TACHOGRAPH_SELECT only.
     */
    T_E_WIFI_TACHOGRAPH_GENERAL,
    T_E_WIFI_TACHOGRAPH_URGENT,
    T_E_WIFI_TACHOGRAPH_PARK,
    T_E_WIFI_TACHOGRAPH_PHOTO,
    T_E_WIFI_TACHOGRAPH_SELECT_CANCEL,
    T_E_WIFI_TACHOGRAPH_SELECT_ALL,
    T_E_WIFI_TACHOGRAPH_DELETE,
    T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL,

    /**
     * 点击停靠栏：进入云－部落页
     **/
    T_P_VIDEO_COMMUNITY_PAGE,
    /**
     * 点击停靠栏：进入我-首页
     */
    T_P_APP_MY_PAGE,
    /**
     * 点击侧边停靠栏：我-首页：进入设置按钮
     */
    T_E_SETTING_BUTTON,

    /**
     * These constants are undocumented. RECHARGE_BUTTON uses a plain name, like the early
     * sections, rather than the T_ prefix of the constants around it.
     */
    T_E_SIGN_IN,
    T_E_MESSAGE_BUTTON,
    T_E_OPEN_FLOATING_BOX,
    T_E_CLOSE_FLOATING_BOX,
    RECHARGE_BUTTON,


    /**
     * 停靠 默认值
     */
    T_P_DEFAULT


}
