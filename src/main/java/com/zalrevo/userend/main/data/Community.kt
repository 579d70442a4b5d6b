/*
 * Plain data holder for a community with its name, address, lon and lat, city id, flag and
 * creation time.
 */
package com.zalrevo.userend.main.data

class Community {
    var ciId: Int = 0
    var cellName: String? = null
    var cellAddress: String? = null
    var lon: Double = 0.0
    var lat: Double = 0.0
    var cityId: Int = 0
    var validFlag: Int = 0
    var createTime: String? = null
}
