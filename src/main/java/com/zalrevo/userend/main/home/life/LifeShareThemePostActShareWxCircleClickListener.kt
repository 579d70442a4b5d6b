/*
 * Click listener object; its onClick ignores the view and does nothing.
 */
package com.zalrevo.userend.main.home.life

import android.view.View

object LifeShareThemePostActShareWxCircleClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
