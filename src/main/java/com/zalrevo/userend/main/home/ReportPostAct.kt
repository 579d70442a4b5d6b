/*
 * Screen for reporting a post. It reads the post id from the "postId" extra and requires either a
 * typed reason or a chosen category. It then sends a PostReportRequestBody through PostService,
 * making the call on an IO thread and handling the result on the main thread. The subscription is
 * stored so that onDestroy can dispose it if the activity closes before the reply arrives.
 */
package com.zalrevo.userend.main.home

import android.annotation.SuppressLint
import android.support.v7.widget.AppCompatEditText
import android.widget.RadioButton
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.request.PostReportRequestBody
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReportPostAct : BaseActivity() {

    /**
     * A missing intent or extra falls back to 0.
     */
    private val postId: Int by lazy {
        intent?.getIntExtra("postId", 0) ?: 0
    }
    private var disposable: Disposable? = null

    override fun init() {
        setContentView(R.layout.act_report_post)
        super.init()
    }

    override fun initView() {
        TitleHolder.initSimpleTitle(this, "举报")
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            requestReport()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestReport() {
        if (!isValid()) return
        showProgress()
        disposable = RetrofitManager.retrofit.create(PostService::class.java)
            .reportPost(
                PostReportRequestBody().also {
                    it.postId = postId
                    // The reason is sent as typed, without the trim that isValid applies.
                    it.reason = findViewById<AppCompatEditText>(R.id.et_post_content)?.text.toString()
                    // The category code is 1 for rb_ad, 2 for rb_nike and 3 for rb_sex, checked in
                    // that order. It is null when none is checked, which leaves only the typed
                    // reason.
                    it.rdId =
                            if (findViewById<RadioButton>(R.id.rb_ad).isChecked) 1
                            else if (findViewById<RadioButton>(R.id.rb_nike).isChecked) 2
                            else if (findViewById<RadioButton>(R.id.rb_sex).isChecked) 3
                            else null
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success, the screen shows a confirmation, finishes, and then hides the
                // progress indicator.
                ToastUtils.showShort("举报内容已提交")
                finish()
                dismissProgress()
            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Rejects the report only when the trimmed text is empty and no category is checked. If the
     * field is not found, the text is null and the check passes.
     */
    private fun isValid(): Boolean {
        val text = findViewById<AppCompatEditText>(R.id.et_post_content)?.text?.trim()
        if (text?.isEmpty() == true &&
            !findViewById<RadioButton>(R.id.rb_ad).isChecked &&
            !findViewById<RadioButton>(R.id.rb_nike).isChecked &&
            !findViewById<RadioButton>(R.id.rb_sex).isChecked
        ) {
            ToastUtils.showShort("举报内容不能为空")
            return false
        }
        return true
    }
}
