/*
 * Mutable fields for a progress request; strings start null, numbers zero.
 */
package com.zalrevo.userend.main.data

/**
 * 添加装修进度
 */
class RenovateProgressRequest {
    var operTime: String? = null
    var orderId: Int = 0
    var progressName: String? = null
    var type: Int = 0
}
