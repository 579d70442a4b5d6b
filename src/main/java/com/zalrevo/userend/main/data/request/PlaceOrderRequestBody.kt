/*
 * Mutable holder for the values sent when placing an order; every field starts as null or 0 until
 * set.
 */
package com.zalrevo.userend.main.data.request

class PlaceOrderRequestBody {
    var communityName: String? = null
    var decorateEffectPicture: List<String>? = null
    var designerId = 0
    var enginCost = 0
    var contractType = 0             //如果该字段为0，则表示自主施工；**1，表示托管模式
    var houseArea = 0
    var orderName: String? = null
    var userNickname: String? = null
}
