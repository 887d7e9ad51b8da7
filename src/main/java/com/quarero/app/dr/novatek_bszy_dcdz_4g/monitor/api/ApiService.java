/*
 * Declares the HTTP endpoints of the device-monitoring backend as a Retrofit interface. It covers
 * SMS verification codes, data-package checks, binding, renaming and waking devices, remote tasks
 * and their history, exception records, SIM activation and device menus. Retrofit builds the
 * implementation at runtime, and each method only creates a Call; nothing is sent until that Call
 * is executed or enqueued. Body parameters are serialized by the converter set on the Retrofit
 * instance, while QueryMap parameters become query-string pairs. Paths begin with a slash, so
 * Retrofit resolves them against the host of the base URL and drops any path that base URL
 * carries.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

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
 * A Retrofit Call can run only once, so a caller that retries must clone it or call the method
 * again. The user token reaches the server in different ways here: as the userToken header in
 * exchangeDevice, as a userToken query parameter in refreshMenu and syncMenu, and for the other
 * methods only if the caller puts it into the body or query map. QueryMap methods send whatever
 * keys the map holds, so the caller chooses the parameter names. getSmsVerifyCode, checkVerifyCode
 * and activeSim all decode into the shared BaseResponse type rather than a response class of their
 * own.
 */
public interface ApiService {

    /**
     * 获取短信验证码
     */
    @POST("/sc/user/code")
    Call<ApiResponse.BaseResponse> getSmsVerifyCode(@Body ApiRequest.GetSmsVerifyCodeRequest body);

    /**
     * 校验验证码
     */
    @POST("/sc/user/code/check")
    Call<ApiResponse.BaseResponse> checkVerifyCode(@Body ApiRequest.CheckVerifyCodeRequest body);

    /**
     * 校验是否已获取套餐
     */
    @GET("/carNet/sc/mg/package/isGetPackage")
    Call<ApiResponse.CheckPayment> checkPayment(@QueryMap Map<String, String> params);

    /**
     * 获取免费套餐
     */
    @GET("/carNet/sc/mg/package/getfreePackage")
    Call<ApiResponse.GetFreePackage> getFreePackage(@QueryMap Map<String, String> params);

    /**
     * 更换设备
     */
    @POST("/carNet/sc/mg/exchangeDevice")
    Call<ApiResponse.ExChangeDevice> exchangeDevice(@Header("userToken") String userToken, @Body ApiRequest.ExChangeDevice body);

    /**
     * 获取套餐详情
     */
    @GET("/carNet/sc/mg/package/detail")
    Call<ApiResponse.getPackageDetail> getPackageDetail(@QueryMap Map<String, String> params);

    /**
     * 设置手机端菜单
     */
    @PUT("/carNet/sc/mg/setMobileMenu")
    Call<ApiResponse.SetMobileMenu> setMobileMenu(@Body ApiRequest.SetMobileMenu body);

    /**
     * 唤醒设备
     */
    @PUT("/carNet/sc/mg/wakeup")
    Call<ApiResponse.WakeupDevice> wakeupDevice(@Body ApiRequest.WakeupDevice body);

    /**
     * 远程调用
     */
    @POST("/carNet/sc/mg/invocation")
    Call<ApiResponse.RemoteInvocation> remoteInvocation(@Body ApiRequest.RemoteInvocation body);

    /**
     * 关闭远程任务
     */
    @PUT("/carNet/sc/mg/closeTask")
    Call<ApiResponse.CloseTask> closeTask(@Body ApiRequest.CloseTask body);

    /**
     * 远程定位
     */
    @GET("/carNet/sc/mg/remoteLocation")
    Call<ApiResponse.RemoteLocation> remoteLocation(@QueryMap Map<String, String> params);

    /**
     * 获取最近一次任务
     */
    @GET("/carNet/sc/mg/getLastTask")
    Call<ApiResponse.GetLastTask> getLastTask(@QueryMap Map<String, String> params);

    /**
     * 设备绑定或解绑
     */
    @POST("/carNet/sc/mg/mobileDeviceBind")
    Call<ApiResponse.MobileDeviceBind> mobileDeviceBind(@Body ApiRequest.MobileDeviceBind body);

    /**
     * 重命名设备
     */
    @PUT("/carNet/sc/mg/renameDevice")
    Call<ApiResponse.RenameDevice> renameDevice(@Body ApiRequest.RenameDevice body);

    /**
     * 校验设备是否在线
     */
    @GET("/carNet/sc/mg/isOnline")
    Call<ApiResponse.CheckOnlineStatus> checkOnlineStatus(@QueryMap Map<String, String> params);

    /**
     * 获取绑定列表
     */
    @GET("/carNet/sc/mg/getBindList")
    Call<ApiResponse.GetBindList> getBindList(@QueryMap Map<String, String> params);

    /**
     * 获取远程操作历史列表
     */
    @GET("/carNet/sc/mg/getRealTimeTaskList")
    Call<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(@QueryMap Map<String, String> params);

    /**
     * 获取当前远程操作状态
     */
    @GET("/carNet/sc/mg/getTaskStatus")
    Call<ApiResponse.GetTaskStatus> getTaskStatus(@QueryMap Map<String, String> params);

    /**
     * 删除远程操作历史
     */
    @PUT("/carNet/sc/mg/removeRealTimeTask")
    Call<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(@Body ApiRequest.RemoveRemoteHistory body);

    /**
     * 获取异常记录列表
     */
    @GET("/carNet/sc/mg/getExceptionsRecordList")
    Call<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(@QueryMap Map<String, String> params);

    /**
     * 激活sim卡
     */
    @POST("/carNet/sc/mg/replace/sim/active")
    Call<ApiResponse.BaseResponse> activeSim(@Body ApiRequest.ActiveSimRequest body);

    /**
     * 删除异常记录
     */
    @PUT("/carNet/sc/mg/removeExceptionRecord")
    Call<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(@Body ApiRequest.RemoveExceptionRecord body);

    /**
     * 刷新设备菜单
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
}
