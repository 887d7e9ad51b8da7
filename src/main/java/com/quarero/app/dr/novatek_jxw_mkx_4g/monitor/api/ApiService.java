/*
 * Declares the Retrofit endpoints of the car-network backend used by the monitor feature: device
 * binding and renaming, remote commands and their task history, SIM activation, SMS verification
 * codes, data packages and device menus. Each method only builds a Call, and no request is sent
 * until a caller executes or enqueues it. The response body is converted into the matching
 * ApiResponse type by whatever converter the Retrofit builder registers. GET methods take their
 * arguments as query parameters, while POST and PUT methods send one ApiRequest object as the
 * body. Only exchangeDevice, refreshMenu and syncMenu take a userToken argument: as a header in
 * the first and as a query parameter in the other two.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries. The paths fall under /carNet/sc/mg, except the
 * two verification-code calls under /sc/user.
 */
public interface ApiService {
    /**
     * 绑定、解绑设备
     */
    @POST("/carNet/sc/mg/mobileDeviceBind")
    Call<ApiResponse.MobileDeviceBind> mobileDeviceBind(@Body ApiRequest.MobileDeviceBind params);

    /**
     * 重命名
     */
    @PUT("/carNet/sc/mg/renameDevice")
    Call<ApiResponse.RenameDevice> renameDevice(@Body ApiRequest.RenameDevice params);

    /**
     * 获取绑定列表
     */
    @GET("/carNet/sc/mg/getBindList")
    Call<ApiResponse.GetBindList> getBindList(@QueryMap Map<String, String> params);

    /**
     * 远程指令获取历史
     */
    @GET("/carNet/sc/mg/getRealTimeTaskList")
    Call<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(@QueryMap Map<String, String> params);

    /**
     * 删除历史记录
     */
    @PUT("/carNet/sc/mg/removeRealTimeTask")
    Call<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(@Body ApiRequest.RemoveRemoteHistory body);

    /**
     * 完成任务
     */
    @PUT("/carNet/sc/mg/closeTask")
    Call<ApiResponse.CloseTask> closeTask(@Body ApiRequest.CloseTask body);

    /**
     * 远程开关
     */
    @GET("/carNet/sc/mg/remoteSwitch")
    Call<ApiResponse.BaseResponse> remoteSwitch(@QueryMap Map<String, String> params);

    /**
     * 唤醒设备
     */
    @PUT("/carNet/sc/mg/wakeup")
    Call<ApiResponse.WakeupDevice> wakeupDevice(@Body ApiRequest.WakeupDevice params);

    /**
     * 查询设备是否在线
     */
    @GET("/carNet/sc/mg/isOnline")
    Call<ApiResponse.CheckOnlineStatus> checkOnlineStatus(@QueryMap Map<String, String> params);

    /**
     * 远程调用指令
     */
    @POST("/carNet/sc/mg/invocation")
    Call<ApiResponse.RemoteInvocation> remoteInvocation(@Body ApiRequest.RemoteInvocation params);

    // 激活车内SIM卡
    @POST("/carNet/sc/mg/replace/sim/active")
    Call<ApiResponse.BaseResponse> activeSim(@Body ApiRequest.ActiveSimRequest params);

    // 获取激活车内SIM卡的验证码
    @POST("/carNet/sc/mg/replace/code")
    Call<ApiResponse.BaseResponse> activeSimAuto(@Body ApiRequest.GetActiveSmsCodeRequest params);

    // 查询激活车内SIM卡的状态
    @POST("/carNet/sc/mg/replace/sim/getActiveSim")
    Call<ApiResponse.BaseResponse> getActiveSimStatus(@Body ApiRequest.BaseRequest params);

    // 获取Token的验证码
    @POST("/sc/user/code")
    Call<ApiResponse.BaseResponse> getSmsVerifyCode(@Body ApiRequest.GetSmsVerifyCodeRequest params);

    // 校验Token的验证码
    @POST("/sc/user/code/check")
    Call<ApiResponse.BaseResponse> checkVerifyCode(@Body ApiRequest.CheckVerifyCodeRequest params);

    // 查询设备流量包详情
    @GET("/carNet/sc/mg/package/detail")
    Call<ApiResponse.getPackageDetail> getPackageDetail(@QueryMap Map<String, String> params);

    // 查询设备资费
    @GET("/carNet/sc/mg/package/isGetPackage")
    Call<ApiResponse.CheckPayment> checkPayment(@QueryMap Map<String, String> params);

    // 查询设备免费套餐
    @GET("/carNet/sc/mg/package/getfreePackage")
    Call<ApiResponse.GetFreePackage> getFreePackage(@QueryMap Map<String, String> params);

    // 更换设备
    @POST("/carNet/sc/mg/exchangeDevice")
    Call<ApiResponse.ExChangeDevice> exchangeDevice(@Header("userToken") String userToken, @Body ApiRequest.ExChangeDevice params);

    @GET("/carNet/sc/mg/remoteLocation")
    Call<ApiResponse.RemoteLocation> remoteLocation(@QueryMap Map<String, String> params);

    /**
     * Queries a remote task's status, with every selector passed in the query map.
     */
    @GET("/carNet/sc/mg/getTaskStatus")
    Call<ApiResponse.GetTaskStatus> getTaskStatus(@QueryMap Map<String, String> params);

    /**
     * Lists exception records; any paging or filtering is carried only in the query map.
     */
    @GET("/carNet/sc/mg/getExceptionsRecordList")
    Call<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(@QueryMap Map<String, String> params);


    /**
     * Removal uses PUT with a request body rather than DELETE, like the other remove endpoints
     * above.
     */
    @PUT("/carNet/sc/mg/removeExceptionRecord")
    Call<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(@Body ApiRequest.RemoveExceptionRecord params);


    /**
     * 刷新菜单
     */
    @GET("/carNet/sc/mg/refreshMenu")
    Call<ApiResponse.RefreshMenu> refreshMenu(@Query("deviceType") String deviceType,
                                              @Query("deviceSeriesNo") String deviceSeriesNo,
                                              @Query("userToken") String userToken);

    /**
     * 同步设备菜单
     */
    @GET("/carNet/sc/mg/syncMenu")
    Call<ApiResponse.SyncMenu> syncMenu(@Query("deviceType") String deviceType,
                                        @Query("deviceSeriesNo") String deviceSeriesNo,
                                        @Query("userToken") String userToken);

    /**
     * 设置设备菜单
     */
    @PUT("/carNet/sc/mg/setMobileMenu")
    Call<ApiResponse.SetMobileMenu> setMobileMenu(@Body ApiRequest.SetMobileMenu params);


    /**
     * 查询最后一条指令状态
     */
    @GET("/carNet/sc/mg/getLastTask")
    Call<ApiResponse.GetLastTask> getLastTask(@QueryMap Map<String, String> params);
}
