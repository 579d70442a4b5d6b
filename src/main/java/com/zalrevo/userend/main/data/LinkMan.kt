/*
 * Holds one contact record as mutable properties, which fastjson fills through setters after
 * calling the annotated no-argument constructor.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class LinkMan @JSONCreator constructor() {

    var chatAccount: String? = null
    var avatar: String? = null
    var companyId: Int = 0
    var remarkName: String? = null
    var companyName: String? = null
    var followUserId: Int = 0
    var firstCityName: String? = null
    var approveIs: Int = 0
    var followIs: Int = 0
    var ufId: Int = 0
    var newName: String? = null
    var userId: Int = 0
    var provinceName: String? = null
    var userType: Int = 0

    /**
     * Starts true, while the Int flags above start at 0.
     */
    var canChanged = true
}
