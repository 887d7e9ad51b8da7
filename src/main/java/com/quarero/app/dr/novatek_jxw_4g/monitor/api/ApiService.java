package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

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
 * 接口定义
 */
public interface ApiService {
    /**
     * 获取绑定设备列表
     */
    @GET("/carNet/sc/mg/getBindList")
    Call<ApiResponse.GetBindList> getBindList(@QueryMap Map<String, String> options);

    /**
     * 刷新菜单数据
     */
    @GET("/carNet/sc/mg/refreshMenu")
    Call<ApiResponse.RefreshMenu> refreshMenu(@Query("deviceType") String deviceType,
                                              @Query("deviceSeriesNo") String deviceSeriesNo,
                                              @Query("userToken") String userToken);

    /**
     * 同步菜单数据
     */
    @GET("/carNet/sc/mg/syncMenu")
    Call<ApiResponse.SyncMenu> syncMenu(@Query("deviceType") String deviceType,
                                        @Query("deviceSeriesNo") String deviceSeriesNo,
                                        @Query("userToken") String userToken);

    /**
     * 设置菜单设置
     */
    @PUT("/carNet/sc/mg/setMobileMenu")
    Call<ApiResponse.SetMobileMenu> setMobileMenu(@Body ApiRequest.SetMobileMenu body);

    /**
     * 远程调用接口
     */
    @POST("/carNet/sc/mg/invocation")
    Call<ApiResponse.RemoteInvocation> remoteInvocation(@Body ApiRequest.RemoteInvocation body);

    /**
     * 远程开关
     */
    @GET("/carNet/sc/mg/remoteSwitch")
    Call<ApiResponse.BaseResponse> remoteSwitch(@QueryMap Map<String, String> options);

    /**
     * 远程定位
     */
    @GET("/carNet/sc/mg/remoteLocation")
    Call<ApiResponse.RemoteLocation> remoteLocation(@QueryMap Map<String, String> options);

    /**
     * 检测在线状态
     */
    @GET("/carNet/sc/mg/isOnline")
    Call<ApiResponse.CheckOnlineStatus> checkOnlineStatus(@QueryMap Map<String, String> options);

    /**
     * 绑定请求
     */
    @POST("/carNet/sc/mg/mobileDeviceBind")
    Call<ApiResponse.MobileDeviceBind> mobileDeviceBind(@Body ApiRequest.MobileDeviceBind body);

    /**
     * 查询最新的下发给设备的任务是否完成
     */
    @GET("/carNet/sc/mg/getTaskStatus")
    Call<ApiResponse.GetTaskStatus> getTaskStatus(@QueryMap Map<String, String> options);

    /**
     * 查询最新的下发给设备的有效任务
     */
    @GET("/carNet/sc/mg/getLastTask")
    Call<ApiResponse.GetLastTask> getLastTask(@QueryMap Map<String, String> options);

    /**
     * 唤醒设备
     */
    @PUT("/carNet/sc/mg/wakeup")
    Call<ApiResponse.WakeupDevice> wakeupDevice(@Body ApiRequest.WakeupDevice body);

    /**
     * 获取异常列表
     */
    @GET("/carNet/sc/mg/getExceptionsRecordList")
    Call<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(@QueryMap Map<String, String> options);

    /**
     * 移除异常记录
     */
    @PUT("/carNet/sc/mg/removeExceptionRecord")
    Call<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(@Body ApiRequest.RemoveExceptionRecord body);

    /**
     * 关闭任务
     */
    @PUT("/carNet/sc/mg/closeTask")
    Call<ApiResponse.CloseTask> closeTask(@Body ApiRequest.CloseTask body);

    /**
     * 返回远程历史记录
     */
    @GET("/carNet/sc/mg/getRealTimeTaskList")
    Call<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(@QueryMap Map<String, String> options);

    /**
     * 移除远程历史记录
     */
    @PUT("/carNet/sc/mg/removeRealTimeTask")
    Call<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(@Body ApiRequest.RemoveRemoteHistory body);

    /**
     * 设备重命名接口
     */
    @PUT("/carNet/sc/mg/renameDevice")
    Call<ApiResponse.RenameDevice> renameDevice(@Body ApiRequest.RenameDevice body);

    /**
     * 设备切换接口
     */
    @POST("/carNet/sc/mg/exchangeDevice")
    Call<ApiResponse.ExChangeDevice> exchangeDevice(@Header("userToken") String userToken,
                                                    @Body ApiRequest.ExChangeDevice body);


    /**
     * 查询是否已领取套餐
     */
    @GET("/carNet/sc/mg/package/isGetPackage")
    Call<ApiResponse.CheckPayment> checkPayment(@QueryMap Map<String, String> options);

    /**
     * 查询免费套餐
     */
    @GET("/carNet/sc/mg/package/getfreePackage")
    Call<ApiResponse.GetFreePackage> getFreePackage(@QueryMap Map<String, String> options);

    /**
     * 获取自动激活sim卡的验证码
     */
    @POST("/carNet/sc/mg/replace/code")
    Call<ApiResponse.BaseResponse> activeSimAuto(@Body ApiRequest.GetActiveSmsCodeRequest body);

    /**
     * 激活sim卡
     */
    @POST("/carNet/sc/mg/replace/sim/active")
    Call<ApiResponse.BaseResponse> activeSim(@Body ApiRequest.ActiveSimRequest body);


    /**
     * 获取激活SIM的状态
     */
    @POST("/carNet/sc/mg/replace/sim/getActiveSim")
    Call<ApiResponse.BaseResponse> getActiveSimStatus(@Body ApiRequest.BaseRequest body);

    /**
     * 校验验证码
     */
    @POST("/sc/user/code/check")
    Call<ApiResponse.BaseResponse> checkVerifyCode(@Body ApiRequest.CheckVerifyCodeRequest body);

    /**
     * 获取短信验证码
     */
    @POST("/sc/user/code")
    Call<ApiResponse.BaseResponse> getSmsVerifyCode(@Body ApiRequest.GetSmsVerifyCodeRequest body);

    /**
     * 获取套餐详情
     */
    @GET("/carNet/sc/mg/package/detail")
    Call<ApiResponse.getPackageDetail> getPackageDetail(@QueryMap Map<String, String> options);
}
