/*
 * Click listener that closes the EasyPopup passed to its constructor on any click, whatever view
 * was tapped.
 */
package com.zalrevo.userend.main.home.interlocution

import android.view.View
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class InterlocutionActMenuCancelClickListener internal constructor(
  private val popup: EasyPopup
) : View.OnClickListener {
  override fun onClick(v: View?) {
    popup.dismiss()
  }
}
