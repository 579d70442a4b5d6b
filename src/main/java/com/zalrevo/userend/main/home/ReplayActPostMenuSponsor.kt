/*
 * Share sponsor that starts from ShareMenuPop's default share data and sets its description to the
 * activity comment's reply content, or an empty string when that is null.
 */
package com.zalrevo.userend.main.home

import com.zalrevo.userend.util.ShareMenuPop

class ReplayActPostMenuSponsor internal constructor(internal val initializer: ReplayActPostMenuPopInitializer) :
    ShareMenuPop.SimpleShareSponsor() {
    override fun shareData(): ShareMenuPop.ShareData {
        return ShareMenuPop.simpleShareData().apply {
            description = initializer.act.comment.replyContent ?: ""
        }
    }
}
