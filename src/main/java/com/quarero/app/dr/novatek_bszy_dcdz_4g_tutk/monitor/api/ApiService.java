/*
 * Declares the backend HTTP endpoints as a Retrofit interface; Retrofit builds the implementation,
 * and each method returns a Call that does nothing until the caller executes or enqueues it. The
 * paths fall into two groups: user verification codes under /sc/user, and device, menu, task,
 * package, SIM and exception-record operations under /carNet/sc/mg. Every path begins with a
 * slash, so Retrofit resolves it from the host root of the base URL rather than appending it to a
 * base path. GET methods send their inputs as query parameters, named singly or as a map whose
 * entries become query pairs. POST and PUT methods send a request object as the body, encoded by
 * whatever converter the Retrofit instance is built with, and exchangeDevice alone sends userToken
 * as a header while the two menu GETs send it as a query parameter.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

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
 * 各种Api
 */

public interface ApiService {
    // 校验验证码
    @POST("/sc/user/code/check")
    Call<ApiResponse.BaseResponse> checkVerifyCode(@Body ApiRequest.CheckVerifyCodeRequest usrPWDSetEntity);

    // 获取短信验证码
    @POST("/sc/user/code")
    Call<ApiResponse.BaseResponse> getSmsVerifyCode(@Body ApiRequest.GetSmsVerifyCodeRequest smsCodeEntity);

    // 请求菜单
    @GET("/carNet/sc/mg/refreshMenu")
    Call<ApiResponse.RefreshMenu> refreshMenu(@Query("deviceType") String deviceType,
                                              @Query("deviceSeriesNo") String deviceSeriesNo,
                                              @Query("userToken") String userToken);
    // 同步菜单
    @GET("/carNet/sc/mg/syncMenu")
    Call<ApiResponse.SyncMenu> syncMenu(@Query("deviceType") String deviceType,
                                        @Query("deviceSeriesNo") String deviceSeriesNo,
                                        @Query("userToken") String userToken);

    // 保存菜单
    @PUT("/carNet/sc/mg/setMobileMenu")
    Call<ApiResponse.SetMobileMenu> setMobileMenu(@Body ApiRequest.SetMobileMenu MobileMenuEntity);


    //移动端绑定/解绑设备
    @POST("/carNet/sc/mg/mobileDeviceBind")
    Call<ApiResponse.MobileDeviceBind> mobileDeviceBind(@Body ApiRequest.MobileDeviceBind deviceBindEntity);

    //更换设备
    @POST("/carNet/sc/mg/exchangeDevice")
    Call<ApiResponse.ExChangeDevice> exchangeDevice(@Header("userToken") String userToken, @Body ApiRequest.ExChangeDevice body);

    //远程调用
    @POST("/carNet/sc/mg/invocation")
    Call<ApiResponse.RemoteInvocation> remoteInvocation(@Body ApiRequest.RemoteInvocation remoteLocationEntity);

    //任务历史
    @GET("/carNet/sc/mg/getRealTimeTaskList")
    Call<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(@QueryMap Map<String, String> map);

    //修改名称
    @PUT("/carNet/sc/mg/renameDevice")
    Call<ApiResponse.RenameDevice> renameDevice(@Body ApiRequest.RenameDevice renameDeviceEntity);
    //删除任务历史
    @PUT("/carNet/sc/mg/removeRealTimeTask")
    Call<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(@Body ApiRequest.RemoveRemoteHistory removeRemoteHistoryEntity);

    //获取用户绑定列表
    @GET("/carNet/sc/mg/getBindList")
    Call<ApiResponse.GetBindList> getBindList(@QueryMap Map<String, String> map);

    //获取最后任务
    @GET("/carNet/sc/mg/getLastTask")
    Call<ApiResponse.GetLastTask> getLastTask(@QueryMap Map<String, String> map);

    //关闭任务
    @PUT("/carNet/sc/mg/closeTask")
    Call<ApiResponse.CloseTask> closeTask(@Body ApiRequest.CloseTask body);

    //获取任务状态
    @GET("/carNet/sc/mg/getTaskStatus")
    Call<ApiResponse.GetTaskStatus> getTaskStatus(@QueryMap Map<String, String> map);

    //唤醒设备
    @PUT("/carNet/sc/mg/wakeup")
    Call<ApiResponse.WakeupDevice> wakeupDevice(@Body ApiRequest.WakeupDevice body);

    //远程定位
    @GET("/carNet/sc/mg/remoteLocation")
    Call<ApiResponse.RemoteLocation> remoteLocation(@QueryMap Map<String, String> map);

    //判断是否在线
    @GET("/carNet/sc/mg/isOnline")
    Call<ApiResponse.CheckOnlineStatus> checkOnlineStatus(@QueryMap Map<String, String> map);

    //检查是否已领取套餐
    @GET("/carNet/sc/mg/package/isGetPackage")
    Call<ApiResponse.CheckPayment> checkPayment(@QueryMap Map<String, String> map);

    //获取免费套餐
    @GET("/carNet/sc/mg/package/getfreePackage")
    Call<ApiResponse.GetFreePackage> getFreePackage(@QueryMap Map<String, String> map);

    //获取套餐详情
    @GET("/carNet/sc/mg/package/detail")
    Call<ApiResponse.getPackageDetail> getPackageDetail(@QueryMap Map<String, String> map);
    /**
     * Posts an ActiveSimRequest to the SIM activation path and, like the two verification-code
     * calls, is typed to the generic BaseResponse rather than an endpoint-specific class, so
     * callers only see the fields BaseResponse declares.
     */
    @POST("/carNet/sc/mg/replace/sim/active")
    Call<ApiResponse.BaseResponse> activeSim(@Body ApiRequest.ActiveSimRequest body);

    //获取异常记录
    @GET("/carNet/sc/mg/getExceptionsRecordList")
    Call<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(@QueryMap Map<String, String> map);

    //删除异常记录
    @PUT("/carNet/sc/mg/removeExceptionRecord")
    Call<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(@Body ApiRequest.RemoveExceptionRecord body);

}
