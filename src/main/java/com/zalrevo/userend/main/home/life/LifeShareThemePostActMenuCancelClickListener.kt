/*
 * Closes the popup it was constructed with when a view is clicked, such as the menu's cancel
 * button.
 */
package com.zalrevo.userend.main.home.life

import android.view.View

import com.zalrevo.userend.views.easypopup.EasyPopup

class LifeShareThemePostActMenuCancelClickListener(private val popup: EasyPopup) : View.OnClickListener {

    override fun onClick(view: View) {
        popup.dismiss()
    }

}
