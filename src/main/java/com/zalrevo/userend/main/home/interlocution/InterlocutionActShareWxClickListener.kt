/*
 * Stateless singleton listener whose onClick ignores its view argument, even null, and returns.
 */
package com.zalrevo.userend.main.home.interlocution

import android.view.View

internal object InterlocutionActShareWxClickListener : View.OnClickListener {
  override fun onClick(view: View?): Unit {
    // No-op
  }
}
