package com.zalrevo.userend.main.data

import com.alibaba.fastjson.annotation.JSONCreator

/*
群用户列表
 */
class RenovateGroupUser @JSONCreator constructor() {
    var userId = 0

    var avatar: String? = null
    var contactNickname: String? = null
    var docId = 0
    var inviteUserId: String? = null
    var isOwner = false
    var newName: String? = null
    var orderId = 0
    var phone: String? = null

    //用户类型 0匿名用户 1等级1 2等级2 3等级3 4等级4 5等级5 6等级6
    //-1为空
    var userType = 0
    var canChanged = true
}
