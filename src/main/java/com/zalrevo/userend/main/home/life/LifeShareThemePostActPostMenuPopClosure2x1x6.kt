package com.zalrevo.userend.main.home.life

import android.view.View

object LifeShareThemePostActPostMenuPopClosure2x1x6 : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
