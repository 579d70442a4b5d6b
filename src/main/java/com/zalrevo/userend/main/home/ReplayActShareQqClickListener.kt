/*
 * Singleton click listener for the QQ share entry; onClick ignores its nullable view.
 */
package com.zalrevo.userend.main.home

import android.view.View

internal object ReplayActShareQqClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // does nothing
    }
}
