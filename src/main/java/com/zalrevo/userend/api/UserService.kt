/*
 * Declares the user-side HTTP calls as a Retrofit interface whose methods return RxJava
 * Observables of the decoded body. Unlike the post calls, no parameter here has a default, so the
 * caller supplies every userId. Some calls share one URL and differ only by HTTP method. On
 * user/collect/{userId}/{collectId}/{collectType}, POST adds the item and DELETE removes it. On
 * user/follow/{userId}/{followUserId}, POST follows, DELETE cancels and PUT edits the followed
 * contact's details.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.ChatUser
import com.zalrevo.userend.main.data.LinkMan
import com.zalrevo.userend.main.data.MaterialCompany
import com.zalrevo.userend.main.data.MineInfoResult
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.RenovateCompany
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.data.User
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.main.data.request.ProveRequestBody
import com.zalrevo.userend.main.data.request.RegisterRequestBody
import com.zalrevo.userend.request.Result
import com.zalrevo.userend.request.user.LoginParameter

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * With Retrofit's RxJava adapter, each Observable sends its request only when subscribed, and
 * sends it again for every new subscriber. The four collection lists fix the last path segment at
 * 1, 2, 3 or 4 and each decodes its own element type, while collect and cancelCollect take that
 * segment as an argument. A null pageId, chatUserId or chatAccount is dropped from the query, so
 * chatUser(7, null, "abc") requests user/chat/7?chatAccount=abc. feedBack and resetChatUser send a
 * plain map as the whole body.
 */
interface UserService {

    /**
     * 用户登录
     * user/user/login
     */
    @POST("user/user/login")
    fun login(
            @Body parameter: LoginParameter
    ): Observable<UserInfo>

    /**
     * 免费注册
     * user/user/register
     */
    @POST("user/user/register")
    fun register(
            @Body info: RegisterRequestBody
    ): Observable<User>


    /**
     * 校验验证码
     * user/user/checkAuthCode
     */
    @GET("user/user/checkAuthCode")
    fun checkCode(
            @Query("phone") phone: String,
            @Query("authCode") authCode: String
    ): Observable<Result>

    /**
     * 修改密码
     * PUT user/user/password
     */
    @PUT("user/user/password")
    fun changePassword(
            @Body parameter: LoginParameter
    ): Observable<Result>


    /**
     * 获取用户信息
     * user/user/{userId}/mine
     */
    @GET("user/user/{userId}/mine")
    fun getMineUserInfo(
            @Path("userId") userId: Int
    ): Observable<MineInfoResult>

    /**
     * 用户收藏
     * post user/collect/{userId}/{collectId}/{collectType}
     */
    @POST("user/collect/{userId}/{collectId}/{collectType}")
    fun collect(
            @Path("userId") userId: Int,
            @Path("collectId") collectId: Int,
            @Path("collectType") collectType: Int
    ): Observable<Result>

    /**
     * 取消收藏
     * DELETE user/collect/{userId}/{collectId}/{collectType}
     */
    @DELETE("user/collect/{userId}/{collectId}/{collectType}")
    fun cancelCollect(
            @Path("userId") userId: Int,
            @Path("collectId") collectId: Int,
            @Path("collectType") collectType: Int
    ): Observable<Result>

    /**
     * 获取用户信息
     * GET user/user/phone/{phone}
     */
    @GET("user/user/phone/{phone}")
    fun getUserInfoByPhone(
            @Path("phone") phone: String
    ): Observable<User>

    /**
     * 获取用户信息
     * GET user/user/userId/{userId}
     */
    @GET("user/user/userId/{userId}")
    fun getUserInfoById(
            @Path("userId") userId: Int
    ): Observable<UserInfo>


    /**
     * 获取用户收藏施工公司信息
     * user/collect/{userId}/1
     */
    @GET("user/collect/{userId}/1")
    fun collectionRenovateCompany(
            @Path("userId") userId: Int,
            @Query("pageNo") pageNo: Int
    ): Observable<List<RenovateCompany>>

