/*
 * Click listener for a menu's cancel action; it only dismisses the EasyPopup it was built with.
 */
package com.zalrevo.userend.main.preparation.demo

import android.view.View

import com.zalrevo.userend.views.easypopup.EasyPopup

internal class RenovateDemoActivityMenuCancelClickListener(private val popup: EasyPopup) : View.OnClickListener {
    override fun onClick(view: View?) {
        popup.dismiss()
    }
}
