package com.zalrevo.userend.main.preparation.demo

import android.view.View

internal object RenovateDemoActivityPostMenuPopClosure2x1x1 : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
