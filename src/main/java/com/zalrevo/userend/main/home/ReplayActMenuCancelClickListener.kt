/*
 * Click listener bound to a single EasyPopup that dismisses that popup whenever its view is
 * clicked.
 */
package com.zalrevo.userend.main.home

import android.view.View

import com.zalrevo.userend.views.easypopup.EasyPopup

internal class ReplayActMenuCancelClickListener(private val popup: EasyPopup) : View.OnClickListener {
    override fun onClick(view: View) {
        popup.dismiss()
    }
}
