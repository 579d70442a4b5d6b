/*
 * Requests Android runtime permissions through AndPermission with one shared dialog flow. Every
 * overload builds the same chain: it takes the permission groups, runs the caller's Action on
 * grant, and installs a denied handler and a rationale handler before calling start(). The denied
 * handler shows a toast. If the user has refused permanently, it also offers a dialog that leads
 * to the app's permission settings. The rationale dialog lets the user resume or abandon the
 * pending request. Two overloads take an Activity and one takes a Fragment, and only the overloads
 * with deniedAction inform the caller of a denial.
 */
package com.zalrevo.userend.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * Holds no state, so each call builds its own independent request, and dialogs from one call never
 * affect another.
 */
object PermissionRequestSimple {
    /**
     * Each vararg element is a whole array of permission strings, for example two groups passed as
     * two arrays. The spread operator forwards them all to permission(). On denial, this overload
     * only shows the toast and the optional settings dialog, so the caller gets no callback.
     */
    fun requestPermission(activity: Activity,action: Action,vararg groups: Array<String>){
        AndPermission
                .with(activity)
                .permission(*groups)
                .onGranted(action)
                .onDenied(object :Action {
                    // Runs when at least one requested permission is refused. The toast is always
                    // shown, but the settings dialog appears only for permissions the user refused
                    // permanently, because the system would no longer show its own prompt for
                    // those.
                    override fun onAction(permissions: MutableList<String>?) {
                        ToastUtils.showShort("授权失败！")
                        if (AndPermission.hasAlwaysDeniedPermission(activity,permissions)) {
                            // Turns the raw permission names into readable text, which fills the
                            // placeholder of the always-failed message string.
                            val deniedPermissions = Permission.transformText(activity,permissions)
                            val message = activity.getString(R.string.message_permission_always_failed, deniedPermissions)
                            // The setting service is created before the dialog so that both
                            // buttons can reach it. Exactly one of execute() or cancel() is
                            // called, depending on which button is pressed.
                            val settingService = AndPermission.permissionSetting(activity)
                            // setCancelable(false) blocks back-press and outside-touch dismissal.
                            // The dialog can therefore only close through a button, and one of the
                            // setting-service calls always runs.
                            val dialog = AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setTitle(R.string.title_dialog)
                                    .setMessage(message)
                                    .setPositiveButton("设置", object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            // The dialog is closed before the settings screen
                                            // opens, so it is not left behind when the user
                                            // returns.
                                            di.cancel()
                                            settingService.execute()
                                        }
                                    })
                                    .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            // Abandons the settings route, which leaves the
                                            // permissions denied.
                                            settingService.cancel()
                                            di.cancel()
                                        }
                                    }).create()

