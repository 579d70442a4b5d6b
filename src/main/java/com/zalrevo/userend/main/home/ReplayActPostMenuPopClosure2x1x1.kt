package com.zalrevo.userend.main.home

import android.view.View

internal object ReplayActPostMenuPopClosure2x1x1 : View.OnClickListener {
    override fun onClick(view: View?) {
        // does nothing
    }
}
