package com.zalrevo.userend.main.home.life

import android.view.View

object LifeShareThemePostActPostMenuPopClosure2x1x2 : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
