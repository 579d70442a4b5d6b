/*
 * Declares Retrofit endpoints for private letters, notify messages and user relationships, each
 * returning an RxJava Observable that sends its request on subscription. Nullable query values
 * such as content and pageNo are dropped from the URL when null. Several PUT and POST calls here
 * have no @Body, and Retrofit then sends an empty request body. Kotlin parameter names do not
 * always match the path names. In receiveRelationships the argument named userId fills
 * {merchantUserId} and clientUserId fills {userId}. buildRelationships puts its two ids in the
 * opposite segment order.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.Letter
import com.zalrevo.userend.main.data.LetterRequest
import com.zalrevo.userend.main.data.Notice
import com.zalrevo.userend.main.data.UserInfo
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
 * Letters are addressed by userId together with type and companyId. Notify messages are read by
 * userId but updated by nmId.
 */
interface MessageService {

    /**
     * Takes the same four parameters as letterCount, which calls the /count path instead of /list,
     * so one filter can drive both calls. A null content is omitted from the query rather than
     * sent empty.
     */
    @GET("order/private-letter/{userId}/list")
    fun letterOrderList(@Path("userId") userId: Int,
                        @Query("companyId") companyId: Int,
                        @Query("type") type: Int,
                        @Query("content") content:String?): Observable<List<Letter>>

    //首页
    @GET("order/private-letter/{userId}/count")
    fun letterCount(@Path("userId") userId: Int,
                        @Query("companyId") companyId: Int,
                        @Query("type") type: Int,
                        @Query("content") content:String?): Observable<Int>

    //列表
    @GET("order/private-letter/{userId}/history")
    fun letterList(@Path("userId") userId: Int,
                         @Query("type") type: Int,
                         @Query("companyId") companyId: Int): Observable<List<Letter>>

    //检查报价
    @GET("order/private-letter/{userId}/check")
    fun checkLetter(@Path("userId") userId: Int,
                     @Query("type") type: Int,
                     @Query("companyId") companyId: Int): Observable<List<Letter>>

    //询价
    @POST("order/private-letter/{userId}")
    fun letter(@Path("userId") userId: Int,
               @Body request: LetterRequest): Observable<Result>

    //消息列表
    @GET("order/notify-message/{userId}/list")
    fun messageList(@Path("userId") userId: Int): Observable<List<Notice>>

    //消息个数
    @GET("order/notify-message/{userId}/count")
    fun messageCount(@Path("userId") userId: Int): Observable<Int>

    //修改消息状态
    @PUT("order/notify-message/{nmId}")
    fun updateMessage(@Path("nmId") nmId: Int, @Body request: Notice): Observable<Result>

    //我的发送方获取联系人
    @GET("order/build-relationships/list/{merchantUserId}")
    fun relationshipsUser(@Path("merchantUserId") userId: Int, @Query("pageNo") pageNo: Int?): Observable<List<UserInfo>>

    //修改强制消息消息的状态
    @PUT("order/notify-message/{nmId}/count")
    fun resetMessageCount(@Path("nmId") nmId: Int): Observable<Result>

    //确认客户
    @POST("order/build-relationships/{userId}/{merchantUserId}")
    fun buildRelationships(@Path("userId") userId: Int,
                           @Path("merchantUserId") merchantUserId: Int): Observable<Result>

    //确认客户
    @PUT("order/build-relationships/{merchantUserId}/{userId}")
    fun receiveRelationships(@Path("merchantUserId") userId: Int,
                           @Path("userId") clientUserId: Int): Observable<Result>

    //删除关系
    @DELETE("order/build-relationships/{userId}/{clientUserId}")
    fun deleteRelationships(@Path("userId") userId: Int,
                            @Path("clientUserId") clientUserId: Int): Observable<Result>

    //确认私信
    @PUT("order/private-letter/{userId}/{plId}")
    fun confirmLetter(@Path("userId") userId: Int,
                            @Path("plId") plId: Int): Observable<Result>
}
