/*
 * Declares Retrofit endpoints for renovation orders and the records attached to an order:
 * progress, diary logs, consumption items, contacts and comments. Each method returns an RxJava
 * Observable whose request is sent on subscription. Every write call returns Result except
 * saveConsume, which returns an Int. The consumption and contact lists and creates put userId and
 * orderId in the path. Their updates and deletes reuse the same path shape with the record's own
 * id in the second slot.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.ProgressType
import com.zalrevo.userend.main.data.RenovateDiary
import com.zalrevo.userend.main.data.RenovateEvaluate
import com.zalrevo.userend.main.data.RenovateGroupUser
import com.zalrevo.userend.main.data.RenovateMedium
import com.zalrevo.userend.main.data.RenovateOrder
import com.zalrevo.userend.main.data.RenovatePlanNotice
import com.zalrevo.userend.main.data.RenovateProgress
import com.zalrevo.userend.main.data.RenovateProgressRequest
import com.zalrevo.userend.main.data.RenovateWork
import com.zalrevo.userend.main.data.request.PlaceOrderRequestBody
import com.zalrevo.userend.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderService {

    //order service
    @GET("order/order/{userId}/getOrderList")
    fun orderList(@Path("userId") userId: Int,
                  @Query("date") date: String?,
                  @Query("status") status: Int,
                  @Query("pageNo") pageNo: Int): Observable<List<RenovateOrder>>

    /**
     * Shares its path with confirmStartOrder, so only the HTTP method tells the two requests
     * apart: GET here and PUT there.
     */
    @GET("order/order/{userId}/{orderId}")
    fun orderInfo(@Path("userId") userId: Int,
                  @Path("orderId") orderId: Int): Observable<RenovateWork>

    @GET("order/notify-decorate/{userId}/{orderId}")
    fun projectNotifyList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovatePlanNotice>>

    @POST("order/order/save")
    fun postOrder(@Body request: PlaceOrderRequestBody): Observable<Result>

    @PUT("order/order/{userId}/{orderId}")
    fun confirmStartOrder(@Path("userId") userId: Int,
                          @Path("orderId") orderId: Int): Observable<Result>

    @GET("order/progress-type/{type}")
    fun projectTypeList(@Path("type") type: Int): Observable<List<ProgressType>>

    @GET("order/projectProgress/{userId}/{orderId}")
    fun projectProgressList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovateProgress>>

    /**
     * The body parameter is named orderId but holds a whole RenovateProgressRequest. finishProject
     * sends the same type with PUT to the /finish path.
     */
    @POST("order/projectProgress/{userId}")
    fun saveProjectProgress(@Path("userId") userId: Int,
                            @Body orderId: RenovateProgressRequest): Observable<Result>

    //order service
    @PUT("order/projectProgress/{userId}/finish")
    fun finishProject(@Path("userId") userId: Int,
                      @Body orderId: RenovateProgressRequest): Observable<Result>

    /**
     * Any of dciId, orderId or pageId that is null is left out of the query string, while sort is
     * always sent.
     */
    @GET("order/log/list")
    fun renovateDiaryList(@Query("dciId") dciId: Int?,
                            @Query("orderId") orderId: Int?,
                            @Query("sort") sort: Int,
                            @Query("pageId") pageId: Int?): Observable<List<RenovateDiary>>

    @POST("order/log/{userId}")
    fun putRenovateDiary(@Path("userId") userId: Int, @Body request: RenovateDiary): Observable<Result>

    //order service
    @GET("order/consume-list/{userId}/{orderId}")
    fun consumeList(@Path("userId") userId: Int,
                    @Path("orderId") orderId: Int): Observable<List<RenovateMedium>>

    /**
     * Unlike the other consumption calls, this one returns an Int instead of Result. The slot that
     * holds orderId here holds doclId in putConsume and deleteConsume.
     */
    @POST("order/consume-list/{userId}/{orderId}")
    fun saveConsume(@Path("userId") userId: Int,
                    @Path("orderId") orderId: Int,
                    @Body request: RenovateMedium): Observable<Int>

    @PUT("order/consume-list/{userId}/{doclId}")
    fun putConsume(@Path("userId") userId: Int,
                   @Path("doclId") doclId: Int,
                   @Body request: RenovateMedium): Observable<Result>

    @DELETE("order/consume-list/{userId}/{doclId}")
    fun deleteConsume(@Path("userId") userId: Int,
                      @Path("doclId") doclId: Int): Observable<Result>

    //order service
    @GET("order/contacts/{userId}/{orderId}")
    fun contactsList(@Path("userId") userId: Int,
                     @Path("orderId") orderId: Int): Observable<List<RenovateGroupUser>>

    /**
     * Uses the same path shape as saveContacts, but with a docId in the second slot and PUT
     * instead of POST.
     */
    @PUT("order/contacts/{userId}/{docId}")
    fun putContacts(@Path("userId") userId: Int,
                    @Path("docId") docId: Int,
                    @Body request: RenovateGroupUser): Observable<Result>

    @POST("order/contacts/{userId}/{orderId}")
    fun saveContacts(@Path("userId") userId: Int,
                     @Path("orderId") orderId: Int,
                     @Body request: RenovateGroupUser): Observable<Result>

    @DELETE("order/contacts/{userId}/{docId}")
    fun deleteContacts(@Path("userId") userId: Int,
                       @Path("docId") docId: Int): Observable<Result>

    //order service
    @POST("order/comment/{userId}")
    fun putRenovateEvaluate(@Path("userId") userId: Int,
                            @Body request: RenovateEvaluate): Observable<Result>

    @DELETE("order/comment/{userId}/{cdcId}")
    fun deleteRenovateEvaluate(@Path("userId") userId: Int, @Path("cdcId") cdcId: Int): Observable<Result>

    /**
     * dciId is always sent, while pageId is dropped from the query when null. Single comments are
     * removed through deleteRenovateEvaluate, which uses the userId and a cdcId.
     */
    @GET("order/comment/list")
    fun renovateEvaluateList(@Query("dciId") dciId: Int,
                             @Query("pageId") pageId: Int?): Observable<List<RenovateEvaluate>>
}
