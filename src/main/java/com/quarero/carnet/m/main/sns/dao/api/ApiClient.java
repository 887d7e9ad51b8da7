/*
 * Each public method builds a Retrofit call from Service and passes it to enqueue, which runs it
 * on OkHttp's threads and hands the result to an ApiCallback on the main thread. getInstance
 * creates one instance lazily and everyone shares it. Its service is built once with a Gson
 * converter, so request beans go out as JSON bodies and replies are parsed into Response
 * subclasses. For every call the callback gets onStart first, then exactly one of onSuccess or
 * onFailed, then onFinish. createSign makes the signature that SMS code requests carry.
 */
package com.quarero.carnet.m.main.sns.dao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.util.Md5Util;

import java.util.Arrays;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The oldest forum's client of the community server (TimaConfig's HOST_COMMUNITY): its own
 * accounts (SMS code, register, sign-in, password reset, phone binding, nick name, avatar,
 * sign-out) and the forum (topics, comments, reports, messages, upload token). Replies come back
 * on the main thread.
 */
public class ApiClient {
    /**
     * Set once under getInstance's lock and never cleared, so every caller shares one Retrofit
     * service and one OkHttp client.
     */
    private static ApiClient instance;
    private final Service service;
    /**
     * Bound to the main looper, so enqueue can deliver replies there whatever thread OkHttp calls
     * back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    interface Service {
        @POST("userApi/sms/verifyCode")
        Call<Response> getSmsVerifyCode(@Body Request.GetSmsVerifyCode request);

        @POST("userApi/register")
        Call<Response.Register> register(@Body Request.Register request);

        @POST("userApi/login")
        Call<Response.Login> login(@Body Request.Login request);

        @POST("userApi/resetLoginPwd")
        Call<Response.ResetLoginPwd> resetLoginPwd(@Body Request.ResetLoginPwd request);

        @POST("userApi/bindPhoneNo")
        Call<Response.BindPhoneNo> bindPhoneNo(@Body Request.BindPhoneNo request);

        @GET("userApi/isContainSensitiveWord")
        Call<Response.IsContainSensitiveWord> isContainSensitiveWord(@Query("nickName") String nickName);

        @PUT("sc/user/info/nickname")
        Call<Response> changeNickName(@Body Request.NickName request);

        @PUT("sc/user/info/logo")
        Call<Response> updateLogoUrl(@Body Request.LogoUrl request);

        @POST("sc/user/logout")
        Call<Response> logout(@Body Request.Logout request);

        @GET("sc/user/info/topic")
        Call<Response.GetUserInfoList> getUserTopicList(@QueryMap Map<String, String> request);

        @GET("topicApi/uploadToken")
        Call<Response.UploadToken> getUploadToken(@Query("userToken") String token, @Query("nameSpace") String nameSpace);

        @POST("topicApi/addTopic")
        Call<Response> addTopic(@Body Request.AddTopic request);

        @PUT("topicApi/updatePraiseCount")
        Call<Response> praiseTopic(@Body Request.TopicId request);

        @PUT("topicApi/deleteTopic")
        Call<Response> deleteTopic(@Body Request.TopicId request);

        @POST("commentsMgmt/saveComment")
        Call<Response> saveComment(@Body Request.SaveComment request);

        @GET("commentsMgmt/getReportCategoryList")
        Call<Response.GetReportList> getReportList();

        @POST("commentsMgmt/reportTopicOrComment")
        Call<Response> reportComment(@Body Request.ReportComment request);

        @GET("messageCenter/hasNewMessage")
        Call<Response.IsMessageHasNew> hasNewMessage(@Query("userToken") String token);

        @GET("messageCenter/getMessageList")
        Call<Response.GetMessageList> getMessageList(@Query("userToken") String token, @Query("pageSize") int pageSize,
                                                     @Query("cursorId") long cursorId);
    }

    private ApiClient() {
        // Retrofit rejects a base URL whose path does not end in a slash, hence the appended "/".
        // The host is read only here, so a later change of TimaConfig hosts never reaches this
        // instance.
        service = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_COMMUNITY + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build()
                .create(Service.class);
    }

    /**
     * The context is not used. Calling init only builds the singleton early.
     */
    public static void init(Context context) {
        getInstance();
    }

    /**
     * synchronized so that two threads calling first at the same moment still create a single
     * instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * The SMS request's signature: appKey, phoneNo, timestamp and type as name=value, sorted,
     * joined with "&", then "&key=" and the secret key, MD5-hashed.
     */
    public String createSign(String phoneNo, String type, String timestamp) {
        // Sorting always gives the order appKey, phoneNo, timestamp, type, because the names
        // differ before the "=", so the values never change the order. With placeholder values K,
        // P, T, R and secret S, the hashed text is appKey=K&phoneNo=P&timestamp=T&type=R&key=S.
        String[] fields = {"appKey=" + TimaConfig.keys().SMS_APP_KEY, "phoneNo=" + phoneNo, "timestamp=" + timestamp, "type=" + type};
        Arrays.sort(fields);
        return Md5Util.stringToMD5(String.join("&", fields) + "&key=" + TimaConfig.keys().SMS_SECRET_KEY);
    }

