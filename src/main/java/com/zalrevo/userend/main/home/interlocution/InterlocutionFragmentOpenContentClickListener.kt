/*
 * A shared click listener that, whichever view was tapped, posts an InterlocutionRefreshEvent with
 * event set to 1.
 */
package com.zalrevo.userend.main.home.interlocution

import android.view.View

import com.zalrevo.userend.app.event.InterlocutionRefreshEvent

import org.greenrobot.eventbus.EventBus

internal object InterlocutionFragmentOpenContentClickListener : View.OnClickListener{
        override fun onClick(view: View) {
            EventBus.getDefault().post(InterlocutionRefreshEvent().apply {
                event = 1
            })
        }
    }
