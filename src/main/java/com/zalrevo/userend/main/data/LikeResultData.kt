/*
 * Holds one like record; only createTime can be null.
 */
package com.zalrevo.userend.main.data

class LikeResultData { // 当前点赞数据
    var type: Int = 0
    var createTime: Long? = null
    var targetId: Int = 0
    var status: Int = 0
    var userId: Int = 0
}
