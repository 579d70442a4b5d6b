package com.zalrevo.userend.main.home.life

import android.view.View

object LifeShareThemePostActPostMenuPopClosure2x1x3 : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
