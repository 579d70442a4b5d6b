package com.zalrevo.userend.main.preparation.demo

import com.zalrevo.userend.util.ShareMenuPop

/**
 * Each call builds a new menu; its sponsor reaches the activity through this initializer.
 */
internal class RenovateDemoActivityPostMenuPopInitializer(val activity: RenovateDemoActivity) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop = ShareMenuPop(activity, RenovateDemoActivityPostMenuSponsor(this))
}
