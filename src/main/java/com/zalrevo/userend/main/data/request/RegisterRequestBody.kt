/*
 * Registration request fields; appType and device default to 1.
 */
package com.zalrevo.userend.main.data.request

import com.zalrevo.userend.main.data.CityInfo

class RegisterRequestBody {
    var authCode: String? = null
    var appType = 1
    var cityInfo: CityInfo? = null
    var device = 1 //1,2
    var password: String? = null
    var phone: String? = null
}
