/*
 * Click listener that closes the given EasyPopup, then opens ReportPostAct from the
 * InterlocutionAct. The act's post.postId is passed to that screen under the "postId" extra.
 */
package com.zalrevo.userend.main.home.interlocution

import android.content.Intent
import android.view.View
import com.zalrevo.userend.main.home.ReportPostAct
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class InterlocutionActReportClickListener internal constructor(
  private val act: InterlocutionAct,
  private val popup: EasyPopup
) : View.OnClickListener {
  override fun onClick(v: View?) {
    popup.dismiss()
    act.startActivity(Intent(act, ReportPostAct::class.java).putExtra("postId", act.post.postId))
  }
}
