/*
 * Mutable data holder for a case record, built by fastjson through the no-argument constructor. It
 * nests a UserInfo, a RenovateCompany and a RenovateStyle, and keeps separate image lists for
 * renderings and house plans.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

import java.util.ArrayList

class RenovateDemo @JSONCreator constructor() {

    var ciId: Int = 0

    var collectIs: Boolean = false
    var communityName: String? = null
    var coverUrl: String? = null
    var createTime: String? = null
    var dcId: Int = 0
    var dciId: Int = 0

    var designerName: String? = null
    var dsId: Int = 0
    var hall: Int = 0
    var houseArea: Double = 0.toDouble()
    var houseNumber: String? = null
    var kitchen: Int = 0
    var orderId: Int = 0
    var pageViewCount: Int = 0
    var room: String? = null
    var showType: Int = 0
    var sort: Int = 0
    var status: Int = 0
    var toilet: Int = 0
    var userId: Int = 0
    var validFlag: Int = 0


    /**
     * Nested objects and image lists stay null unless the input supplies them, so callers must
     * null-check them before use.
     */
    var designerInfo: UserInfo? = null

    var decorateCompanyInfo: RenovateCompany? = null

    var decorateStyle: RenovateStyle? = null

    var renderings: ArrayList<Image>? = null

    var designNote: String? = null


    var housePlanImgs: ArrayList<Image>? = null

}
