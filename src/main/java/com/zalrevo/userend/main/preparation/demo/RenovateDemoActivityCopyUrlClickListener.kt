/*
 * Shared singleton click listener; its onClick ignores the view and takes no action.
 */
package com.zalrevo.userend.main.preparation.demo

import android.view.View

internal object RenovateDemoActivityCopyUrlClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
