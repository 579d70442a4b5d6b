/*
 * Singleton click listener for the moments share entry; onClick ignores its nullable view.
 */
package com.zalrevo.userend.main.home

import android.view.View

internal object ReplayActShareWxCircleClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // does nothing
    }
}
