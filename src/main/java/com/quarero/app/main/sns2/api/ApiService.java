/*
 * Declares the social feature's HTTP endpoints as a Retrofit interface whose implementation
 * Retrofit generates at runtime; ApiManagerMG creates it against the MG host and calls six of its
 * methods. Most methods send the user token in a userToken header. topicCategory and
 * enterpriseWechat send no token, and the ad list passes its token as a query. Lists page in two
 * ways: some take a page number in current, others a cursor, each with a size. Every method
 * returns an unstarted Call that the caller must enqueue or execute.
 */
package com.quarero.app.main.sns2.api;

import com.quarero.app.main.sns2.request.BrowseRecordRequest;
import com.quarero.app.main.sns2.request.CollectRequest;
import com.quarero.app.main.sns2.request.FollowUserRequest;
import com.quarero.app.main.sns2.request.ForumDeleteRequest;
import com.quarero.app.main.sns2.request.InformationMarkRequest;
import com.quarero.app.main.sns2.request.PublishCommentRequest;
import com.quarero.app.main.sns2.request.PvRequest;
import com.quarero.app.main.sns2.request.ReportRequest;
import com.quarero.app.main.sns2.request.ShareRequest;
import com.quarero.app.main.sns2.request.TopicAgreeRequest;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.request.UnInterestRequest;
import com.quarero.app.main.sns2.request.UpdateUserInfoRequest;
import com.quarero.app.main.sns2.response.CommentsListResponse;
import com.quarero.app.main.sns2.response.EnterpriseWechattResponse;
import com.quarero.app.main.sns2.response.FollowCountResponse;
import com.quarero.app.main.sns2.response.FollowedUserListResponse;
import com.quarero.app.main.sns2.response.Forum0ListResponse;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.GetAdInformationListResponse;
import com.quarero.app.main.sns2.response.ManInfoResponse;
import com.quarero.app.main.sns2.response.MineInfoResponse;
import com.quarero.app.main.sns2.response.RecommendGoodsResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.ShopOrdersResponse;
import com.quarero.app.main.sns2.response.TopicCategoryResponse;
import com.quarero.app.main.sns2.response.TopicDetailResponse;
import com.quarero.app.main.sns2.response.TopicListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A path that begins with a slash resolves from the host root. With a base of host/api/, for
 * example, /topicForum/list becomes host/topicForum/list, while carNet/sc/mg/information/list
 * becomes host/api/carNet/sc/mg/information/list. A null String query value such as category or
 * tempUserNo is left out of the URL, while primitive parameters are always sent, booleans as true
 * or false.
 */
public interface ApiService {




    /**
     * Adds a fixed url_name: user header to this request only. The device token travels in the
     * token query, as in ?token=abc, not in a userToken header.
     */
    @Headers({"url_name:user"})
    @GET("carNet/sc/mg/information/list")
    Call<GetAdInformationListResponse> getAdInformationList(@Query("token") String token);

    /**
     * Carries the same fixed header and no token; the Gson converter serializes the
     * InformationMarkRequest to JSON as the whole POST body.
     */
    @Headers({"url_name:user"})
    @POST("carNet/sc/mg/information/mark")
    Call<Response> markAdInformationList(@Body InformationMarkRequest request);

    /**
     * 我的模块
     */
    @GET("/sc/user/info/details/own")
    Call<MineInfoResponse> mineInfo(@Header("userToken") String token);

    /**
     * 我的信息
     */
    @GET("/sc/user/info/data/details")
    Call<ManInfoResponse> myInfo(@Header("userToken") String token);

    /**
     * 他人信息
     */
    @GET("/sc/user/info/data/details")
    Call<ManInfoResponse> otherManInfo(@Header("userToken") String token, @Query("targetUserId") long targetUserId);

    /**
     * 更新用户信息
     */
    @POST("/sc/user/info/data/update")
    Call<Response> updateUserInfo(@Header("userToken") String token, @Body UpdateUserInfoRequest request);

    /**
     * 话题标签分类
     */
    @GET("/topicForum/category")
    Call<TopicCategoryResponse> topicCategory();

    /**
     * 话题模块 话题列表
     *
     * @param category 标签
     * @param current  页码
     * @param size     每页大小
     */
    @GET("/topicForum/list")
    Call<TopicListResponse> topicList(@Header("userToken") String token, @Query("category") String category, @Query("current") int current, @Query("size") int size);

    /**
     * 我的跟随话题列表
     */
    @GET("/topicForum/follow/list")
    Call<TopicListResponse> myTopicList(@Header("userToken") String token, @Query("abbreviate") boolean isNeedUserAll);

    /**
     * Overload on the same path as the method above that also sends userId and paging. Query
     * parameters follow parameter order, so (t, 42, true, 1, 20) requests
     * /topicForum/follow/list?userId=42&abbreviate=true&current=1&size=20 with t in the userToken
     * header.
     */
    @GET("/topicForum/follow/list")
    Call<TopicListResponse> myTopicList(@Header("userToken") String token, @Query("userId") long userId, @Query("abbreviate") boolean isNeedUserAll, @Query("current") int current, @Query("size") int size);


    /**
     * 话题模块 话题详情
     *
     * @param topicNo 话题唯一码
     */
    @GET("/topicForum/details")
    Call<TopicDetailResponse> topicDetails(@Header("userToken") String token, @Query("topicForumNo") String topicNo);


