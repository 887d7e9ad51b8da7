/*
 * Wraps a Retrofit service for the community backend. Each public method builds a call, usually
 * with the current user token as its first argument, and hands it to enqueue, which turns
 * Retrofit's callbacks into the ApiCallback sequence of onStart, then onSuccess or onFailed, then
 * onStop. init must run before getInstance, which returns null until then. Cursor-based lists use
 * a fixed page size of 20. pv records in shared preferences which ids were already reported for
 * each category and operation, so each id is sent once flagged as a first visit and afterwards
 * flagged as a repeat.
 */
package com.quarero.app.main.sns2.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.request.BrowseRecordRequest;
import com.quarero.app.main.sns2.request.CollectRequest;
import com.quarero.app.main.sns2.request.FollowUserRequest;
import com.quarero.app.main.sns2.request.ForumDeleteRequest;
import com.quarero.app.main.sns2.request.PublishCommentRequest;
import com.quarero.app.main.sns2.request.PvRequest;
import com.quarero.app.main.sns2.request.ReportRequest;
import com.quarero.app.main.sns2.request.ShareRequest;
import com.quarero.app.main.sns2.request.TopicAgreeRequest;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.request.UnInterestRequest;
import com.quarero.app.main.sns2.response.CommentsListResponse;
import com.quarero.app.main.sns2.response.EnterpriseWechattResponse;
import com.quarero.app.main.sns2.response.FollowCountResponse;
import com.quarero.app.main.sns2.response.FollowedUserListResponse;
import com.quarero.app.main.sns2.response.Forum0ListResponse;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.RecommendGoodsResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.ShopOrdersResponse;
import com.quarero.app.main.sns2.response.TopicCategoryResponse;
import com.quarero.app.main.sns2.response.TopicDetailResponse;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Applied to connect, read and write alike, so any step slower than 15 seconds fails and ends
     * in onFailed.
     */
    private final static   int     TIMEOUT_SECONDS = 15;
    private                ApiService   apiService;
    private static         ApiManager   instance;
    private final          String       TAG = ApiManager.class.getSimpleName();

    /**
     * Only the first call creates the instance; later calls leave it as it is.
     */
    public static void init(Context appCxt) {
        if (instance == null) {
            instance = new ApiManager();
        }
    }

    private ApiManager() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        // At level NONE the interceptor logs nothing, so HttpLogger receives no messages unless
        // this level is raised.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient();
        OkHttpClient httpClient = client.newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(interceptor).build();

        // The base URL is read once here, so a host change after init does not reach this client.
        String baseUrl = TimaConfig.hosts().HOST_COMMUNITY;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Returns null until init has run, so every caller depends on init having run first.
     */
    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Read on every request, so a change of signed-in user takes effect with the next call.
     */
    private String currentUserToken() {
        return UserManage.getInstance().getUserToken();
    }

    public void forumListNew(String topicForumNo, long cursor, final ApiCallback<Forum0ListResponse> cb) {
        // The only list call here that also sends the device IMEI along with the token.
        String imei = TimaUtils.getTimaIMEI(ContextForever.get());
        // The page size is fixed at 20, so callers move through pages only by changing the cursor.
        Call<Forum0ListResponse> call = apiService.forumListNew(currentUserToken(), imei, topicForumNo, cursor, 20);
        enqueue(call, cb);
    }

    public void forumListFollowNew(long cursor, final ApiCallback<Forum0ListResponse> cb) {
        Call<Forum0ListResponse> call = apiService.forumListFollowNew(currentUserToken(), cursor, 20);
        enqueue(call, cb);
    }


    public void forumListRecommend(long cursor, String topicForumNo, final ApiCallback<Forum0ListResponse> cb) {
        Call<Forum0ListResponse> call = apiService.forumListRecommend(currentUserToken(), topicForumNo, cursor, 20);
        enqueue(call, cb);
    }

    public void forumListFollowCount(final ApiCallback<FollowCountResponse> cb) {
        Call<FollowCountResponse> call = apiService.forumListFollowCount(currentUserToken());
        enqueue(call, cb);
    }

    public void forumListPush(long id, final ApiCallback<Forum0ListResponse> cb) {
        // Asks for 100 entries per request instead of the usual 20.
        Call<Forum0ListResponse> call = apiService.forumListPush(currentUserToken(), id, 100);
        enqueue(call, cb);
    }

    public void getTopicComment(long topicId, long cursor, final ApiCallback<CommentsListResponse> cb){
        Call<CommentsListResponse> call = apiService.getTopicComment(currentUserToken(), topicId, cursor, 20);
        enqueue(call, cb);
    }

    //发布评论
    public void publishComment(PublishCommentRequest request, ApiCallback<Forum2CommentBean>callback) {
        // The response type is the comment bean itself, which must extend Response to pass through
        // enqueue.
        enqueue(apiService.publishComment(currentUserToken(), request), callback);
    }

    public void topicDetails(String topicId, final ApiCallback<TopicDetailResponse> cb) {
        Call<TopicDetailResponse> call = apiService.topicDetails(currentUserToken(), topicId);
        enqueue(call, cb);
    }

    //设置浏览记录
    public void browseRecord(BrowseRecordRequest request, final ApiCallback<Response> cb) {
        Call<Response> call = apiService.browseRecord(currentUserToken(), request);
        enqueue(call, cb);
    }

    //我收藏的帖子
    public void myCollectedForums(long cursor, final ApiCallback<Forum0ListResponse> cb) {
        Call<Forum0ListResponse> call = apiService.myCollected(currentUserToken(), cursor, 20);
        enqueue(call, cb);
    }

    /**
     * Splits fid into ids not yet recorded for this category and operation, which are sent with
     * the first-visit flag true, and ids already recorded, which are sent with it false, then
     * stores the enlarged id list.
     */
    public void pv(String userToken, int category, int[] fid, int operaCategory, ApiCallback<Response> cb) {
        SPUtils instance = SPUtils.getInstance("uvStatus");
        String keySp;
        if (operaCategory == 0) {
            // The key is the category followed by 0 for operation 0 and by 1 for any other value,
            // e.g. category 7 with operation 2 uses the key "71".
            keySp = category + "0";
        } else {
            keySp = category + "1";
        }
        //eg: {category1}1
        String valueSpStr = instance.getString(keySp);

        //写回sp的id
        JSONArray jsonArrAll;
        try {
            // Parsed twice from the same text: this copy gets new ids appended and is written
            // back, while the copy below stays as the record of earlier ids to compare against.
            jsonArrAll = new JSONArray(valueSpStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Stored text that fails to parse counts as no stored ids.
            jsonArrAll = new JSONArray();
        }

        //之前sp中存储的id
        JSONArray valueSpJsonArr;
        try {
            valueSpJsonArr = new JSONArray(valueSpStr);
        } catch (JSONException e) {
            e.printStackTrace();
            valueSpJsonArr = new JSONArray();
        }
        List<Integer> trueFidList = new ArrayList();
        List<Integer> falseFidList = new ArrayList();
        try {
            int spLength = valueSpJsonArr.length();
            //sp中已存储的id
            if (spLength == 0) {
                //sp中无数据
                for (int tempFid : fid) {
                    // With nothing stored, every id counts as new; duplicates in fid are not
                    // merged, so {4, 4} sends 4 twice and stores it twice.
                    trueFidList.add(tempFid);
                    jsonArrAll.put(tempFid);
                }
            } else {
                //sp中有部分已存储的id
                //上报
                for (int tempFid : fid) {
                    // An id goes to the repeat list on its first match and counts as new only when
                    // the loop reaches the last stored id without a match. E.g. stored [3, 5] with
                    // fid {5, 7}: 5 matches at i = 1 and 7 reaches i = 1 unmatched, so one request
                    // carries 7 as a first visit, another carries 5, and [3, 5, 7] is stored.
                    for (int i = 0; i < spLength; i++) {
                        int spId = valueSpJsonArr.getInt(i);
                        if (tempFid == spId) {
                            falseFidList.add(tempFid);
                            break;
                        }
                        if (i == spLength - 1) {
                            trueFidList.add(tempFid);
                            jsonArrAll.put(tempFid);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A stored entry that is not an int ends the scan here; the finally block still writes
            // back whatever ids were appended so far.
            e.printStackTrace();
        } finally {
            //sp写入新数据
            instance.put(keySp, jsonArrAll.toString());
        }

        // Up to two requests go out, first visits and then repeats, both with the same cb, so its
        // onStart and onStop can each run twice for one pv call.
        if (trueFidList.size() > 0) {
            LogUtils.d(TAG, "PV/UV:" + "\ncategory(广告类型)=" + category + "\nfid(广告数量)=" + trueFidList.size() + "\noperaCategory(上报类型)=" + operaCategory + "\nuvStatus(是否首次)=true");
            int pvNumSize = trueFidList.size();
            int[] trueTempFid = new int[pvNumSize];
            for (int i = 0; i < pvNumSize; i++) {
                trueTempFid[i] = trueFidList.get(i);
            }
            //上报首次访问uv
            PvRequest request = new PvRequest(category, trueTempFid, operaCategory, true);
            postPv(userToken, request, cb);
        }

        if (falseFidList.size() > 0) {
            LogUtils.d(TAG, "PV/UV:" + "\ncategory(广告类型)=" + category + "\nfid(广告数量)=" + falseFidList.size() + "\noperaCategory(上报类型)=" + operaCategory + "\nuvStatus(是否首次)=false");
            int pvNumSize = falseFidList.size();
            int[] falseTempFid = new int[pvNumSize];
            for (int i = 0; i < pvNumSize; i++) {
                falseTempFid[i] = falseFidList.get(i);
            }
            //上报pv
            PvRequest request = new PvRequest(category, falseTempFid, operaCategory, false);
            postPv(userToken, request, cb);
        }
    }

    /**
     * Sends the token passed to pv rather than the current user's token.
     */
    private void postPv(String userToken, PvRequest request, ApiCallback<Response> cb) {
        Call<Response> call = apiService.pv(userToken, request);
        enqueue(call, cb);
    }

    public void forumDetails(long id, final ApiCallback<Forum1DataBean> cb) {
        // Like publishComment, the result type here is a bean that extends Response, so the parsed
        // body goes straight to onSuccess.
        Call<Forum1DataBean> call = apiService.forumDetails(currentUserToken(), id);
        enqueue(call, cb);
    }

    public void followUser(long userId, boolean action, final ApiCallback<Response> cb) {
        FollowUserRequest request = new FollowUserRequest(userId, action);
        Call<Response> call = apiService.followUser(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void delete(long forumNo, final ApiCallback<Response> cb) {
        ForumDeleteRequest request = new ForumDeleteRequest(forumNo);
        Call<Response> call = apiService.delete(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void collect(long id, boolean operaCategory, final ApiCallback<Response> cb) {
        CollectRequest request = new CollectRequest(id, operaCategory);
        Call<Response> call = apiService.collection(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void agree(long id, boolean operaCategory, final ApiCallback<Response> cb) {
        TopicAgreeRequest request = new TopicAgreeRequest(id, operaCategory);
        Call<Response> call = apiService.agree(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void report(ReportRequest request, final ApiCallback<Response> cb) {
        Call<Response> call = apiService.report(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void topicLableList(int currentPage, int pageSize, final ApiCallback<TopicListResponse> cb){
        Call<TopicListResponse> call = apiService.topicLableList(currentUserToken(), currentPage, pageSize);
        enqueue(call, cb);
    }

    public void recommendGoods(int currentPage, int pageSize, final ApiCallback<RecommendGoodsResponse> cb) {
        Call<RecommendGoodsResponse> call = apiService.recommendGoods(currentUserToken(), currentPage, pageSize);
        enqueue(call, cb);
    }

    public void topicList(String tagNo, int currentPage, int pageSize, final ApiCallback<TopicListResponse> cb) {
        Call<TopicListResponse> call = apiService.topicList(currentUserToken(), tagNo, currentPage, pageSize);
        enqueue(call, cb);
    }

    public void topicCategory(final ApiCallback<TopicCategoryResponse> cb) {
        // Sent without a user token, as is enterpriseWechat.
        Call<TopicCategoryResponse> call = apiService.topicCategory();
        enqueue(call, cb);
    }

    public void unInterested(long forumNo, final ApiCallback<Response> cb) {
        UnInterestRequest request = new UnInterestRequest(forumNo);
        Call<Response> call = apiService.unInterested(currentUserToken(), request);
        enqueue(call, cb);
    }

    public void recommendTopics(final ApiCallback<TopicListResponse> cb) {
        Call<TopicListResponse> call = apiService.recommendTopics(currentUserToken());
        enqueue(call, cb);
    }

    public void mySelectedForums(long targetUserId, long cursor, ApiCallback<Forum0ListResponse> callback){
        enqueue(apiService.mySelectedForums(currentUserToken(), targetUserId, cursor, 20), callback);
    }

    public void myForums(long targetUserId, long cursor, ApiCallback<Forum0ListResponse> callback){
        enqueue(apiService.myForums(currentUserToken(), targetUserId, cursor, 20), callback);
    }

    public void myFollowedUserList(int currentPage, int pageSize, ApiCallback<FollowedUserListResponse> callback) {
        enqueue(apiService.myFollowedUserList(currentUserToken(), currentPage, pageSize), callback);
    }

    public void enterpriseWechat(ApiCallback<EnterpriseWechattResponse> callback) {
        enqueue(apiService.enterpriseWechat(), callback);
    }

    public void topicFollow(TopicFollowRequest request, ApiCallback<Response> callback) {
        enqueue(apiService.topicFollow(currentUserToken(), request), callback);
    }

    public void topicFollowCheck(ApiCallback<TopicListResponse> callback) {
        enqueue(apiService.topicFollowCheck(currentUserToken()), callback);
    }

    public void myTopicList(ApiCallback<TopicListResponse> callback) {
        // Defaults to the signed-in user's first page of up to 100 topics.
        myTopicList(UserManage.getInstance().getUserId(), 1, 100, callback);
    }

    public void myTopicList(long userId, int currentPage, int pageSize, ApiCallback<TopicListResponse> callback) {
        enqueue(apiService.myTopicList(currentUserToken(), userId, false, currentPage, pageSize) , callback);
    }



    public void share( long forumNo, final ApiCallback<Response> cb) {
        ShareRequest req = new ShareRequest(forumNo);
        Call<Response> call = apiService.share(currentUserToken(), req);
        enqueue(call, cb);
    }

    public void shopOrders(int currentPage, int pageSize, final ApiCallback<ShopOrdersResponse> cb) {
        Call<ShopOrdersResponse> call = apiService.shopOrders(currentUserToken(), currentPage, pageSize);
        enqueue(call, cb);
    }



    private <T extends Response> void enqueue(Call<T> call, final ApiCallback<T> callback) {
        // Runs on the calling thread before the request is queued; the remaining callbacks arrive
        // later through Retrofit, which on Android delivers them on the main thread.
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and exceptions end here with a generic message; the Throwable
                // itself is not passed on.
                callback.onFailed(newErrorResponse("HTTP Request error!"));
                callback.onStop();
            }

            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                Response rs = null;
                // Three failure paths: an HTTP error status, a 2xx reply with no body, and a
                // parsed body whose own success flag is false; only the last hands the server's
                // own response to onFailed.
                if (response.isSuccessful()) {
                    rs = response.body();
                    if (rs != null) {
                        if (rs.isSuccessful()) {
                            callback.onSuccess((T)rs);
                        } else {
                            callback.onFailed((T)rs);
                        }
                    } else {
                        callback.onFailed(newErrorResponse("HTTP RESPONSE ERROR, CODE:"+response.code()));
                    }
                } else {
                    callback.onFailed(newErrorResponse("HTTP ERROR CODE:" + response.code()));
                }
                // Runs after success and failure alike, so onStop always follows whichever of
                // onSuccess or onFailed ran.
                callback.onStop();
            }
        });
    }

    /**
     * Reads assets/mockdata/<fileName>.json into one string, joining lines without separators; if
     * the file cannot be opened or read, whatever was read before the error is returned, which may
     * be nothing.
     */
    public static String mockDataString(String fileName) {
        StringBuilder b = new StringBuilder();
        try {
            AssetManager assetManager = ContextForever.get().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("mockdata/" + fileName + ".json")));
            String line;
            while ((line = bf.readLine()) != null) {
                b.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b.toString();
    }

    /**
     * Builds a local failure with only the success flag and the message set; the error code keeps
     * its default value.
     */
    private Response newErrorResponse(String errMsg) {
        Response rs = new Response();
        rs.returnSuccess = false;
        rs.returnErrMsg = errMsg;
        return rs;
    }

    /**
     * Sends the interceptor's output to the debug log under the tag HttpLogInfo.
     */
    public class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtils.d("HttpLogInfo", message);
        }
    }

}
