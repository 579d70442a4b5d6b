/*
 * Dismiss listener for the reply popup that clears the activity's reply edit text when it exists,
 * then hides the soft keyboard by toggling it.
 */
package com.zalrevo.userend.main.home

import android.widget.PopupWindow

import com.blankj.utilcode.util.KeyboardUtils

internal class ReplayDismissListener(private val initializer: ReplayActReplayPopInitializer) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        initializer.act.replayEditView?.setText("")
        KeyboardUtils.hideSoftInputUsingToggle(initializer.act)
    }
}
