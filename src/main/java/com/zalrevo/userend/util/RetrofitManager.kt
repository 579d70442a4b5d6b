/*
 * Builds and caches one shared Retrofit instance whose OkHttp client stamps every request with the
 * app version, os and appType headers, plus the token and ids of the cached user when there is
 * one. The interceptor writes any Authorization header the server returns back into UserCache, so
 * later calls carry the refreshed token. getRetrofit creates the instance lazily under a lock, and
 * the retrofit property just delegates to it.
 */
package com.zalrevo.userend.util

import com.blankj.utilcode.util.AppUtils
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.request.converter.FastJsonConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.security.KeyStore
import java.util.concurrent.TimeUnit

object RetrofitManager {

    /**
     * Used in seconds for the connect, write and read timeouts.
     */
    private const val DEFAULT_TIMEOUT = 15L

    /**
     * Stays null until the first getRetrofit call and is reused after that.
     */
    private var retrofitInstance: Retrofit? = null

    val retrofit: Retrofit
        @JvmName("retrofit") get() = getRetrofit()

    /**
     * Registered as a network interceptor, so it runs on each network attempt, including
     * redirects.
     */
    private val headerInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val oldRequest = chain.request()
            // 添加新的参数
            val requestBuilder = oldRequest?.newBuilder()
                    ?.addHeader("version", AppUtils.getAppVersionName())
                    ?.addHeader("os", "1")
                    ?.addHeader("appType", "1")
            // 新的请求
            UserCache.getInstance().entry?.let {
                // These headers are added only when a cached entry exists; requests with no cached
                // user carry only version, os and appType.
                requestBuilder?.addHeader("Authorization", it.token.toString())
                requestBuilder?.addHeader("userId", it.userId.toString())
                requestBuilder?.addHeader("userType", it.type.toString())
            }
            val newRequest = requestBuilder?.method(oldRequest.method(), oldRequest.body())
                    ?.build()
            val response = chain.proceed(newRequest)
            // A non-blank token in the response replaces the cached one; a missing or blank header
            // leaves the cache unchanged.
            val userToken = response.header("Authorization")
            if (!userToken.isNullOrBlank()) {
                UserCache.getInstance().entry = UserCache.getInstance().entry.apply {
                    this.token = userToken
                }
            }
            return response

        }

    }

    /**
     * 同步获取retrofit对象
     *
     * @return 获取完成的retrofit
     */
    @Synchronized
    fun getRetrofit(): Retrofit {
        // @Synchronized makes this check and the assignment atomic, so concurrent first callers
        // all receive the same instance.
        if (retrofitInstance == null) {
            val okHttpClient = OkHttpClient.Builder()
                    .addNetworkInterceptor(headerInterceptor)
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            // The base URL comes from the userend.base_url system property, with a built-in
            // default.
            retrofitInstance = Retrofit.Builder()
                    .baseUrl(System.getProperty("userend.base_url", "https://service.renovate-app.example/"))
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient.build())
                    .build()
        }
        return retrofitInstance as Retrofit
    }

    /**
     * Installs the socket factory and its trust manager on the given builder and returns that same
     * builder for chaining.
     */
    fun buildSSLContext(okHttpClient: OkHttpClient.Builder):OkHttpClient.Builder{
        val ks = KeyStore.getInstance(KeyStore.getDefaultType())
        ks.load(null,null)      //初始化
        val sslSocketFactoryImp = SSLSocketFactoryImp(KeyStore.getInstance(KeyStore.getDefaultType()))
        okHttpClient.sslSocketFactory(sslSocketFactoryImp,sslSocketFactoryImp.trustManager)
        return okHttpClient
    }
}
