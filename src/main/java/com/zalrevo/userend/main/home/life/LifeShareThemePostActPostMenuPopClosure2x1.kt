package com.zalrevo.userend.main.home.life

import com.zalrevo.userend.util.ShareMenuPop

class LifeShareThemePostActPostMenuPopClosure2x1(val factory: LifeShareThemePostActPostMenuPopClosure2) : ShareMenuPop.SimpleShareSponsor() {

    override fun shareData(): ShareMenuPop.ShareData = ShareMenuPop.simpleShareData().apply {
        description = factory.activity.theme?.themeTitle ?: ""
    }

}
