/*
 * Holds one company record, filled by fastjson after the annotated no-argument constructor. The
 * nested ChatUser and SellerActivity stay null unless assigned.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class MaterialCompany @JSONCreator constructor() {

    var bgImg: String? = null
    var cityId: Int = 0
    var createTime: String? = null
    var dmsiId: Int = 0
    var logo: String? = null
    var pageViewCount: Int = 0
    var address: String? = null
    var branchName: String? = null
    /**
     * Typed Int, like lat, so only whole-number coordinates fit.
     */
    var lon: Int = 0
    var companyName: String? = null
    var dmtId: Int = 0
    var sort: Int = 0
    var orderCount: Int = 0
    var description: String? = null
    var lat: Int = 0
    var validFlag: Int = 0
    var goodsCount: Int = 0
    var chatUserInfo: ChatUser? = null
    /**
     * The only Boolean field here, and it reads false until set.
     */
    var collectIs: Boolean = false
    var materialSellerActivity: SellerActivity? = null
}
