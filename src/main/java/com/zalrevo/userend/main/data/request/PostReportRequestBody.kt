/*
 * Mutable holder for a post report; rdId stays null unless assigned.
 */
package com.zalrevo.userend.main.data.request

class PostReportRequestBody {
    var postId =0 //对应一个帖子
    var reason: String? = null
    var rdId: Int? = null
}
