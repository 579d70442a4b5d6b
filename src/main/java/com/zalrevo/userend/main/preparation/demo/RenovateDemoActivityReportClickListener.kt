/*
 * Report action for the post menu: it closes the popup, then opens ReportPostAct, passing the
 * owning activity's dcId as the "postId" extra.
 */
package com.zalrevo.userend.main.preparation.demo

import android.content.Intent
import android.view.View

import com.zalrevo.userend.main.home.ReportPostAct
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class RenovateDemoActivityReportClickListener(private val sponsor: RenovateDemoActivityPostMenuSponsor, private val popup: EasyPopup) : View.OnClickListener {
    override fun onClick(view: View?) {
        popup.dismiss()
        sponsor.owner.activity.startActivity(Intent(sponsor.owner.activity, ReportPostAct::class.java)
                .putExtra("postId", sponsor.owner.activity.dcId))
    }
}
