/*
 * Settings screen that shows the app version, asks for confirmation before logging out, starts an
 * upgrade check and decrypts locally stored log files. Decryption runs on the io scheduler while a
 * progress indicator is shown, and both the success and failure paths return to the main thread to
 * dismiss it and show a toast.
 */
package com.zalrevo.userend.main.user

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.chat.MyChatStart
import com.zalrevo.userend.util.TitleHolder
import com.tencent.bugly.beta.Beta
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Objects

/**
 * 设置页面
 */
class SettingActivity : BaseActivity() {

  override fun init() {
    setContentView(R.layout.act_setting)
    super.init()
  }

  override fun initAction() {
    TitleHolder.initSimpleTitle(this, "设置")

    findViewById<TextView>(R.id.vision_code).text = AppUtils.getAppVersionName()

    findViewById<TextView>(R.id.login_out).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        showLoginOutDialog()
      }
    })

    findViewById<TextView>(R.id.check_update).setOnClickListener {
      // Starts a user-triggered, non-silent upgrade check.
      Beta.checkUpgrade(true, false);
    }

    findViewById<TextView>(R.id.function_introduction).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Progress is shown before the background work, and each of the two subscribe callbacks
        // dismisses it.
        showProgress()
        // Decrypt every Logan log file that has no decrypted "read" copy yet
        Observable.just(1)
          .subscribeOn(Schedulers.io())
          .flatMap {
            // If the external files directory is unavailable, requireNonNull throws inside
            // flatMap, so the error callback shows the failure toast.
            val filePath = Objects.requireNonNull(applicationContext.getExternalFilesDir(null)).absolutePath + java.io.File.separator + "logan_v1"
            val rawFile = java.io.File(filePath)
            if (rawFile.exists()){
              for (item in rawFile.listFiles()) {
                val name = item.name
                // Names containing "read" are the outputs, so they are skipped; a source named
                // "abc" yields "abcread", and a later run rewrites that copy because the
                // FileOutputStream truncates it.
                if (!name.contains("read")) {
                  val fis = java.io.FileInputStream(item)
                  val outPath = Objects.requireNonNull(applicationContext.getExternalFilesDir(null)).absolutePath + java.io.File.separator + "logan_v1" + java.io.File.separator + item.name + "read"
                  val outFile = java.io.File(outPath)
                  outFile.createNewFile()
                  val parser = com.zalrevo.userend.LoganParser("0123456789012345".toByteArray(),"0123456789012345".toByteArray())
                  val fop = java.io.FileOutputStream(outFile)
                  parser.parse(fis,fop)
                }
              }
            }

            // Emits a single item only after every file has been processed, so the success toast
            // appears once.
            Observable.just(1)
          }
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            dismissProgress()
            ToastUtils.showShort("解密日志成功")
          },{
            dismissProgress()
            ToastUtils.showShort("解密日志失败")
          })
      }

    })
  }

  /**
   * Only the positive button logs out; the negative button has no listener and just closes the
   * dialog.
   */
  private fun showLoginOutDialog() {
    AlertDialog.Builder(this)
      .setTitle("退出登录")
      .setMessage("是否确认退出登录？")
      .setPositiveButton("确定") { dialog, which ->
        MyChatStart.loginOut()
      }
      .setNegativeButton("取消", null)
      .show()
  }

}
