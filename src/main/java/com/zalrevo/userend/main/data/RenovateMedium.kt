/*
 * Mutable holder pairing one material's name and price with its order, design and user IDs.
 */
package com.zalrevo.userend.main.data

/**
 *
 *  工程主材
 */
class RenovateMedium {
    /**
     * 订单ID
     */
    var orderId = 0

    /**
     * 设计ID
     */
    var doclId = 0

    /**
     * 用户ID
     */
    var userId = 0

    var materialName: String? = null
    var materialPrice = 0.0
}