    /**
     * Gives exactly the createSign result, so both names produce the same signature.
     */
    public String sign(String phoneNo, String type, String timestamp) {
        return createSign(phoneNo, type, timestamp);
    }

    public void getSmsVerifyCode(Request.GetSmsVerifyCode request, ApiCallback<Response> callback) {
        enqueue(service.getSmsVerifyCode(request), callback);
    }

    public void register(Request.Register request, ApiCallback<Response.Register> callback) {
        enqueue(service.register(request), callback);
    }

    public void login(Request.Login request, ApiCallback<Response.Login> callback) {
        enqueue(service.login(request), callback);
    }

    public void resetLoginPwd(Request.ResetLoginPwd request, ApiCallback<Response.ResetLoginPwd> callback) {
        enqueue(service.resetLoginPwd(request), callback);
    }

    public void bindPhoneNo(Request.BindPhoneNo request, ApiCallback<Response.BindPhoneNo> callback) {
        enqueue(service.bindPhoneNo(request), callback);
    }

    public void isContainSensitiveWord(String nickName, ApiCallback<Response.IsContainSensitiveWord> callback) {
        enqueue(service.isContainSensitiveWord(nickName), callback);
    }

    public void changeNickName(Request.NickName request, ApiCallback<Response> callback) {
        enqueue(service.changeNickName(request), callback);
    }

    public void updateLogoUrl(Request.LogoUrl request, ApiCallback<Response> callback) {
        enqueue(service.updateLogoUrl(request), callback);
    }

    public void logout(Request.Logout request, ApiCallback<Response> callback) {
        enqueue(service.logout(request), callback);
    }

    public void getUserTopicList(Request.GetUserTopicList request, ApiCallback<Response.GetUserInfoList> callback) {
        // This endpoint is a GET, so the bean is flattened by its toMap into query parameters
        // instead of a JSON body.
        enqueue(service.getUserTopicList(request.toMap()), callback);
    }

    public void getUploadToken(String userToken, String nameSpace, ApiCallback<Response.UploadToken> callback) {
        enqueue(service.getUploadToken(userToken, nameSpace), callback);
    }

    public void addTopic(Request.AddTopic request, ApiCallback<Response> callback) {
        enqueue(service.addTopic(request), callback);
    }

    public void praiseTopic(Request.TopicId request, ApiCallback<Response> callback) {
        enqueue(service.praiseTopic(request), callback);
    }

    public void deleteTopic(Request.TopicId request, ApiCallback<Response> callback) {
        enqueue(service.deleteTopic(request), callback);
    }

    public void saveComment(Request.SaveComment request, ApiCallback<Response> callback) {
        enqueue(service.saveComment(request), callback);
    }

    public void getReportList(ApiCallback<Response.GetReportList> callback) {
        enqueue(service.getReportList(), callback);
    }

    public void reportComment(Request.ReportComment request, ApiCallback<Response> callback) {
        enqueue(service.reportComment(request), callback);
    }

    public void checkHasNewMessage(String token, ApiCallback<Response.IsMessageHasNew> callback) {
        enqueue(service.hasNewMessage(token), callback);
    }

    public void checkNewMessage(String token, ApiCallback<Response.IsMessageHasNew> callback) {
        // Identical to checkHasNewMessage: same endpoint, same callback.
        checkHasNewMessage(token, callback);
    }

    public void getMessageList(String token, int pageSize, long cursorId, ApiCallback<Response.GetMessageList> callback) {
        enqueue(service.getMessageList(token, pageSize, cursorId), callback);
    }

    private <T extends Response> void enqueue(Call<T> call, final ApiCallback<T> callback) {
        // Runs synchronously on the caller's thread before the request is queued. If enqueue is
        // called off the main thread, onStart is the one callback that does not run on the main
        // thread.
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final retrofit2.Response<T> res) {
                // Posting means the callback runs after the main thread's current work, never
                // inline inside the caller.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        T body = res.body();
                        // Success is decided only by the body's own isSuccessful(). A parsed body
                        // that reports failure goes to onFailed as it is, so the caller sees the
                        // server's error fields.
                        if (body != null && body.isSuccessful()) {
                            callback.onSuccess(body, false);
                        } else if (body != null) {
                            callback.onFailed(body);
                        } else {
                            // Retrofit leaves body() null, for example for a status outside
                            // 200–299, so the failure carries only the status as text. A 502 reply
                            // gives returnErrMsg "502".
                            callback.onFailed(networkError(String.valueOf(res.code())));
                        }
                        // Follows every outcome, so callers can end progress indicators here.
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null exception message becomes the text "null" through String.valueOf
                        // instead of throwing.
                        callback.onFailed(networkError(String.valueOf(t.getMessage())));
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Builds a failure body locally for transport errors and bodiless replies, so onFailed always
     * receives a Response whose returnErrMsg is set.
     */
    private static Response networkError(String message) {
        Response response = new Response();
        response.returnErrCode = "";
        response.returnErrMsg = message;
        return response;
    }
}
