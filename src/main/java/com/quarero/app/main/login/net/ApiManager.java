/*
 * Sends the login module's requests through one shared Retrofit service. Each public method builds
 * a Call from ApiService and hands it to request, which reports the outcome to an ApiCallback in a
 * fixed order. A reply counts as a success only if both the HTTP status and the body's own flag
 * say so. Other outcomes, including transport errors, reach onFailed as a Response whose
 * returnErrMsg carries the reason.
 */
package com.quarero.app.main.login.net;

import com.quarero.app.main.login.net.request.ReqBindPhone;
import com.quarero.app.main.login.net.request.ReqCheckUser;
import com.quarero.app.main.login.net.request.ReqCheckVerifyCode;
import com.quarero.app.main.login.net.request.ReqDeleteAccount;
import com.quarero.app.main.login.net.request.ReqGetVerifyCode;
import com.quarero.app.main.login.net.request.ReqLoginPWD;
import com.quarero.app.main.login.net.request.ReqLoginSMS;
import com.quarero.app.main.login.net.request.ReqLogoUrl;
import com.quarero.app.main.login.net.request.ReqLogout;
import com.quarero.app.main.login.net.request.ReqNickname;
import com.quarero.app.main.login.net.request.ReqOneClickLogin;
import com.quarero.app.main.login.net.request.ReqResetPWD;
import com.quarero.app.main.login.net.request.ReqThirdLogin;
import com.quarero.app.main.login.net.request.ReqVehicleBrand;
import com.quarero.app.main.login.net.response.ResCheckUser;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.ResLogoUrl;
import com.quarero.app.main.login.net.response.ResUploadToken;
import com.quarero.app.main.login.net.response.ResVehicleBrand;
import com.quarero.app.main.login.net.response.ResVehicleSeries;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Seconds, applied to the connect, read and write timeouts alike.
     */
    private static final int TIME_OUT = 60;
    private ApiService apiService;
    private static ApiManager apiManager;

    /**
     * Created on the first call and reused afterwards, so every caller shares one OkHttpClient and
     * one ApiService.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    private ApiManager() {
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT,TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT,TimeUnit.SECONDS)
                .build();
        // Every endpoint path resolves against the host from TimaConfig, and Gson turns each JSON
        // body into the Response subtype the callback expects.
        apiService = new Retrofit.Builder().baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
    }

    /**
     * onStart runs on the calling thread before enqueue, so a loading view can appear at once; the
     * reply later leads to onSuccess or onFailed and then onStop.
     */
    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // A 2xx status only means the transport worked; the body's own isSuccessful
                // decides between onSuccess and onFailed.
                if (response.isSuccessful()) {
                    T t = response.body();
                    if (t.isSuccessful()) {
                        // isFromCache is always false on this path.
                        callback.onSuccess(t,false);
                    }else {
                        callback.onFailed(t);
                    }
                } else {
                    // A non-2xx reply carries no usable body, so a Response is built from the
                    // status: a 404 gives "HTTP ERROR CODE:404".
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }
                // Runs after either branch, so callers can release a loading view in onStop.
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                // Network errors and conversion errors land here; the throwable's message becomes
                // returnErrMsg.
                callback.onFailed(errorResponse(t.getMessage()));
                callback.onStop();
            }
        });
    }

    /**
     * Transport errors have no body of type T, which is why ApiCallback.onFailed takes a plain
     * Response instead of T.
     */
    private Response errorResponse(String errorMessage) {
        Response errorResponse = new Response();
        errorResponse.returnSuccess = false;
        errorResponse.returnErrMsg = errorMessage;
        return errorResponse;
    }

    /**
     * Each wrapper below pairs an ApiService call with request, so adding an endpoint means one
     * method in ApiService and one wrapper here.
     */
    public void loginPWD(ReqLoginPWD reqLogin, final ApiCallback<ResLogin> callback) {
        request(apiService.loginPWD(reqLogin),callback);
    }
    public void loginSMS(ReqLoginSMS reqLogin, final ApiCallback<ResLogin> callback) {
        request(apiService.loginSMS(reqLogin),callback);
    }

    public void getVerifyCode(ReqGetVerifyCode reqVerifyCode, final ApiCallback<Response> callback) {
        request(apiService.getVerifyCode(reqVerifyCode), callback);
    }
    public void checkVerifyCode(ReqCheckVerifyCode reqVerifyCode, final ApiCallback<Response> callback) {
        request(apiService.checkVerifyCode(reqVerifyCode), callback);
    }
    public void checkUser(final ReqCheckUser reqCheckUser, final ApiCallback<ResCheckUser> callback) {
        request(apiService.checkUser(reqCheckUser),callback);
    }

    public void listBrand(String userToken,final ApiCallback<ResVehicleBrand> callback )
    {
        request(apiService.listBrand(userToken),callback);
    }
    public void listSeries(String brandCode,final ApiCallback<ResVehicleSeries> callback)
    {
        request(apiService.listSeries(brandCode),callback);
    }
    public void resetUserPwd(ReqResetPWD reqResetPWD, final ApiCallback<Response> callback) {
        request(apiService.resetUserPwd(reqResetPWD), callback);
    }

    public void bindPhone(ReqBindPhone reqBindPhone, final ApiCallback<ResLogin> callback)
    {
            request(apiService.bindPhoneNo(reqBindPhone),callback);
    }

    public void thirdLogin(ReqThirdLogin reqThirdLogin, final ApiCallback<ResLogin> callback)
    {
        request(apiService.thirdLogin(reqThirdLogin),callback);
    }

    public void oneClickLogin(ReqOneClickLogin reqOneClickLogin, final ApiCallback<ResLogin> callback) {
        request(apiService.oneClickLogin(reqOneClickLogin), callback);
    }

    public void uploadToken(String url,String token,String userId,final ApiCallback<ResUploadToken> callback){
        request(apiService.uploadToken(url,token,userId),callback);
    }

    public void updateVehicle(ReqVehicleBrand reqVehicleBrand,final ApiCallback<Response> callback){
        request(apiService.updateVehicle(reqVehicleBrand),callback);
    }

    public void logoUrl(ReqLogoUrl reqLogoUrl,final ApiCallback<ResLogoUrl> callback){
        request(apiService.logoUrl(reqLogoUrl),callback);
    }

    public void logout(ReqLogout reqLogout,final ApiCallback<Response> callback){
        request(apiService.logout(reqLogout),callback);
    }

    public void nickName(ReqNickname reqNickname,final ApiCallback<Response> callback){
        request(apiService.nickName(reqNickname),callback);
    }

    public void deleteAccount(ReqDeleteAccount reqDeleteAccount,ApiCallback<Response> callback){
        request(apiService.deleteAccount(reqDeleteAccount),callback);
    }

}