                            dialog.show()
                    }
                }
                })
                .rationale(object :Rationale{
                    // The library calls this when it decides an explanation is due before asking
                    // again. The executor stays pending until one of the buttons resumes or
                    // cancels it, so this dialog must not be closable any other way.
                    override fun showRationale(context: Context, permissions: MutableList<String>?, executor: RequestExecutor) {

                        // The message uses the context passed by the library, but the dialog below
                        // is built on the captured activity.
                        val message = context.getString(R.string.message_permission_rationale, Permission.transformText(context, permissions))

                        val dialog = AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton("继续",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        // Resumes the paused request, which brings the system
                                        // permission prompt back.
                                        executor.execute()
                                    }
                                })
                                .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        // Abandons the paused request without asking the system
                                        // again.
                                        executor.cancel()
                                    }
                                })
                                .create()

                        dialog.show()
                    }

                })
                .start()


    }

    /**
     * Same flow as the overload above, with a caller-supplied deniedAction that runs on every
     * denial. It runs before the toast, whether or not the refusal is permanent.
     */
    fun requestPermission(activity: Activity,action: Action,deniedAction: Action,vararg groups: Array<String>){
        AndPermission
                .with(activity)
                .permission(*groups)
                .onGranted(action)
                .onDenied(object :Action {
                    override fun onAction(permissions: MutableList<String>?) {
                        // Passes null instead of the denied list, so deniedAction cannot tell
                        // which permissions were refused and must not dereference its argument.
                        deniedAction.onAction(null)
                        ToastUtils.showShort("授权失败！")
                        // This check comes after deniedAction has already run. Any work
                        // deniedAction starts therefore runs alongside the settings dialog rather
                        // than after it.
                        if (AndPermission.hasAlwaysDeniedPermission(activity,permissions)) {
                            val deniedPermissions = Permission.transformText(activity,permissions)
                            val message = activity.getString(R.string.message_permission_always_failed, deniedPermissions)
                            val settingService = AndPermission.permissionSetting(activity)
                            val dialog = AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setTitle(R.string.title_dialog)
                                    .setMessage(message)
                                    .setPositiveButton("设置", object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            di.cancel()
                                            settingService.execute()
                                        }
                                    })
                                    .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            settingService.cancel()
                                            di.cancel()
                                        }
                                    }).create()

                            dialog.show()
                        }
                    }
                })
                .rationale(object :Rationale{
                    override fun showRationale(context: Context, permissions: MutableList<String>?, executor: RequestExecutor) {
                        val message = context.getString(R.string.message_permission_rationale, Permission.transformText(context, permissions))

                        val dialog = AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton("继续",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        executor.execute()
                                    }
                                })
                                .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        executor.cancel()
                                    }
                                })
                                .create()

                        dialog.show()
                    }

                })
                .start()


    }

    /**
     * The Fragment version of the deniedAction overload. fragment.context!! throws if the fragment
     * is not attached, both here and inside the callbacks, so it must be called, and its dialogs
     * shown, while the fragment is attached.
     */
    fun requestPermission(fragment: Fragment,action: Action,deniedAction: Action,vararg groups: Array<String>){
        // The request is bound to the fragment's context. The permanent-denial check and the
        // settings service below, however, are given the fragment itself.
        AndPermission.with(fragment.context!!)
                .permission(*groups)
                .onGranted(action)
                .onDenied(object :Action {
                    override fun onAction(permissions: MutableList<String>?) {
                        deniedAction.onAction(null)
                        ToastUtils.showShort("授权失败！")
                        // Receives the fragment rather than a context, matching the
                        // permissionSetting call a few lines below.
                        if (AndPermission.hasAlwaysDeniedPermission(fragment,permissions)) {
                            val deniedPermissions = Permission.transformText(fragment.context,permissions)
                            // fragment.getString also needs an attached fragment to resolve the
                            // resource.
                            val message = fragment.getString(R.string.message_permission_always_failed, deniedPermissions)
                            val settingService = AndPermission.permissionSetting(fragment)
                            // The settings dialog uses the same non-cancelable rule as the
                            // Activity versions, so one of the setting-service calls always runs.
                            val dialog = AlertDialog.Builder(fragment.context!!)
                                    .setCancelable(false)
                                    .setTitle(R.string.title_dialog)
                                    .setMessage(message)
                                    .setPositiveButton("设置", object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            di.cancel()
                                            settingService.execute()
                                        }
                                    })
                                    .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            settingService.cancel()
                                            di.cancel()
                                        }
                                    }).create()

                            dialog.show()
                        }
                    }
                })
                .rationale(object :Rationale{
                    override fun showRationale(context: Context, permissions: MutableList<String>?, executor: RequestExecutor) {
                        val message = context.getString(R.string.message_permission_rationale, Permission.transformText(context, permissions))

                        // The dialog is built on fragment.context!! rather than on the context
                        // parameter. If the fragment has detached by the time the rationale
                        // appears, this line throws.
                        val dialog = AlertDialog.Builder(fragment.context!!)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton("继续",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        // Resumes the request so that the system prompt is shown
                                        // again.
                                        executor.execute()
                                    }
                                })
                                .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.cancel()
                                        // Ends the pending request, leaving the permissions as
                                        // they were.
                                        executor.cancel()
                                    }
                                })
                                .create()

                        dialog.show()
                    }

                })
                .start()
    }
}
