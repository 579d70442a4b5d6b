/*
 * Plain mutable holder that fastjson fills through the annotated no-arg constructor; fields
 * missing from the JSON keep 0 or null.
 */
package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class BannerData @JSONCreator constructor() {

    var biId: Int = 0
    var bannerImg: String? = null
    var dispatchType: Int = 0
    var desc: String? = null
    var countyId: Int = 0
    var sort: Int = 0
    var dispatchUrl: String? = null
    var validFlag: Int = 0
    var bannerType: Int = 0
    var status: Int = 0
    var dmsiId: Int = 0
    var isCheck: Int = 0
}
