/*
 * Plugs fastjson into Retrofit. Request bodies are serialized to JSON bytes, and every response is
 * unwrapped from the Result envelope before it reaches the caller.
 */
package com.zalrevo.userend.request.converter

import com.alibaba.fastjson.JSON
import com.zalrevo.userend.request.NullToastException
import com.zalrevo.userend.request.Result
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * fastjson 转换：请求体转为 JSON；响应解析 Result 信封，resultCode 不是 200 时抛出 CodeErrorException，
 * 要 Result 的接口返回信封本身，其余返回 "data" 字段，为空时抛出 NullToastException
 */
class FastJsonConverterFactory private constructor() : Converter.Factory() {

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")

        @JvmStatic
        fun create() = FastJsonConverterFactory()
    }

    /**
     * Ignores the declared type: any object is written as UTF-8 JSON with the content type in
     * MEDIA_TYPE.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> =
            Converter<Any, RequestBody> { RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(it)) }

    /**
     * The body is read once and closed by use; the one parsed tree serves both the envelope check
     * and the data lookup.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            Converter<ResponseBody, Any> { body ->
                val json = body.use { JSON.parseObject(it.string()) }
                val result = json.toJavaObject(Result::class.java)
                if (result.resultCode != Result.REQUEST_SUCCESS) throw CodeErrorException(result.resultCode, result.resultMessage)
                // Only the raw Result class gets the envelope; a parameterized Result<T> is a
                // different Type and takes the data branch. A missing or null data field throws,
                // so this converter never hands back null.
                if (type == Result::class.java) result else json.getObject<Any>("data", type) ?: throw NullToastException()
            }
}
