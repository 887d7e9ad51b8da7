/*
 * Declares the HTTP endpoints as a Retrofit interface; ApiManager and VtApiManager each create an
 * implementation against their own base URL, so a method hits whichever host its manager was built
 * with. Paths beginning with "/" resolve from the host root, dropping any path in the base URL,
 * while methods with an @Url parameter use that argument as the whole target. Tokens travel either
 * as @Query, appending ?userToken=... to the URL, or as @Header, sending a userToken request
 * header. @Body objects are serialised to JSON by the Gson converter the managers install, and
 * @Streaming on downloadFile hands the body over without buffering it in memory.
 */
package com.quarero.carnet.m.main.app.main.api;

import com.quarero.carnet.m.main.app.main.api.request.BannerMarkRequest;
import com.quarero.carnet.m.main.app.main.api.request.BannerRequest;
import com.quarero.carnet.m.main.app.main.api.request.GetAdInfoListRequest;
import com.quarero.carnet.m.main.app.main.api.request.InvoiceApplyRequest;
import com.quarero.carnet.m.main.app.main.api.request.NoticeRequest;
import com.quarero.carnet.m.main.app.main.api.request.PluginListRequest;
import com.quarero.carnet.m.main.app.main.api.request.SignIn4MobileRequset;
import com.quarero.carnet.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.quarero.carnet.m.main.app.main.api.request.WxAppPayVipRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetAdInfoListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetAllOrderListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.api.response.GetDeviceExceptionResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetInvoiceHistoryListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetInvoiceHistoryOrderListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetNotInvoicedOrderListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetPluginListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetVehicleListResponse;
import com.quarero.carnet.m.main.app.main.api.response.GetVtAdInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.IsDeviceExceptionResponse;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.m.main.app.main.api.response.PartnerMappingResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4MobileResponse;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.quarero.carnet.m.main.app.main.api.response.VipListResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinOrderQueryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Every method returns an unstarted Call; nothing goes over the network until the caller enqueues
 * or executes it.
 */
public interface ApiService {

    /**
     * POSTs the notice request as JSON and parses the reply as a NoticeResponse.
     */
    @POST("/carNet/sc/mg/notice/new")
    Call<NoticeResponse> checkNotice(@Body NoticeRequest request);

    /**
     * Sends the token as ?userToken=..., unlike the invoice and plugin endpoints further down that
     * take it as a header.
     */
    @GET("/carNet/sc/mg/getVehicleList")
    Call<GetVehicleListResponse> getVehicleList(@Query("userToken") String userToken);


    /**
     * Token is a query parameter here and in getDeviceException below.
     */
    @GET("/carNet/sc/mg/isDeviceException")
    Call<IsDeviceExceptionResponse> isDeviceException(@Query("userToken") String userToken);

    @GET("/carNet/sc/mg/getDeviceException")
    Call<GetDeviceExceptionResponse> getDeviceException(@Query("userToken") String userToken);


    /**
     * No query, header or body is sent, so the request is identical on every call.
     */
    @GET("/carNet/sc/mg/partnerMapping")
    Call<PartnerMappingResponse> partnerMapping();

    /**
     * The sign-in request object is posted as the JSON body.
     */
    @POST("/carNet/sc/mg/signIn4Mobile")
    Call<SignIn4MobileResponse> signIn4Mobile(@Body SignIn4MobileRequset request);

    /**
     * All three values are plain strings, so the caller formats the coordinates; e.g. x "121.4"
     * goes out as x=121.4.
     */
    @GET("/carNet/sc/mg/mobileAd")
    Call<GetVtAdInfoResponse> getVtAdInfo(@Query("x") String x, @Query("y") String y, @Query("partnerCode") String partnercode);

    /**
     * Uses PUT, with the request converted to a JSON body just as for the POST calls.
     */
    @PUT("/carNet/sc/mg/mobileAd/increment")
    Call<UploadVtAdCountResponse> uploadVtAdTimes(@Body UploadVtAdCountRequest request);

    /**
     * Declared under the /carNet/sc/vg prefix; VtApiManager calls it through a client whose base
     * URL is HOST_VG.
     */
    @POST("/carNet/sc/vg/signIn4Vehicle")
    Call<SignIn4VehicleResponse> signIn4Vehicle(@Body SignIn4VehicleRequest request);


    /**
     * Its path starts with /tcn-mg rather than /carNet, and with the leading slash it resolves
     * from the host root.
     */
    @POST("/tcn-mg/m/telematics/mg/getAdInfoList")
    Call<GetAdInfoListResponse> getAdInfoList(@Body GetAdInfoListRequest request);

    //下载文件
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    //查询账单（所有）
    @GET("/carNet/sc/mg/invoice/new/order/all/list")
    Call<GetAllOrderListResponse> getAllOrderList(@Header("userToken") String userToken);

    //可开发票的账单
    @GET("/carNet/sc/mg/invoice/new/order/not/list")
    Call<GetNotInvoicedOrderListResponse> getNotInvoicedOrderList(@Header("userToken") String userToken);

    //历史开票记录
    @GET("/carNet/sc/mg/invoice/new/history/list")
    Call<GetInvoiceHistoryListResponse> getInvoiceHistoryList(@Header("userToken") String userToken);

    //历史发票对应的账单
    @GET("/carNet/sc/mg/invoice/new/history/order/list")
    Call<GetInvoiceHistoryOrderListResponse> getInvoiceHistoryOrderList(@Header("userToken") String
                                                                                userToken, @Query
                                                                                ("id") long id);

    //开票申请
    @POST("/carNet/sc/mg/invoice/new/apply")
    Call<Response> invoiceApply(@Header("userToken") String userToken, @Body InvoiceApplyRequest request);


    /**
     * 获取当前已订阅的插件列表
     */
    @GET("/carNet/sc/mg/app/plugin/list")
    Call<GetPluginListResponse> getPluginList(@Header("userToken") String userToken);

    /**
     * 同步插件订阅列表
     */
    @POST("/carNet/sc/mg/app/plugin/sync")
    Call<GetPluginListResponse> syncPluginList(@Header("userToken") String userToken, @Body PluginListRequest request);

    /**
     * 获取广告BANNER
     */

    @POST
    Call<GetBannerList> getBannerList(@Url String url, @Body BannerRequest request);

    /**
     * 标记广告BANNER展示或者点击
     */
    @POST
    Call<Response> markBanner(@Url String url, @Body BannerMarkRequest request);

    /**
     * VIP支付
     */
    @POST("/carNet/sc/mg/weixin/app/vip/pay")
    Call<WeiXinAppPayResponse> vipPay(@Body WxAppPayVipRequest request);

    /**
     * 支付状态查询
     */
    @GET("/carNet/sc/mg/weixin/app/vip/order/query")
    Call<WeiXinOrderQueryResponse> checkPay(@Query("merchantTradeNo") String merchantTradeNo);

    /**
     * 查询会员列表
     */
    @GET("/sc/user/vip/list")
    Call<VipListResponse> vipList(@Query("userToken") String userToken);

    /**
     * 获取用户 VIP 信息
     */
    @GET("/sc/user/info/vip")
    Call<GetUserVipInfoResponse> getUserVipInfo(@Query("terminalType") String terminalType, @Query("userToken") String
            userToken);
}
