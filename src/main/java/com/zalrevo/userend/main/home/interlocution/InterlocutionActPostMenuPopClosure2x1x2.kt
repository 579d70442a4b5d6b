package com.zalrevo.userend.main.home.interlocution

import android.view.View

internal object InterlocutionActPostMenuPopClosure2x1x2 : View.OnClickListener {
  override fun onClick(view: View?): Unit {
    // No-op
  }
}
