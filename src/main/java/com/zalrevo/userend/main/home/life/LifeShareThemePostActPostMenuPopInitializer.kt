package com.zalrevo.userend.main.home.life

import com.zalrevo.userend.util.ShareMenuPop

class LifeShareThemePostActPostMenuPopInitializer(val activity: LifeShareThemePostAct) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop {
        return ShareMenuPop(activity, LifeShareThemePostActPostMenuSponsor(this))
    }
}
