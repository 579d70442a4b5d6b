/*
 * Declares the post, comment, like, report and message-list HTTP calls as a Retrofit interface,
 * and each method returns an RxJava Observable that carries the decoded response. Retrofit builds
 * each request from the annotations. Each @Path value replaces the braces with the same name in
 * the relative URL, matched by name and not by argument position. Each @Query becomes a query
 * pair. Several methods default userId to the id held by UserCache, which is read again on every
 * call that omits it, so those requests need a cached user entry first.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.ExperienceType
import com.zalrevo.userend.main.data.LifeShareTheme
import com.zalrevo.userend.main.data.LikeResultData
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.request.PostReportRequestBody
import com.zalrevo.userend.main.data.request.PostRequestBody
import com.zalrevo.userend.main.data.request.ReplayRequestBody
import com.zalrevo.userend.main.data.result.MineReplayPostResult
import com.zalrevo.userend.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paged lists send pageSize 10 unless the caller passes another value, and a null query argument
 * is left out of the URL. For example, getPostList(postType = 2, expTypeId = null, themeId = 5,
 * sort = null, searchContent = null, pageNo = 1) requests
 * order/post/list/2?themeId=5&pageNo=1&pageSize=10. When a defaulted userId comes before a
 * required argument, as in deletePost, the later argument must be named for the default to apply,
 * as in deletePost(postId = 9). savePost has no default, so the caller must pass the user id.
 */
interface PostService {

    //我的帖子列表
    @GET("order/post/list/user/{userId}")
    fun getMinePostList(
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId,
            @Query("searchContent") searchContent: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<Post>>
    
    //ExperienceList
    @GET("order/experience/type/list")
    fun getExperienceType(): Observable<List<ExperienceType>>

    //LifeShareTheme
    @GET("order/life-share/theme/list")
    fun getLifeShareTheme(): Observable<List<LifeShareTheme>>

    //postList
    @GET("order/post/list/{postType}")
    fun getPostList(
            @Path("postType") postType: Int,
            @Query("expTypeId") expTypeId: Int?,
            @Query("themeId") themeId: Int?,
            @Query("sort") sort: Int?,
            @Query("searchContent") searchContent: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<Post>>

    //查看帖子详情
    @GET("order/post/detail/{postId}")
    fun getPostInfo(
            @Path("postId") postId: Int
    ): Observable<Post>

    //帖子点赞
    @PUT("order/post/{userId}/{postId}/post")
    fun likePost(
            @Path("postId") postId: Int,
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId
    ): Observable<LikeResultData>

    //帖子回答列表
    @GET("order/post/answer/{postId}")
    fun getAnswerList(
            @Path("postId") postId: Int,
            @Query("type") type: Int,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<Post>>

    //评论点赞
    @PUT("order/post-comment/{userId}/{commentId}/post")
    fun likeReplay(
            @Path("commentId") commentId: Int,
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId
    ): Observable<LikeResultData>

    //删除帖子
    @DELETE("order/post/{userId}/{postId}")
    fun deletePost(
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId,
            @Path("postId") postId: Int
    ): Observable<Result>

    //帖子首评论
    @GET("order/post-comment/first/list")
    fun getFirstReplayList(
            @Query("postId") postId: Int,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<Comment>>

    //评论子评论
    @GET("order/post-comment/second/list")
    fun getSecondReplayList(
            @Query("commentId") commentId: Int,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<Comment>>

    //获取回复帖子列表
    @GET("order/post-comment/reply-post/list")
    fun getReplyPostList(
            @Query("pageId") pageId: Int?,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<MineReplayPostResult>>

    //获取喜欢我的帖子列表
    @GET("order/post-like/whoLikeMe")
    fun getLikeMeList(
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<MineReplayPostResult>>

    //重置消息及未读消息数
    @PUT("order/comment-like-count/reset/{userId}")
    fun resetReplayAndLikeCount(
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId
    ): Observable<Result>

    //保存帖子
    @POST("order/post/{userId}/{postType}")
    fun savePost(
            @Path("userId") userId: Int,
            @Path("postType") postType: Int,
            @Body body: PostRequestBody
    ): Observable<Result>

    //评论/回复帖子
    @POST("order/post-comment/{userId}")
    fun saveReplay(
            @Body body: ReplayRequestBody,
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId
    ): Observable<Comment>

    /**
     * Sends the PostReportRequestBody through the configured converter as the whole request body,
     * and the reporting user's id fills the path. With cached user 42 the request is POST
     * order/post/42/report.
     */
    @POST("order/post/{userId}/report")
    fun reportPost(
            @Body body: PostReportRequestBody,
            @Path("userId") userId: Int = UserCache.getInstance().entry.userId
    ): Observable<Result>



}
