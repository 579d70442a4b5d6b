package com.zalrevo.userend.main.home

import com.zalrevo.userend.util.ShareMenuPop

internal class ReplayActPostMenuPopInitializer(val act: ReplayAct) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(act, ReplayActPostMenuSponsor(this))
    }
}