    /**
     * 话题模块 推荐话题列表
     */
    @GET("/topicForum/recommend")
    Call<TopicListResponse> recommendTopics(@Header("userToken") String token);

    /**
     * 话题模块 话题标签列表
     */
    @GET("/topicForum/label")
    Call<TopicListResponse> topicLableList(@Header("userToken") String token, @Query("cursor") int cursor, @Query("size") int size);


    /**
     * 话题模块 话题跟随
     */
    @POST("/topicForum/follow")
    Call<Response> topicFollow(@Header("userToken") String token, @Body TopicFollowRequest request);

    /**
     * 话题模块 话题跟随查询
     */
    @GET("/topicForum/follow/check")
    Call<TopicListResponse> topicFollowCheck(@Header("userToken") String token);

    /**
     * 话题文字论坛-首页最新
     */
    @GET("/topic/list/new")
    Call<Forum0ListResponse> forumListNew(@Header("userToken") String token, @Query("tempUserNo") String userNo, @Query("topicForumNo") String topicForumNo, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 话题文字论坛-最新（关注）
     */
    @GET("/topic/list/follow/new")
    Call<Forum0ListResponse> forumListFollowNew(@Header("userToken") String token, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 话题文字论坛-最新(关注)-有无新动态
     */
    @GET("/topic/list/follow/count")
    Call<FollowCountResponse> forumListFollowCount(@Header("userToken") String token);


    /**
     * 话题推荐
     */
    @GET("/topic/list/recommend")
    Call<Forum0ListResponse> forumListRecommend(@Header("userToken") String token, @Query("topicForumNo") String topicForumNo, @Query("current") long current, @Query("size") int size);

    /**
     * 话题推送动态列表
     */
    @GET("/topic/details/push")
    Call<Forum0ListResponse> forumListPush(@Header("userToken") String token, @Query("id") long id, @Query("size") int size);

    /**
     * 话题作品详情
     */
    @GET("/topic/details")
    Call<Forum1DataBean> forumDetails(@Header("userToken") String token, @Query("id") long id);

    /**
     * 跟随作者
     */
    @POST("/user/topic/author/follow")
    Call<Response> followUser(@Header("userToken") String token, @Body FollowUserRequest body);

    /**
     * 我的文字帖子
     */
    @GET("/user/topic/opus/own")
    Call<Forum0ListResponse> myForums(@Header("userToken") String token, @Query("targetUserId") long id, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 我的偏好文字帖子
     */
    @GET("/user/topic/preference/own")
    Call<Forum0ListResponse> mySelectedForums(@Header("userToken") String token, @Query("targetUserId") long id, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 我的收藏文字帖子
     */
    @GET("/user/topic/opus/collection")
    Call<Forum0ListResponse> myCollected(@Header("userToken") String token, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 我跟随的用户 列表
     */
    @GET("/user/topic/author/list")
    Call<FollowedUserListResponse> myFollowedUserList(@Header("userToken") String token, @Query("current") int current, @Query("size") int size);

    /**
     * 删除资源
     */
    @POST("/user/topic/opus/delete")
    Call<Response> delete(@Header("userToken") String token, @Body ForumDeleteRequest body);

    /**
     * 记录作品浏览
     */
    @POST("/user/topic/visit/total")
    Call<Response> pv(@Header("userToken") String token, @Body PvRequest body);

    /**
     * 点赞
     */
    @POST("/user/operation/agree")
    Call<Response> agree(@Header("userToken") String token, @Body TopicAgreeRequest body);

    /**
     * 收藏
     */
    @POST("/user/operation/collection")
    Call<Response> collection(@Header("userToken") String token, @Body CollectRequest body);

    /**
     * 不感兴趣
     */
    @POST("/user/operation/uninterested")
    Call<Response> unInterested(@Header("userToken") String token, @Body UnInterestRequest body);

    /**
     * 举报
     */
    @POST("/user/operation/report")
    Call<Response> report(@Header("userToken") String token, @Body ReportRequest body);

    /**
     * 推荐商品
     */
    @GET("/topic/goods/recommend")
    Call<RecommendGoodsResponse> recommendGoods(@Header("userToken") String token, @Query("current") int current, @Query("size") int size);

    /**
     * 商品订单
     */
    @GET("/topic/goods/order")
    Call<ShopOrdersResponse> shopOrders(@Header("userToken") String token, @Query("current") int current, @Query("size") int size);


    /**
     * 标记分享
     */
    @POST("/user/operation/share")
    Call<Response> share(@Header("userToken") String token, @Body ShareRequest body);

    /**
     * 标记浏览
     */
    @POST("/user/operation/browseRecord")
    Call<Response> browseRecord(@Header("userToken") String token, @Body BrowseRecordRequest body);

    /**
     * 评论列表
     */
    @GET("/operation/getTopComment")
    Call<CommentsListResponse> getTopicComment(@Header("userToken") String token, @Query("topicId") long topicId, @Query("cursor") long cursor, @Query("size") int size);

    /**
     * 发表评论
     */
    @POST("/operation/publishComment")
    Call<Forum2CommentBean> publishComment(@Header("userToken") String token, @Body PublishCommentRequest body);

    /**
     * 获取企业微信列表
     */
    @GET("/user/topic/enterpriseWechat/list")
    Call<EnterpriseWechattResponse> enterpriseWechat();

}
