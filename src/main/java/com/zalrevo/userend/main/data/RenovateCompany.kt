/*
 * Mutable data holder for a company record, created by fastjson through the annotated no-argument
 * constructor and filled through its setters; none of its fields carry logic.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

import java.util.ArrayList

class RenovateCompany @JSONCreator constructor() {

    var address: String? = null

    var caseCount = 0
    var cityId = 0
    var commentCount = 0

    var companyAbstract: String? = null
    var companyName: String? = null

    var createTime: String? = null
    var dciId: Int = 0
    /**
     * Numeric fields absent from the input keep their defaults: 0.0 for distance and score, and 0
     * for lat and lon.
     */
    var distance: Double = 0.toDouble()
    var lat: Int = 0
    var lon: Int = 0
    var logo: String? = null

    var phone: String? = null

    var score: Double = 0.toDouble()
    var sort = 0
    var validFlag = 0

    var qualificationCertificateList: ArrayList<Image>? = null

    var chatUserInfo: ChatUser? = null

    var logCount = 0

    var collectIs = false
}
