/*
 * Declares shared endpoints as a Retrofit interface. Retrofit fills each {name} segment from the
 * matching @Path argument, appends @Query values, skipping any that are null, and serializes the
 * @Body argument. Each call returns an RxJava 2 Observable that sends its request only when
 * subscribed. The two uploadFile overloads differ only in taking one part or a list of parts, and
 * Kotlin picks between them at compile time. Images are grouped by targetId and imageType, while
 * deletion goes by numeric ids under a user.
 */
package com.zalrevo.userend.api

import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.Community
import com.zalrevo.userend.main.data.Image
import com.zalrevo.userend.main.data.result.FliterAndSortResult
import com.zalrevo.userend.request.Result

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CommonService {

    //发送短信
    @POST("common/SMS/sendAuthCode")
    fun smsRequest(@Body code: Map<String, String>): Observable<Result>

    /**
     * 公用上传图片
     */
    @Multipart
    @POST("common/file/fileUpload")
    fun uploadFile(@Query("userId") userId: Int, @Part file: MultipartBody.Part): Observable<String>

    /**
     * 公用批量上传图片
     */
    @Multipart
    @POST("common/file/fileUploadBatch")
    fun uploadFile(@Query("userId") userId: Int, @Part files: List<MultipartBody.Part>): Observable<List<String>>

    /**
     * 定位当前城市
     */
    @GET("common/location/getLocation")
    fun getLocationInfo(@Query("lon") lon:String,
                        @Query("lat") lat:String): Observable<CityInfo>

    /**
     * 获取省级城市信息
     */
    @GET("common/location/province")
    fun getProvinceList(): Observable<List<CityInfo>>


    /**
     * 获取省级下一级城市信息
     */
    @GET("common/location/first-city")
    fun getFirstCites(): Observable<ArrayList<CityInfo>>

    /**
     * 获取省级下一级城市信息
     */
    @GET("common/location/first-city/{provinceId}")
    fun getFirstCitesByProvince(@Path("provinceId") provinceId: Int): Observable<List<CityInfo>>

    /**
     * 搜索相关小区
     */
    @GET("common/community/searchCommunity")
    fun searchCommunity(@Query("searchContent") searchContent: String,
                        @Query("pageNo") pageNo: Int): Observable<List<Community>>

    @HTTP(method = "DELETE", path = "common/image/{userId}", hasBody = true)
    fun deleteImageUrls(@Path("userId") userId: Int, @Body list: ArrayList<Int>): Observable<Result>

    /**
     * All three ids go into the path and the strings go into the body. getImageList reads entries
     * back with the same targetId and imageType pair.
     */
    @POST("common/image/{userId}/{targetId}/{imageType}")
    fun saveImageUrls(@Path("userId") userId: Int,
                      @Path("targetId") targetId: Int,
                      @Path("imageType") imageType: Int,
                      @Body list: ArrayList<String>): Observable<Result>

    /**
     * 获取图片
     */
    @GET("common/image/{targetId}/{imageType}")
    fun getImageList(@Path("targetId") targetId: Int, @Path("imageType") imageType: Int): Observable<List<Image>>


    @GET("common/commons/filterAndSort/{type}")
    fun filterAndSort(@Path("type") type: Int): Observable<FliterAndSortResult>
}
