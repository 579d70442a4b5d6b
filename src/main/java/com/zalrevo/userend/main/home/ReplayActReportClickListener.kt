/*
 * Report entry click listener that dismisses the menu popup first, then opens ReportPostAct from
 * the activity reached through the sponsor's initializer, passing postId under the "postId" extra
 * that ReportPostAct reads.
 */
package com.zalrevo.userend.main.home

import android.content.Intent
import android.view.View

import com.zalrevo.userend.views.easypopup.EasyPopup

internal class ReplayActReportClickListener(
    private val sponsor: ReplayActPostMenuSponsor,
    private val popup: EasyPopup
) : View.OnClickListener {
    override fun onClick(view: View) {
        popup.dismiss()
        val act = sponsor.initializer.act
        act.startActivity(
            Intent(act, ReportPostAct::class.java)
                .putExtra("postId", act.postId)
        )
    }
}
