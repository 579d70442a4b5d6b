/*
 * Creates the reply input popup for PostDetailAct and hands its edit field and target-name label
 * back to the activity, which fills and reads them, while the send button delegates to
 * act.requestReplayPost.
 */
package com.zalrevo.userend.main.home

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.views.easypopup.EasyPopup

internal class PostDetailActReplayPopInitializer(
    private val act: PostDetailAct
) : () -> EasyPopup {

    override fun invoke(): EasyPopup {
        return EasyPopup.create(act).setContentView(R.layout.pop_replay)
            .setFocusAndOutsideEnable(true).setWidth(ScreenUtils.getScreenWidth()).setBackgroundDimEnable(true)
            .setOnDismissListener(object : PopupWindow.OnDismissListener {
                // Every dismissal, by outside touch or otherwise, clears the draft text and hides
                // the keyboard so the next reply starts empty.
                override fun onDismiss() {
                    act.replayEditView?.setText("")
                    KeyboardUtils.hideSoftInputUsingToggle(act)
                }
            })
            .setOnViewListener(object : EasyPopup.OnViewListener {
                override fun initViews(view: View, popup: EasyPopup) {
                    // Stored on the activity so it can preset the reply target and read the typed
                    // text outside this popup.
                    act.replayEditView = view.findViewById<EditText>(R.id.et_replay)
                    act.replayTargetName = view.findViewById<TextView>(R.id.tv_replay_to_user)
                    view.findViewById<TextView>(R.id.tv_replay_post).setOnClickListener(View.OnClickListener {
                        act.requestReplayPost()
                    })
                }
            })
    }
}
