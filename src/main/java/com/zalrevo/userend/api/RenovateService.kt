/*
 * Declares the HTTP endpoints for designers, construction companies, decoration styles and
 * renovation cases, which Retrofit turns into calls that return RxJava Observables. The list
 * endpoints take search text, city, location, sort and page filters as query parameters. The case
 * endpoints share the order/case path and are told apart by HTTP method and by their dcId and
 * userId path segments. Publishing and changing a case send an UploadRenovateDemo as the request
 * body, and those calls, like delete, answer with a Result.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.EditRenovateDemoDetail
import com.zalrevo.userend.main.data.RenovateCompany
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.data.RenovateStyle
import com.zalrevo.userend.main.data.UploadRenovateDemo
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.request.Result

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RenovateService {

    //设计师列表
    @GET("order/designer/list")
    fun getDesignerList(
            @Query("firstCityId") cityId: Int?,
            @Query("type") type: Int,
            @Query("dciId") dciId: Int?,
            @Query("searchContent") searchContent: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = 10
    ): Observable<List<UserInfo>>

    //施工公司列表
    @GET("order/company/list")
    fun renovateCompanyList(
            @Query("searchContent") searchContent: String?,
            @Query("sort") sort: Int,
            @Query("pageNo") pageNo: Int?,
            @Query("lon") lon: Double?,
            @Query("lat") lat: Double?,
            @Query("firstCityId") firstCityId: Int?
    ): Observable<List<RenovateCompany>>

    //施工公司详情
    @GET("order/company/{dciId}")
    fun renovateCompanyDetail(
            @Path("dciId") dciId: Int,
            @Query("userId") userId: Int
    ): Observable<RenovateCompany>

    //装修风格列表
    @GET("order/style/list")
    fun styleList(): Observable<ArrayList<RenovateStyle>>

    //装修案例列表
    @GET("order/case/list")
    fun renovateDemoList(
            @Query("searchContent") searchContent: String?,
            @Query("userId") userId: Int?,
            @Query("dciId") dciId: Int?,
            @Query("styleId") styleId: Int?,
            @Query("area") area: String?,
            @Query("sort") sort: Int,
            @Query("firstCityId") firstCityId: Int?,
            @Query("pageNo") pageNo: Int?
    ): Observable<List<RenovateDemo>>


    //装修案例详情
    @GET("order/case/detail/{dcId}")
    fun renovateDemoDetail(
            @Path("dcId") dcId: Int,
            @Query("userId") userId: Int
    ): Observable<RenovateDemo>

    //编辑装修案例详情
    @GET("order/case/{dcId}")
    fun editRenovateDemoDetail(
            @Path("dcId") dcId: Int
    ): Observable<EditRenovateDemoDetail>

    //删除案例
    @DELETE("order/case/{dcId}")
    fun deleteRenovateDemo(
            @Path("dcId") dcId: Int
    ): Observable<Result>

    //修改案例
    @PUT("order/case/{userId}/{dcId}")
    fun changeRenovateDemo(
            @Path("userId") userId: Int,
            @Path("dcId") dcId: Int,
            @Body request: UploadRenovateDemo
    ): Observable<Result>

    //发布案例
    @POST("order/case/{userId}")
    fun postRenovateDemo(
            @Path("userId") userId: Int,
            @Body request: UploadRenovateDemo
    ): Observable<Result>

}
