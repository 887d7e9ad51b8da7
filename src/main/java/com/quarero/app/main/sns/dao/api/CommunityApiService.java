/*
 * Declares the community backend's HTTP endpoints as a Retrofit interface. Each method maps to one
 * request and returns a Call, which sends nothing until the caller executes or enqueues it. Bodies
 * come from the Request nested classes, and replies are parsed into Response or its subclasses,
 * whose returnSuccess flag reports the outcome. Topic and message lists page by a long cursorId,
 * while comments page by page number. The user token travels in the query for some calls, in a
 * header for one, and inside the body object for others.
 */
package com.quarero.app.main.sns.dao.api;

import com.quarero.app.main.sns.dao.api.bean.AddTopic2;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CommunityApiService {
    /*****************************************************************************
     * start 个人资料相关接口(mg服务)
     ****************************************************************************/
    //我的发帖列表
    @GET("sc/user/info/topic")
    @Headers("url_name:user")
    Call<Response.GetUserInfoList> getUserInfoTopics(@QueryMap Map<String, String> request);

    /*****************************************************************************
     * end 个人资料相关接口(mg服务)
     ****************************************************************************/



    /*****************************************************************************
     * start 圈子相关接口
     ****************************************************************************/
    //热门帖子列表
    @GET("topicApi/getHotTopicList")
    Call<Response.Topics> getHotTopicList(@Query("pageSize") int pageSize,
                                          @Query("categoryId") long categoryId,
                                          @Query("cursorId") long cursorId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped, unlike the relative paths beside it.
     */
    @GET("/topicApi/official/list")
    Call<Response.Topics> getOfficialTopicList(@Query("pageSize") int pageSize,
                                          @Query("categoryId") long categoryId,
                                          @Query("cursorId") long cursorId);

    //新帖帖子列表
    @GET("topicApi/getNewTopicList")
    Call<Response.Topics> getNewTopicList(@Query("pageSize") int pageSize,
                                          @Query("categoryId") long categoryId,
                                          @Query("cursorId") long cursorId);

    //获得token，为上传图片到七牛准备
    @GET("topicApi/uploadToken")
    Call<Response.UploadToken> getUploadToken(@Query("userToken") String token,
            @Query("nameSpace") String nameSpace);

    //帖子详情
    @GET("topicApi/getTopicInfo")
    Call<Response.TopicInfo> getTopicInfo(@Query("topicId") long topicId);

    //点赞
    @PUT("topicApi/updatePraiseCount")
    Call<Response> praiseTopic(@Body Request.TopicId request);

    //删除帖子
    @PUT("topicApi/deleteTopic")
    Call<Response> deleteTopic(@Body Request.TopicId request);

    //评论列表
    @GET("commentsMgmt/commentsPage")
    Call<Response.Comments> getComments(@Query("pageSize") int pageSize,
                                        @Query("curPage") int curPage,
                                        @Query("topicId") long topicId);

    //提交评论
    @POST("commentsMgmt/saveComment")
    Call<Response> saveComment(@Body Request.SaveComment request);

    //发布帖子
    @POST("topicApi/addTopic")
    Call<Response> addTopic(@Header("userToken") String userToken, @Body AddTopic2 topic);

    /*****************************************************************************
     * end 圈子相关接口
     ****************************************************************************/



    /*****************************************************************************
     * start 消息中心相关接口
     ****************************************************************************/
    //是否有新消息
    @GET("messageCenter/hasNewMessage")
    Call<Response.IsMessageHasNew> hasNewMessage( @Query("userToken") String userToken);
    //消息列表
    @GET("messageCenter/getMessageList")
    Call<Response.GetMessageList> getMessageList(@Query("userToken") String token,
                                                 @Query("pageSize") int pageSize,
                                                 @Query("cursorId") long cursorId);

    /*****************************************************************************
     * end 消息中心相关接口
     ****************************************************************************/

    //Report Request
    @GET("commentsMgmt/getReportCategoryList")
    Call<Response.GetReportList> getReportCategoryList();

    //提交举报
    @POST("commentsMgmt/reportTopicOrComment")
    Call<Response> reportComment(@Body Request.ReportComment request);

    //获取广告列表
    @GET("carNet/sc/mg/information/list")
    @Headers("url_name:user")
    Call<Response.GetAdInformationList> getAdInformationList(@Query("token") String token);

    //提交广告状态
    @POST("carNet/sc/mg/information/mark")
    @Headers("url_name:user")
    Call<Response> markInformation(@Body Request.InformationMarkRequest request);
}
