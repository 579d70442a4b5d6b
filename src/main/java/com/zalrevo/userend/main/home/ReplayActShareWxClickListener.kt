/*
 * Singleton click listener for the chat share entry; onClick ignores its nullable view.
 */
package com.zalrevo.userend.main.home

import android.view.View

internal object ReplayActShareWxClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // does nothing
    }
}
