package com.zalrevo.userend.main.home.life

import com.zalrevo.userend.util.ShareMenuPop

class LifeShareThemePostActPostMenuPopClosure2(val activity: LifeShareThemePostAct) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(activity, LifeShareThemePostActPostMenuPopClosure2x1(this))
    }
}
