/*
 * Stateless singleton listener: onClick accepts any view, including null, and returns without
 * acting.
 */
package com.zalrevo.userend.main.home.interlocution

import android.view.View

internal object InterlocutionActShareQqClickListener : View.OnClickListener {
  override fun onClick(view: View?): Unit {
    // No-op
  }
}
