package com.zalrevo.userend.request.converter

/**
 * 服务器返回的 resultCode 不是 200
 */
class CodeErrorException(@JvmField val resultCode: Int, val resultMessage: String?) : RuntimeException(resultMessage)
