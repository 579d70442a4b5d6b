/*
 * Declares read-only GET endpoints for the store home page, sellers and goods, each returning an
 * RxJava Observable. A null searchContent is left out of the query. dmtId fills a path segment, so
 * a null dmtId makes Retrofit fail the call instead of dropping the value. materialGoodsList and
 * materialStoreInfo are both keyed by a dmsiId.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.MallGoods
import com.zalrevo.userend.main.data.MallGoodsDetail
import com.zalrevo.userend.main.data.MaterialCompany
import com.zalrevo.userend.main.data.result.MaterialHomeResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MaterialService {

    //首页
    @GET("order/home/materialHome")
    fun materialHome(): Observable<MaterialHomeResult>

    //首页list
    @GET("order/seller/{dmtId}")
    fun materialStore(@Path("dmtId") dmtId: Int?,
                      @Query("searchContent") searchContent: String?,
                      @Query("sort") sort: Int,
                      @Query("pageNo") pageNo: Int,
                      @Query("pageSize") pageSize: Int): Observable<List<MaterialCompany>>

    //首页list下的list
    @GET("order/goods/{dmsiId}")
    fun materialGoodsList(@Path("dmsiId") dmsiId: Int,
                          @Query("sort") sort: Int,
                          @Query("userId") userId: Int,
                          @Query("pageNo") pageNo: Int): Observable<List<MallGoods>>

    /**
     * Takes the same dmsiId as materialGoodsList and passes userId as a query value. It returns a
     * single MaterialCompany, not a list.
     */
    @GET("order/seller/{dmsiId}/detail")
    fun materialStoreInfo(@Path("dmsiId") dmsiId: Int, @Query("userId") userId: Int): Observable<MaterialCompany>

    @GET("order/goods/{dmgiId}/detail")
    fun materialGoodsInfo(@Path("dmgiId") dmgiId: Int): Observable<MallGoodsDetail>
}
