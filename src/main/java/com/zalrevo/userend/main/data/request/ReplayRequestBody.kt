/*
 * Reply request fields; fatherId may be null.
 */
package com.zalrevo.userend.main.data.request

class ReplayRequestBody {

    var postId=0
    var pid = 0 //id
    var replyContent: String? = null
    var fatherId: Int? = null
}
