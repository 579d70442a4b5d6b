/*
 * Adds each header in the given map to every request that passes through this OkHttp interceptor.
 */
package com.zalrevo.userend.util

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 设置http请求的消息头
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val builder = chain?.request()?.newBuilder()
        // 添加消息头
        for ((key, value) in headers) {
            // addHeader appends, so an existing header with the same name keeps its value and
            // gains another.
            builder?.addHeader(key, value)
        }

        // 检查其他 Interceptor 的返回值
        return chain?.proceed(builder?.build()) ?: throw NullPointerException()
    }
}
