/*
 * Declares the login module's account endpoints as a Retrofit interface. They cover logins,
 * verification codes, password reset, logout, account removal and profile updates. Each method
 * returns an unexecuted Call, so nothing is sent until the caller runs execute or enqueue on it. A
 * @Body argument is written out by the converter set on the Retrofit instance, and the declared
 * response class decides how the reply is parsed.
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoint definitions. A path with a leading "/" resolves from the host root of the base
 * URL.
 */
public interface ApiService {
    /**
     * Password and SMS login both return ResLogin, so callers can handle either result with the
     * same code.
     */
    @POST("/sc/user/login/password")
    Call<ResLogin> loginPWD(@Body ReqLoginPWD reqLogin);
    @POST("/sc/user/login/code")
    Call<ResLogin> loginSMS(@Body ReqLoginSMS reqLogin);
    /**
     * VerificationActivity signs this request with a timestamp; the check below carries only
     * mobileNo, smsCodeType and the code.
     */
    @POST("/sc/user/code")
    Call<Response> getVerifyCode(@Body ReqGetVerifyCode reqVerifyCode);
    /**
     * Only the plain Response comes back, so VerificationActivity treats reaching onSuccess as the
     * confirmation itself and reads no payload.
     */
    @POST("/sc/user/code/check")
    Call<Response> checkVerifyCode(@Body ReqCheckVerifyCode reqVerifyCode);

    @POST("/sc/user/reset/exist")
    Call<ResCheckUser> checkUser(@Body ReqCheckUser regGetVerify);

    /**
     * No fixed path: the caller supplies the whole URL, either absolute or relative to the base
     * URL.
     */
    @GET
    Call<ResVehicleBrand> listBrand(
            @Url String url
    );
    /**
     * As with listBrand, the caller builds the full URL, so a malformed one fails only when the
     * request runs.
     */
    @GET
    Call<ResVehicleSeries> listSeries(
            @Url String url
    );
    @POST("/sc/user/reset")
    Call<Response> resetUserPwd(@Body ReqResetPWD reqResetPWD);

    /**
     * Binding a phone after a third-party login returns ResLogin, the same type as the login
     * calls.
     */
    @POST( "/sc/user/login/third/bind")
    Call<ResLogin> bindPhoneNo(@Body ReqBindPhone bindPhone);

    @POST("/sc/user/login/third")
    Call<ResLogin> thirdLogin(@Body ReqThirdLogin thirdLoginBean);

    @POST("/sc/user/login/oneClick")
    Call<ResLogin> oneClickLogin(@Body ReqOneClickLogin reqOneClickLogin);

    /**
     * Retrofit appends the two values to the caller's URL as userToken and nameSpace query
     * parameters and URL-encodes them. A null value is left out of the query.
     */
    @GET
    Call<ResUploadToken> uploadToken(@Url String url, @Query("userToken") String token, @Query("nameSpace") String userId);

    /**
     * Profile changes (vehicle, logo, nickname) use PUT; the other endpoints use POST or GET.
     */
    @PUT("/sc/user/info/vehicle")
    Call<Response> updateVehicle(@Body ReqVehicleBrand reqVehicleBrand);

    @PUT("/sc/user/info/logo")
    Call<ResLogoUrl> logoUrl(@Body ReqLogoUrl llReqLogoUrl);

    @POST("/sc/user/logout")
    Call<Response> logout(@Body ReqLogout reqLogout);

    @PUT("/sc/user/info/nickname")
    Call<Response> nickName(@Body ReqNickname reqNickname);

    /**
     * Like logout, this call returns only the plain Response.
     */
    @POST("/sc/user/logoff")
    Call<Response> deleteAccount(@Body ReqDeleteAccount reqDeleteAccount);

}
