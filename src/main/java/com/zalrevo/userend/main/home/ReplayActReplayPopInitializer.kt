/*
 * Function object that builds a new reply popup for a ReplayAct on each invoke: full screen width,
 * dimmed background, focusable and closable by outside taps, with the activity as its view
 * listener and a ReplayDismissListener that clears input when it closes.
 */
package com.zalrevo.userend.main.home

import com.blankj.utilcode.util.ScreenUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class ReplayActReplayPopInitializer(val act: ReplayAct) : () -> EasyPopup {
    override fun invoke(): EasyPopup {
        return EasyPopup.create(act)
            .setContentView(R.layout.pop_replay)
            .setFocusAndOutsideEnable(true)
            .setWidth(ScreenUtils.getScreenWidth())
            .setBackgroundDimEnable(true)
            .setOnViewListener(act)
            .setOnDismissListener(ReplayDismissListener(this))
    }
}
