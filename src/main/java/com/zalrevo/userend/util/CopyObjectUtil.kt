package com.zalrevo.userend.util

import com.alibaba.fastjson.JSON

/**
 * 对象复制：经 fastjson 转一次 JSON，按同名属性复制到 clazz 的新对象（可跨类型，如 UserInfo -> User）
 */
object CopyObjectUtil {

    @JvmStatic
    fun <T> copy(clazz: Class<T>, source: Any): T = JSON.parseObject(JSON.toJSONString(source), clazz)
}
