/*
 * Holds one goods record as mutable properties. Being Serializable lets an instance pass through
 * Java serialization. MallGoodsDetail nests it as materialGoodsInfo.
 */
package com.zalrevo.userend.main.data

import java.io.Serializable

class MallGoods : Serializable {

    var imgUrl: String? = null
    var brand: String? = null
    var specification: String? = null
    var updateBy: String? = null
    var validFlag: Int = 0
    var goodsName: String? = null

    var viewCount: Int = 0
    /**
     * A Long epoch-style value here, whereas MaterialCompany keeps createTime as a String.
     */
    var createTime: Long = 0
    var createBy: String? = null
    var model: String? = null
    var dmtId: Int = 0
    var priceType: Int = 0
    var styleType: String? = null
    var color: String? = null
    var material: String? = null

    var priceUnit: String? = null
    var status: Int = 0
    var epLevel: String? = null
    var description: String? = null
    var dmsiId: Int = 0
    var dmgiId: Int = 0
    var offlineExperience: Int = 0
    /**
     * Inferred as Double from 0.0, so it reads 0.0 until assigned.
     */
    var goodsPrice = 0.0
}
