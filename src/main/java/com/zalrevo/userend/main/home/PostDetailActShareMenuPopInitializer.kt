/*
 * Creates the share menu for PostDetailAct, whose share data carries a report intent for the
 * current post and a description.
 */
package com.zalrevo.userend.main.home

import android.content.Intent
import com.zalrevo.userend.util.ShareMenuPop

internal class PostDetailActShareMenuPopInitializer(
    private val act: PostDetailAct
) : () -> ShareMenuPop {

    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(act, object : ShareMenuPop.SimpleShareSponsor() {
            override fun shareData(): ShareMenuPop.ShareData {
                return ShareMenuPop.simpleShareData().apply {
                    reportIntent = Intent(act, ReportPostAct::class.java)
                        .putExtra("postId", act.postId)
                    // Uses the title unless it is null or empty, then the content, then an empty
                    // string; title "" with content "Hi" gives "Hi".
                    description = if (act.post?.title.isNullOrEmpty()) (act.post?.content ?: "") else (act.post?.title
                        ?: "")
                }
            }
        })
    }
}
