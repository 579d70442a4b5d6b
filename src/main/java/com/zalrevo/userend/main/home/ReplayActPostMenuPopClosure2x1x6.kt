package com.zalrevo.userend.main.home

import android.view.View

internal object ReplayActPostMenuPopClosure2x1x6 : View.OnClickListener {
    override fun onClick(view: View) {
        // does nothing
    }
}
