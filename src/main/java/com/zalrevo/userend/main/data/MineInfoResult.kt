/*
 * Holds per-user counts and status codes as Ints, each 0 until assigned.
 */
package com.zalrevo.userend.main.data

class MineInfoResult {

    var postCount = 0
    var commentAndLikeCount = 0
    var fanCount = 0

    var followCount = 0
    var approveStatus = 0
    var caseCount = 0
    var userType = 0
    var caseCountOfMe = 0
    var collectedPostCount = 0

    var companyCount = 0
}
