package com.zalrevo.userend.main.home

import com.zalrevo.userend.util.ShareMenuPop

class PostMenuSponsor internal constructor(internal val initializer: ReplayActPostMenuPopClosure2) :
    ShareMenuPop.SimpleShareSponsor() {
    override fun shareData(): ShareMenuPop.ShareData {
        return ShareMenuPop.simpleShareData().apply {
            description = initializer.act.comment.replyContent ?: ""
        }
    }
}
