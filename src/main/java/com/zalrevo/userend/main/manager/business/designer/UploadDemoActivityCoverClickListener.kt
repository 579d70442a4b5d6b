/*
 * On click, requests storage and camera permissions, then opens the photo chooser for the demo
 * cover.
 */
package com.zalrevo.userend.main.manager.business.designer

import android.view.View

import com.zalrevo.userend.util.PermissionRequestSimple
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission

/**
 * Keeps the activity so the action that runs once permission is granted can call choosePhoto with
 * CHOOSE_COVER.
 */
internal class UploadDemoActivityCoverClickListener(val uploadActivity: UploadDemoActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        PermissionRequestSimple.requestPermission(
            uploadActivity, Action { uploadActivity.choosePhoto(UploadDemoActivity.CHOOSE_COVER) },
            Permission.Group.STORAGE,
            Permission.Group.CAMERA
        )
    }
}
