/*
 * Mutable record holding a sample's company and style objects, room counts, area, cover, plan and
 * rendering image lists, and status and view counters.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class UploadRenovateDemo {
    /**
     * Fastjson deserializes through this annotated no-argument constructor, so properties missing
     * from the JSON keep their zero or null defaults.
     */
    @JSONCreator
    constructor()

    var createTime: String? = null

    var dcId = 0

    var dciId = 0

    var decorateCompanyInfo: RenovateCompany? = null

    var decorateStyle: RenovateStyle? = null

    var dsId = 0

    var sort = 0

    var communityName: String? = null

    var coverUrl: String? = null

    var designNote: String? = null

    var designerName: String? = null

    var hall = 0

    var houseArea = 0

    var houseNumber: String? = null

    var housePlanImgs: ArrayList<String>? = null

    var kitchen = 0

    var orderId = 0

    var pageViewCount = 0

    var renderings: ArrayList<String>? = null

    var room = 0

    var status = 0

    var toilet = 0

    var userId = 0

    var validFlag = 0
}
