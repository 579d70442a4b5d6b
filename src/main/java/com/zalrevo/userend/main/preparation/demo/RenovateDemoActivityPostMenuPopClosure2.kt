package com.zalrevo.userend.main.preparation.demo

import com.zalrevo.userend.util.ShareMenuPop

internal class RenovateDemoActivityPostMenuPopClosure2(val activity: RenovateDemoActivity) : () -> ShareMenuPop {
    override fun invoke(): ShareMenuPop = ShareMenuPop(activity, PostMenuSponsor(this))
}
