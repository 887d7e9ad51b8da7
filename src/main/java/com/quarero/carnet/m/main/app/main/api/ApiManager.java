/*
 * Wraps the Retrofit-generated ApiService for the main backend as a lazily created singleton, with
 * one method per endpoint. Each public method builds a Call from ApiService and hands it to
 * request, which enqueues it and reports through an ApiCallback: onStart right away, then
 * onSuccess or onFailed, then onStop. Server-side failures arrive as the parsed body, while HTTP
 * errors and transport failures are turned into a synthetic Response by errorResponse.
 * downloadFile is the one method that returns the raw Call instead of going through request.
 */
package com.quarero.carnet.m.main.app.main.api;

import com.quarero.carnet.m.main.app.main.api.request.BannerMarkRequest;
import com.quarero.carnet.m.main.app.main.api.request.BannerRequest;
import com.quarero.carnet.m.main.app.main.api.request.GetVtAdInfoRequest;
import com.quarero.carnet.m.main.app.main.api.request.InvoiceApplyRequest;
import com.quarero.carnet.m.main.app.main.api.request.InvoiceHistoryOrderListRequest;
import com.quarero.carnet.m.main.app.main.api.request.NoticeRequest;
import com.quarero.carnet.m.main.app.main.api.request.PartnerMappingRequest;
import com.quarero.carnet.m.main.app.main.api.request.PluginListRequest;
import com.quarero.carnet.m.main.app.main.api.request.SignIn4MobileRequset;
import com.quarero.carnet.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.request.WxAppPayVipRequest;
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
import com.quarero.carnet.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.quarero.carnet.m.main.app.main.api.response.VipListResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinOrderQueryResponse;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    /**
     * Holds the single instance, set by the first getInstance call that finds it empty.
     */
    private static ApiManager apiManager;
    /**
     * Timeout in seconds, applied to each of the connect, read and write limits below.
     */
    private static final int TIME_OUT = 60;
    /**
     * Instance fields initialise in declaration order: the client must come before retrofit and
     * retrofit before apiService, or the later initialiser would see null.
     */
    OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    Retrofit retrofit = new Retrofit.Builder().baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2).addConverterFactory
            (GsonConverterFactory.create()).client(okHttpClient).build();
    private ApiService apiService = retrofit.create(ApiService.class);

    private ApiManager() {

    }

    /**
     * Creates the instance when none exists yet, otherwise returns the stored one.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    /**
     * Shared dispatch for every callback-based endpoint. onStart runs synchronously on the
     * caller's thread before the call is queued; Retrofit then delivers onResponse or onFailure,
     * on the Android main thread under its default callback executor.
     */
    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // A 2xx status only means the exchange worked; the body's own isSuccessful flag
                // then decides between onSuccess and onFailed, so a server-reported error reaches
                // onFailed with the server's message intact.
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (body.isSuccessful()) {
                        // reload is always false on this path.
                        callback.onSuccess(body, false);
                    } else {
                        callback.onFailed(body);
                    }
                } else {
                    // Non-2xx statuses have no parsed body, so the status is folded into the
                    // message, e.g. a 404 gives "HTTP ERROR CODE:404".
                    Response r = errorResponse("HTTP ERROR CODE:" + response.code());
                    callback.onFailed(r);
                }
                // onStop runs after either branch, so listeners can end loading state in one
                // place.
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, timeouts and body conversion failures land here; the Throwable
                // is dropped and only a fixed message is passed on.
                Response r = errorResponse("HTTP Request error!");
                callback.onFailed(r);
                callback.onStop();
            }
        });
    }

    /**
     * 服务器请求异常状况，统一拼装
     */
    private Response errorResponse(String errMsg) {
        // A plain Response with returnSuccess false lets onFailed handlers read returnErrMsg the
        // same way for transport errors and server errors.
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = errMsg;
        return response;
    }

    public void checkNotice(NoticeRequest request, final ApiCallback<NoticeResponse> callback) {
        Call<NoticeResponse> call = apiService.checkNotice(request);
        request(call, callback);
    }

    public void signIn4Mobile(SignIn4MobileRequset request, final ApiCallback<SignIn4MobileResponse> callback) {
        Call<SignIn4MobileResponse> call = apiService.signIn4Mobile(request);
        request(call, callback);
    }

    /**
     * 查询车辆列表接口
     */
    public void getVehicleList(UserTokenRequest request, final ApiCallback<GetVehicleListResponse> callback) {
        // The token goes out as the userToken query parameter; the order and invoice endpoints
        // below send it as a header instead.
        Call<GetVehicleListResponse> call = apiService.getVehicleList(request.userToken);
        request(call, callback);
    }

    /**
     * 查询用户是否包含异常车辆。
     */
    public void isDeviceException(UserTokenRequest request, final ApiCallback<IsDeviceExceptionResponse> callback) {
        Call<IsDeviceExceptionResponse> call = apiService.isDeviceException(request.userToken);
        request(call, callback);
    }

    /**
     * 获取用户所有车辆异常码
     */
    public void getDeviceException(UserTokenRequest request, final ApiCallback<GetDeviceExceptionResponse> callback) {
        Call<GetDeviceExceptionResponse> call = apiService.getDeviceException(request.userToken);
        request(call, callback);
    }

    /**
     * 查询车企
     */
    public void getPartnerMapping(PartnerMappingRequest request, final ApiCallback<PartnerMappingResponse> callback) {
        Call<PartnerMappingResponse> call = apiService.partnerMapping();
        request(call, callback);
    }


    public void getVtAdInfo(GetVtAdInfoRequest request, final ApiCallback<GetVtAdInfoResponse> callback) {
        // Coordinates and partner code are all sent as string query parameters x, y and
        // partnerCode.
        Call<GetVtAdInfoResponse> call = apiService.getVtAdInfo(request.x, request.y, request.partnerCode);
        request(call, callback);
    }

    public void uploadVtAdTimes(UploadVtAdCountRequest request, final ApiCallback<UploadVtAdCountResponse> callback) {
        // Sent as a PUT with the request serialised as the JSON body.
        Call<UploadVtAdCountResponse> responseCall = apiService.uploadVtAdTimes(request);
        request(responseCall, callback);
    }

    public Call<ResponseBody> downloadFile(String url) {
        // Returns the Call unqueued and skips request, so the caller must execute or enqueue it
        // and read the streamed body itself; a full URL here replaces the base URL.
        return apiService.downloadFile(url);
    }

    public void getAllOrderList(UserTokenRequest request, final ApiCallback<GetAllOrderListResponse> callback) {
        // The token travels in the userToken header, as for the other invoice calls here.
        Call<GetAllOrderListResponse> responseCall = apiService.getAllOrderList(request.userToken);
        request(responseCall, callback);
    }

    public void getNotInvoicedOrderList(UserTokenRequest request, final ApiCallback<GetNotInvoicedOrderListResponse>
            callback) {
        Call<GetNotInvoicedOrderListResponse> responseCall = apiService.getNotInvoicedOrderList(request.userToken);
        request(responseCall, callback);
    }

    public void getInvoiceHistoryList(UserTokenRequest request, final ApiCallback<GetInvoiceHistoryListResponse>
            callback) {
        Call<GetInvoiceHistoryListResponse> responseCall = apiService.getInvoiceHistoryList(request.userToken);
        request(responseCall, callback);
    }

    public void getInvoiceHistoryOrderList(InvoiceHistoryOrderListRequest request, final ApiCallback<GetInvoiceHistoryOrderListResponse>
            callback) {
        // Fetches the orders of one past invoice, sending its id as a query parameter next to the
        // token header.
        Call<GetInvoiceHistoryOrderListResponse> responseCall = apiService.getInvoiceHistoryOrderList
                (request.userToken, request.id);
        request(responseCall, callback);
    }

    public void invoiceApply(InvoiceApplyRequest request, final ApiCallback<Response>
            callback) {
        // The token is read from UserManage at call time rather than from the request, which
        // becomes the JSON body.
        Call<Response> responseCall = apiService.invoiceApply(UserManage.getInstance().getUserToken(), request);
        request(responseCall, callback);
    }

    /**
     * 获取我的插件列表
     */
    public void getPluginList(String userToken, final ApiCallback<GetPluginListResponse> callback) {
        // userToken is sent as a request header, not a query parameter.
        Call<GetPluginListResponse> call = apiService.getPluginList(userToken);
        request(call, callback);
    }

    /**
     * 同步我的插件列表
     */
    public void syncPluginList(String userToken, PluginListRequest request,
                               final ApiCallback<GetPluginListResponse> callback) {
        Call<GetPluginListResponse> call = apiService.syncPluginList(userToken, request);
        request(call, callback);
    }


    /**
     * 获取BANNER广告列表
     */
    public void getBannerList(String token, BannerRequest request, final ApiCallback<GetBannerList> callback) {
        // ApiService binds the first argument with @Url, so token is used as the request URL
        // rather than as a header or query value.
        Call<GetBannerList> call = apiService.getBannerList(token, request);
        request(call, callback);
    }

    /**
     * 标记BANNER展示或者点击
     */
    public void markBanner(String token, boolean isClick, long bannerId, final ApiCallback<Response> callback) {
        BannerMarkRequest request;
        // isClick picks the body: true builds BannerMarkRequest.click(bannerId), false builds
        // display(bannerId); e.g. a shown banner with id 7 sends display(7).
        if (isClick) {
            request = BannerMarkRequest.click(bannerId);

        } else {
            request = BannerMarkRequest.display(bannerId);
        }
        // As with getBannerList, token is passed as the @Url target.
        Call<Response> call = apiService.markBanner(token, request);
        request(call, callback);
    }

    public void getVipList(String token, ApiCallback<VipListResponse> callback) {
        Call<VipListResponse> call = apiService.vipList(token);
        request(call, callback);
    }

    public void vipPay(WxAppPayVipRequest request, ApiCallback<WeiXinAppPayResponse> callback) {
        Call<WeiXinAppPayResponse> call = apiService.vipPay(request);
        request(call, callback);
    }

    public void checkPay(String id, ApiCallback<WeiXinOrderQueryResponse> callback) {
        // id is sent as the merchantTradeNo query parameter.
        Call<WeiXinOrderQueryResponse> call = apiService.checkPay(id);
        request(call, callback);
    }

    public void getUserVipInfo(String token, ApiCallback<GetUserVipInfoResponse> callback) {
        // The terminal type is fixed to "ANDROID" for every call.
        Call<GetUserVipInfoResponse> call = apiService.getUserVipInfo("ANDROID", token);
        request(call, callback);
    }
}
