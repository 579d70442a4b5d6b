package com.zalrevo.userend.main.home

import android.content.Intent
import android.view.View

import com.zalrevo.userend.views.easypopup.EasyPopup

internal class ReplayActPostMenuPopClosure2x1x5(
    private val sponsor: PostMenuSponsor,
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
