/*
 * Plain holder for a letter entry, Serializable so it can be passed whole through Java
 * serialization.
 */
package com.zalrevo.userend.main.data

import java.io.Serializable

class Letter : Serializable {
    var createTime: Long = 0
    var bindingIs: Boolean = false
    var plId: Int = 0
    var avatar: String? = null
    var chatAccount: String? = null
    var content: String? = null
    var nickName: String? = null
    var userId: Int = 0
}
