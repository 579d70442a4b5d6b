package com.zalrevo.userend.main.home

import com.zalrevo.userend.util.ShareMenuPop

internal class ReplayActPostMenuPopClosure2(val act: ReplayAct) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(act, PostMenuSponsor(this))
    }
}
