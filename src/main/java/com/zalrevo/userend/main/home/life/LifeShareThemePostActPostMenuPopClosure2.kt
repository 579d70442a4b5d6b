package com.zalrevo.userend.main.home.life

import com.zalrevo.userend.util.ShareMenuPop

internal class LifeShareThemePostActPostMenuPopClosure2(val act: LifeShareThemePostAct) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(act, LifeShareThemePostActPostMenuPopClosure2x1(this))
    }
}
