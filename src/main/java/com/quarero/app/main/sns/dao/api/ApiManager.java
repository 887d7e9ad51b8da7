/*
 * Wraps one Retrofit service for the community API behind a lazily created singleton. Each public
 * request method builds a call on CommunityApiService and hands it to execute, which calls onStart
 * at once, enqueues the call, and then reports onSuccess or onFailed followed by onStop. Every
 * request passes through an OkHttp interceptor that sends requests tagged with a url_name header
 * of "user" to another host, keeping their path and query.
 */
package com.quarero.app.main.sns.dao.api;

import android.content.Context;

import com.quarero.app.main.sns.dao.api.bean.AddTopic2;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * One value in seconds, used for the connect, read and write timeouts alike.
     */
    private static final long DEFAULT_TIMEOUT = 60L;

    private static ApiManager instance;

    private CommunityApiService service;

    /**
     * The context argument is not used; the first call creates the instance and later calls do
     * nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ApiManager();
        }
    }

    public static ApiManager getInstance() {
        init(null);
        return instance;
    }

    /**
     * The base URL is read from TimaConfig once, when the singleton is built.
     */
    private ApiManager() {
        OkHttpClient mClient = new OkHttpClient().newBuilder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HostRewriteInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_COMMUNITY)
                .addConverterFactory(GsonConverterFactory.create())
                .client(mClient)
                .build();

        //create service
        service = retrofit.create(CommunityApiService.class);
    }

    /**
     * onStart runs on the calling thread before the call is queued. Retrofit on Android delivers
     * the later callbacks on the main thread by default.
     */
    private <T extends Response> void execute(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // Success needs two checks: a 2xx HTTP status, and the parsed body's own
                // isSuccessful. A 2xx reply whose body reports failure goes to onFailed with the
                // server's body. A non-2xx reply gets a built error instead, for example "HTTP
                // ERROR CODE:500" for status 500.
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (body.isSuccessful()) {
                        callback.onSuccess(body, false);
                    } else {
                        callback.onFailed(body);
                    }
                } else {
                    callback.onFailed(buildErrorResponse("HTTP ERROR CODE:" +
                            response.code()));
                }
                // onStop follows onSuccess or onFailed on this path as well as on the failure path
                // below.
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, timeouts and body conversion errors all land here and share one
                // message; the Throwable itself is not passed on.
                callback.onFailed(buildErrorResponse("HTTP Request error!"));
                callback.onStop();
            }
        });
    }

    /**
     * Builds a plain Response marked unsuccessful, so onFailed receives a Response whose
     * returnErrMsg carries the reason.
     */
    private Response buildErrorResponse(String returnErrMsg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = returnErrMsg;

        return response;
    }

    public void getUserInfoList(Request.GetUserTopicList request, ApiCallback<Response.GetUserInfoList> callback) {
        execute(service.getUserInfoTopics(request.toMap()), callback);
    }

    public void getHotTopics(int pageSize, long categoryId, long cursorId, ApiCallback<Response.Topics> callback) {
        execute(service.getHotTopicList(pageSize, categoryId, cursorId), callback);
    }

    public void getNewTopics(int pageSize, long categeroryId, long cursorId, ApiCallback<Response.Topics> callback) {
        execute(service.getNewTopicList(pageSize, categeroryId, cursorId), callback);
    }

    public void getOfficialTopics(int pageSize, long categeroryId, long cursorId, ApiCallback<Response.Topics> callback) {
        execute(service.getOfficialTopicList(pageSize, categeroryId, cursorId), callback);
    }

    public void getTopicInfo(long topicId, ApiCallback<Response.TopicInfo> callback) {
        execute(service.getTopicInfo(topicId), callback);
    }

    public void uploadToken(String userToken,String specificNameSpace, ApiCallback<Response.UploadToken> callback) {
        execute(service.getUploadToken(userToken,specificNameSpace), callback);
    }

    public void praiseTopic(final Request.TopicId request, ApiCallback<Response> callback) {
        execute(service.praiseTopic(request), callback);
    }

    public void getComments(int pageSize, int curPage, long topicId, ApiCallback<Response.Comments> callback) {
        execute(service.getComments(pageSize, curPage, topicId), callback);
    }

    public void saveComment(Request.SaveComment request, ApiCallback<Response> callback) {
        execute(service.saveComment(request), callback);
    }

    public void deleteTopic(final Request.TopicId request, ApiCallback<Response> callback) {
        execute(service.deleteTopic(request), callback);
    }

    public void addTopic(AddTopic2 topic, ApiCallback<Response> callback) {
        // Unlike the calls that take a token parameter, this one reads the user token from
        // UserManage itself.
        execute(service.addTopic(UserManage.getInstance().getUserToken(), topic), callback);
    }

    public void getMessageList(String userToken, int pageSize, long cursorId, ApiCallback<Response.GetMessageList> callback) {
        execute(service.getMessageList(userToken, pageSize, cursorId), callback);
    }

    public void isMessageHasNew(String userToken, ApiCallback<Response.IsMessageHasNew> callback) {
        execute(service.hasNewMessage(userToken), callback);
    }

    public void getReportList(ApiCallback<Response.GetReportList> callback){
        execute(service.getReportCategoryList(), callback);
    }

    public void reportTopic(Request.ReportComment request, ApiCallback<Response> callback){
        execute(service.reportComment(request), callback);
    }

    public void getAdInformationList(String token,
                                     ApiCallback<Response.GetAdInformationList> callback){
        execute(service.getAdInformationList(token), callback);
    }

    /**
     * isClick picks which mark request is sent to the same endpoint: click(id) when true,
     * display(id) otherwise.
     */
    public void markAdInformationList(boolean isClick,
                                long id,
                                ApiCallback<Response> callback){
        Request.InformationMarkRequest request = isClick
                ? Request.InformationMarkRequest.click(id)
                : Request.InformationMarkRequest.display(id);

        execute(service.markInformation(request), callback);
    }

    /**
     * Reroutes requests by their url_name header. The header is removed before sending, so it
     * never reaches the server.
     */
    private class HostRewriteInterceptor implements Interceptor {
        /**
         * Read once, when ApiManager builds its client and this interceptor with it.
         */
        String mgHost = TimaConfig.hosts().HOST_DOMAIN_MG2;

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            HttpUrl originalUrl = originalRequest.url();
            okhttp3.Request.Builder requestBuilder = originalRequest.newBuilder();

            List<String> urlname = originalRequest
                    .headers("url_name");

            // Requests without the header pass through untouched.
            if (urlname == null || urlname.size() <= 0) {
                return chain.proceed(originalRequest);
            } else {
                requestBuilder.removeHeader("url_name");
                HttpUrl newHttpUrl;

                // Only the first url_name value counts. "user" switches to the host in mgHost; any
                // other value keeps the original URL, so only the header removal changes the
                // request.
                if ("user".equals(urlname.get(0))) {
                    newHttpUrl = HttpUrl.parse(mgHost);
                } else {
                    newHttpUrl = originalUrl;
                }

                //重建新的HttpUrl，修改域名port
                HttpUrl newFullUrl = originalUrl
                        .newBuilder()
                        .scheme(newHttpUrl.scheme())
                        .host(newHttpUrl.host())
                        .port(newHttpUrl.port())
                        .build();
                // Only scheme, host and port come from the chosen URL; the original path, query
                // and remaining headers are kept.
                okhttp3.Request request = requestBuilder.url(newFullUrl).build();
                return chain.proceed(request);
            }
        }
    }
}
