/*
 * Builds the post-detail action menu as a screen-wide popup that dims the background and closes on
 * outside touches, and PostDetailAct invokes this object like a function to get it. Its views are
 * wired in initViews once the content view exists, so act.postId is read only when the report
 * entry is tapped.
 */
package com.zalrevo.userend.main.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class PostDetailActPostMenuPopInitializer(
    private val act: PostDetailAct
) : () -> EasyPopup {

    override fun invoke(): EasyPopup {
        return EasyPopup.create(act).setContentView(R.layout.notification_template_part_chronometer)
            .setFocusAndOutsideEnable(true).setWidth(ScreenUtils.getScreenWidth()).setBackgroundDimEnable(true)
            .setOnViewListener(object : EasyPopup.OnViewListener {
                override fun initViews(view: View, popup: EasyPopup) {
                    view.findViewById<TextView>(R.id.tv_share_wx).setOnClickListener(View.OnClickListener {

                    })
                    view.findViewById<TextView>(R.id.tv_share_wxc).setOnClickListener(View.OnClickListener {

                    })
                    view.findViewById<TextView>(R.id.tv_share_qq).setOnClickListener(View.OnClickListener {

                    })
                    // Cancel only closes the popup.
                    view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(View.OnClickListener {
                        popup.dismiss()
                    })
                    // Dismisses first so the menu is not left open behind the report screen, then
                    // passes the post id under the "postId" extra.
                    view.findViewById<TextView>(R.id.tv_report).setOnClickListener(View.OnClickListener {
                        popup.dismiss()
                        act.startActivity(
                            Intent(act,ReportPostAct::class.java)
                                    .putExtra("postId",act.postId)
                        )
                    })
                    view.findViewById<TextView>(R.id.tv_copy_url).setOnClickListener(View.OnClickListener {

                    })
                }
            })
    }
}
