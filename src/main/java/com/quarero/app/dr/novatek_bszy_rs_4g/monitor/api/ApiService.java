/*
 * Declares the monitor API as a Retrofit interface. Each method returns a Call, which sends
 * nothing until it is executed or enqueued. GET endpoints take their parameters from an ApiRequest
 * toMap map or from separate @Query strings. PUT and POST endpoints send an ApiRequest object as
 * the JSON body. Every path begins with "/", so Retrofit resolves it from the base URL's host root
 * and drops any path on the base URL.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    //升级套餐 -- 验证是否符合购买条件
    @GET("/carNet/sc/mg/package/isGetPackage")
    Call<ApiResponse.CheckPayment> checkPayment(
            @QueryMap Map<String, String> options);

    //查询免费套餐详情
    @GET("/carNet/sc/mg/package/getfreePackage")
    Call<ApiResponse.GetFreePackage> getFreePackage(
            @QueryMap Map<String, String> options);

    //查询我的套餐详情
    @GET("/carNet/sc/mg/package/detail")
    Call<ApiResponse.getPackageDetail> getPackageDetail(
            @QueryMap Map<String, String> options);

    //唤起设备(唤醒设备)
    @PUT("/carNet/sc/mg/wakeup")
    Call<ApiResponse.WakeupDevice> wakeupDevice(
            @Body ApiRequest.WakeupDevice options);

    //查询设备在线状态
    @GET("/carNet/sc/mg/isOnline")
    Call<ApiResponse.CheckOnlineStatus> checkOnlineStatus(
            @QueryMap Map<String, String> options);

    //同步菜单
    @GET("/carNet/sc/mg/syncMenu")
    Call<ApiResponse.SyncMenu> syncMenu(
            @Query("deviceType") String deviceType,
            @Query("deviceSeriesNo") String deviceSeriesNo,
            @Query("userToken") String userToken);

    //设置手机端菜单
    @PUT("/carNet/sc/mg/setMobileMenu")
    Call<ApiResponse.SetMobileMenu> setMobileMenu(
            @Body ApiRequest.SetMobileMenu options);

    //刷新菜单
    @GET("/carNet/sc/mg/refreshMenu")
    Call<ApiResponse.RefreshMenu> refreshMenu(
            @Query("deviceType") String deviceType,
            @Query("deviceSeriesNo") String deviceSeriesNo,
            @Query("userToken") String userToken);


    //停止取件任务
    @PUT("/carNet/sc/mg/closeTask")
    Call<ApiResponse.CloseTask> closeTask(
            @Body ApiRequest.CloseTask options);

    //取件任务下发状态查询
    @GET("/carNet/sc/mg/getTaskStatus")
    Call<ApiResponse.GetTaskStatus> getTaskStatus(
            @QueryMap Map<String, String> options);

    //获取用户上次的下载任务
    @GET("/carNet/sc/mg/getLastTask")
    Call<ApiResponse.GetLastTask> getLastTask(
            @QueryMap Map<String, String> options);

    //远程实时监控
    @POST("/carNet/sc/mg/invocation")
    Call<ApiResponse.RemoteInvocation> remoteInvocation(
            @Body ApiRequest.RemoteInvocation options);

    //远程实时监控位置实时查询
    @GET("/carNet/sc/mg/remoteLocation")
    Call<ApiResponse.RemoteLocation> remoteLocation(
            @QueryMap Map<String, String> options);

    //删除远程实时监控下载任务
    @PUT("/carNet/sc/mg/removeRealTimeTask")
    Call<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(
            @Body ApiRequest.RemoveRemoteHistory options);

    //删除报警记录
    @PUT("/carNet/sc/mg/removeExceptionRecord")
    Call<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(
            @Body ApiRequest.RemoveExceptionRecord options);

    //查询异常记录列表
    @GET("/carNet/sc/mg/getExceptionsRecordList")
    Call<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(
            @QueryMap Map<String, String> options);

    //查询远程实时监控历史列表
    @GET("/carNet/sc/mg/getRealTimeTaskList")
    Call<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(
            @QueryMap Map<String, String> options);

    //重命名
    @PUT("/carNet/sc/mg/renameDevice")
    Call<ApiResponse.RenameDevice> renameDevice(
            @Body ApiRequest.RenameDevice options);

    //更换设备
    @POST("/carNet/sc/mg/exchangeDevice")
    Call<ApiResponse.ExChangeDevice> exchangeDevice(
            @Header("userToken") String userToken,
            @Body ApiRequest.ExChangeDevice options);

    //获取绑定的设备列表
    @GET("/carNet/sc/mg/getBindList")
    Call<ApiResponse.GetBindList> getBindList(
            @QueryMap Map<String, String> options);

    //用户设备绑定与解绑
    @POST("/carNet/sc/mg/mobileDeviceBind")
    Call<ApiResponse.MobileDeviceBind> mobileDeviceBind(
            @Body ApiRequest.MobileDeviceBind options);

    //SIM卡激活
    @POST("/carNet/sc/mg/replace/sim/active")
    Call<ApiResponse.BaseResponse> activeSim(
            @Body ApiRequest.ActiveSimRequest options);

    //验证短信验证码
    @POST("/sc/user/code/check")
    Call<ApiResponse.BaseResponse> checkVerifyCode(
            @Body ApiRequest.CheckVerifyCodeRequest options);

    //获取短信验证码
    @POST("/sc/user/code")
    Call<ApiResponse.BaseResponse> getSmsVerifyCode(
            @Body ApiRequest.GetSmsVerifyCodeRequest options);

}
