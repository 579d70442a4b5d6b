/*
 * Mutable holder for a notice record; every field starts at zero or null.
 */
package com.zalrevo.userend.main.data

/**
 * 户型图异常通知
 */
class RenovatePlanNotice {
    var consumerUserId: Int = 0
    var createTime: Long = 0
    var ndId: Int = 0
    var notifyContent: String? = null
    var notifyStatus: Int = 0
    var notifyType: Int = 0
    var orderId: Int = 0
    var productUserId: Int = 0
}
