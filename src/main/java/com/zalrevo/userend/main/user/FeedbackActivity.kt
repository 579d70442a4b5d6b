/*
 * A feedback screen: it sets a simple title with its divider hidden and, on tapping submit, sends
 * the trimmed text with a fixed label type for the cached user's id. The request runs on an IO
 * thread and its result is handled on the main thread: success shows a toast and closes the
 * screen, and failure goes to the shared network error handler.
 */
package com.zalrevo.userend.main.user

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {

  override fun init() {
    setContentView(R.layout.act_feedback)
    super.init()
  }

  override fun initAction() {
    titleHolder = TitleHolder.initSimpleTitle(this, "意见反馈")
    titleHolder.titleDivide.visibility =View .GONE;
    findViewById<TextView>(R.id.submit).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val userService = RetrofitManager.getRetrofit().create(UserService::class.java)
        val userId = UserCache.getInstance().entry.userId
        val params = HashMap<String, String>()
        // Text is trimmed but not checked, so blank input is still sent.
        params["content"] = findViewById<AppCompatEditText>(R.id.et_feed_back).text.toString().trim()
        params["labelType"] = "1"
        userService
          .feedBack(userId, params)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            dismissProgress()
            ToastUtils.showShort("反馈已提交")
            finish()
          }, {
            dismissProgress()
            // The screen stays open on failure, so the entered text is kept.
            NetworkError.error(this@FeedbackActivity,it)
          })
      }
    })
  }

}
