/*
 * Plain holder for five counters, each starting at zero.
 */
package com.zalrevo.userend.main.data

class CountResult {
    var commentAndLikeCount: Int = 0
    var orderCount: Int = 0
    var noticeCount: Int = 0
    var groupMessageCount: Int = 0
    var userMessageCount: Int = 0
}
