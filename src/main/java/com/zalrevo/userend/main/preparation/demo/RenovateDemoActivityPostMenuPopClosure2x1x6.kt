package com.zalrevo.userend.main.preparation.demo

import android.view.View

internal object RenovateDemoActivityPostMenuPopClosure2x1x6 : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
