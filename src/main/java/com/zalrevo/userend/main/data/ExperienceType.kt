/*
 * Plain holder for an experience type; fastjson builds it through the no-argument @JSONCreator
 * constructor.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class ExperienceType {
    var expTypeId: Int = 0
    var typeName: String? = null
    var sort: Double = 0.0

    @JSONCreator
    constructor() {}
}