    /**
     * 获取用户收藏材料公司信息
     * user/collect/{userId}/2
     */
    @GET("user/collect/{userId}/2")
    fun collectionMaterialCompany(
            @Path("userId") userId: Int,
            @Query("pageNo") pageNo: Int
    ): Observable<List<MaterialCompany>>

    /**
     * 获取用户收藏装修案例信息
     * user/collect/{userId}/3
     */
    @GET("user/collect/{userId}/3")
    fun collectionRenovateCase(
            @Path("userId") userId: Int,
            @Query("pageNo") pageNo: Int
    ): Observable<List<RenovateDemo>>

    /**
     * 获取用户收藏帖子信息
     * user/collect/{userId}/4
     */
    @GET("user/collect/{userId}/4")
    fun collectionPost(
            @Path("userId") userId: Int,
            @Query("pageNo") pageNo: Int
    ): Observable<List<Post>>

    /**
     * 用户实名认证
     * POST   user/user/{userId}/approve
     */
    @POST("user/user/{userId}/approve")
    fun proveUser(
            @Path("userId") userId: Int,
            @Body body: ProveRequestBody
    ): Observable<Result>

    /**
     * 用户反馈
     * "feedback": "string"
     * POST   user/feedback/{userId}
     */
    @POST("user/feedback/{userId}")
    fun feedBack(
            @Path("userId") userId: Int,
            @Body feedback: Map<String,String>
    ): Observable<Result>

    /**
     * 获取聊天初始信息
     * GET   user/chat/{userId}
     */
    @GET("user/chat/{userId}")
    fun chatUser(
            @Path("userId") userId: Int,
            @Query("chatUserId") chatUserId: Int?,
            @Query("chatAccount") chatAccount: String?
    ): Observable<ChatUser>

    /**
     * 重置用户聊天信息
     * PUT   user/chat/resetChatInfo
     */
    @PUT("user/chat/resetChatInfo")
    fun resetChatUser(
            @Body request: HashMap<String, Any>
    ): Observable<ChatUser>

    /**
     * 修改用户信息
     * PUT  user/user/{userId}
     */
    @PUT("user/user/{userId}")
    fun changeUserInfo(
            @Path("userId") userId: Int,
            @Body user: User
    ): Observable<Result>

    /**
     * 搜索用户列表
     * GET   user/user/search/user
     */
    @GET("user/user/search/user")
    fun searchUser(
            @Query("searchContent") searchContent: String,
            @Query("pageNo") pageNo: Int
    ): Observable<List<UserInfo>>

    /**
     * 获取关注用户列表
     * GET  user/follow/{userId}
     */
    @GET("user/follow/{userId}")
    fun attentionUserList(
            @Path("userId") userId: Int,
            @Query("pageId") pageId: Int?
    ): Observable<List<LinkMan>>

    /**
     * 获取粉丝用户列表
     * GET  user/follow/{userId}/fans
     */
    @GET("user/follow/{userId}/fans")
    fun fansUserList(
            @Path("userId") userId: Int,
            @Query("pageId") pageId: Int?
    ): Observable<List<LinkMan>>

    /**
     * 关注该用户
     * POST  user/follow/{userId}/{followUserId}
     */
    @POST("user/follow/{userId}/{followUserId}")
    fun attentionUser(
            @Path("userId") userId: Int,
            @Path("followUserId") followUserId: Int
    ): Observable<Result>

    /**
     * 取消关注该用户
     * DELETE  user/follow/{userId}/{followUserId}
     */
    @DELETE("user/follow/{userId}/{followUserId}")
    fun cancelAttention(
            @Path("userId") userId: Int,
            @Path("followUserId") followUserId: Int
    ): Observable<Result>

    /**
     * 修改关注联系人信息
     * PUT  user/follow/{userId}/{followUserId}
     */
    @PUT("user/follow/{userId}/{followUserId}")
    fun changeAttentionUserInfo(
            @Path("userId") userId: Int,
            @Path("followUserId") followUserId: Int,
            @Body user: LinkMan
    ): Observable<Result>




}
