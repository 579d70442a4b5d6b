/*
 * Supplies share data for the post menu, describing it with the loaded demo's community name, or
 * empty text before any demo is loaded.
 */
package com.zalrevo.userend.main.preparation.demo

import com.zalrevo.userend.util.ShareMenuPop

internal class RenovateDemoActivityPostMenuSponsor(val owner: RenovateDemoActivityPostMenuPopInitializer) : ShareMenuPop.SimpleShareSponsor() {
    override fun shareData(): ShareMenuPop.ShareData = ShareMenuPop.simpleShareData().apply {
        val demo = owner.activity.renovateDemo
        description = demo?.communityName ?: ""
    }
}
