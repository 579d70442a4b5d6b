/*
 * Supplies share data for the theme post menu: the simple default data, with the activity's theme
 * title, or "" if there is no theme, as its description.
 */
package com.zalrevo.userend.main.home.life

import com.zalrevo.userend.util.ShareMenuPop

class LifeShareThemePostActPostMenuSponsor(val factory: LifeShareThemePostActPostMenuPopInitializer) : ShareMenuPop.SimpleShareSponsor() {

    override fun shareData(): ShareMenuPop.ShareData = ShareMenuPop.simpleShareData().apply {
        description = factory.activity.theme?.themeTitle ?: ""
    }

}
