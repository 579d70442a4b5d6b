/*
 * Mutable activity record: text fields start null, and every numeric field starts at zero.
 */
package com.zalrevo.userend.main.data

class SellerActivity {
    var dmsaId = 0
    var dmsiId = 0
    var title: String? = null
    var img: String? = null
    var dispatchUrl: String? = null
    var dispatchType = 0
    var activityType = 0
    var status = 0
    var isCheck = 0
    var sort = 0
}
