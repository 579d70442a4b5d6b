/*
 * Handles the report item of the theme menu: it closes the popup first, then opens ReportPostAct
 * from the activity reached through the sponsor's factory, passing the theme's id (null if there
 * is no theme) under the "postId" extra.
 */
package com.zalrevo.userend.main.home.life

import android.content.Intent
import android.view.View

import com.zalrevo.userend.main.home.ReportPostAct
import com.zalrevo.userend.views.easypopup.EasyPopup

class LifeShareThemePostActReportClickListener(private val sponsor: LifeShareThemePostActPostMenuSponsor, private val popup: EasyPopup) : View.OnClickListener {

    override fun onClick(view: View) {
        popup.dismiss()
        sponsor.factory.activity.run {
            startActivity(Intent(this, ReportPostAct::class.java)
                    .putExtra("postId", this.theme?.themeId))
        }
    }
}
