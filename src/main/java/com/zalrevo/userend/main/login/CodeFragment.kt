/*
 * Screen for entering a four-digit SMS code sent to the phone number passed in the arguments. A
 * single edit field takes the typed digits and copies them into four display boxes, selecting the
 * box that will hold the next digit. When four digits are present (or the keyboard Go action
 * fires) and the "isLogin" flag is false, the code is checked through UserService, and success
 * moves on to PasswrodFragment. The fragment is also its own Runnable: a Handler reposts it every
 * second to count `time` down, and the resend label only accepts taps once the countdown has
 * cleared it.
 */
package com.zalrevo.userend.main.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.converter.CodeErrorException
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fgt_sms_code.view.*

import kotlin.math.min

class CodeFragment : BaseFragment(), Runnable {
    override fun initImmersionBar() {

    }

    override fun setLayoutId(): Int = R.layout.fgt_sms_code

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        view?.apply {
            val phone = arguments?.getString("phone") ?: ""
            val format = tv_notice.text.toString().replace("xx", phone)
            val style = SpannableString(format)
            val colorPrimary = ContextCompat.getColor(_mActivity, R.color.orange)
            // highlight the phone number inserted into the notice text
            style.setSpan(ForegroundColorSpan(colorPrimary), 8, 8 + phone.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_notice.text = style
            codes = arrayOf(tv_code_0, tv_code_1, tv_code_2, tv_code_3)
            codes[0].isSelected = true
            et_code.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Moves the cursor to the end before every change, so typing always appends
                    // and the boxes fill left to right.
                    et_code.setSelection(et_code.length())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        (0 until s.length).forEach {
                            codes[it].text = s[it].toString()
                        }
                        (s.length until codes.size).forEach {
                            codes[it].text = ""
                        }
                        (0 until codes.size).forEach {
                            // Selects the box for the next digit, capped at the last box. With 2
                            // digits, box 2 is selected; with 4 digits, min(4, 3) selects box 3.
                            if (it == min(s.length, codes.size - 1)) {
                                codes[min(s.length, codes.size - 1)].isSelected = true
                            } else {
                                codes[it].isSelected = false
                            }
                        }
                    }
                    // Any edit hides the previous verification error.
                    tv_error_code.visibility = View.INVISIBLE
                }
            })
            et_code.requestFocus()
            // Always returns true, so the keyboard action is consumed even when it is not Go.
            et_code.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!arguments?.getBoolean("isLogin", false)!!) {
                        checkCode()
                    }
                }
                true
            }
            // A second watcher that starts verification automatically on the fourth digit. It can
            // fire together with the Go action, which `checking` deduplicates.
            et_code.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null && s.length == 4) {
                        if (!arguments?.getBoolean("isLogin", false)!!) {
                            checkCode()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            back.setOnClickListener { pop() }
            tv_get_code.setOnClickListener {
                val tv = it as TextView
                // An empty label means the countdown has finished. While seconds are shown, taps
                // are ignored.
                if (tv.text.isEmpty()) {
                    showProgress(null)
                    RetrofitManager.retrofit.create(CommonService::class.java)
                            .smsRequest(hashMapOf<String, String>().apply {
                                put("phone", phone)
                                // opeType is "2" when the "isPassword" argument is true and "1"
                                // otherwise.
                                put("opeType", if (arguments?.get("isPassword") == true) "2" else "1")
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                dismissProgress()
                                // A successful send resets the counter to 60 and restarts the
                                // one-second ticks.
                                time = 60
                                startCountDownTime()
                            }, { throwable: Throwable ->
                                dismissProgress()
                                NetworkError.error(_mActivity, throwable)
                            })
                }
            }
        }
        // Starts the countdown as soon as the view is built, so resending is blocked until it runs
        // out.
        startCountDownTime()
    }

    private lateinit var codes: Array<TextView>
    private val handler by lazy { Handler() }
    private var checking = false
    private fun checkCode() {
        view?.apply {
            // Runs only with exactly four digits and no request in flight. `checking` is cleared
            // in both result paths so a later attempt can run.
            if (et_code.length() == 4 && !checking) {
                checking = true
                val phone = arguments?.getString("phone") ?: ""
                RetrofitManager.retrofit.create(UserService::class.java)
                        .checkCode(phone, et_code.text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            checking = false
                            dismissProgress()
                            // Passes the phone, the verified code and the "isPassword" flag on to
                            // the next screen.
                            start(PasswrodFragment.newInstance(phone, et_code.text.toString(), arguments?.getBoolean("isPassword", false)!!))
                        }, { throwable: Throwable ->
                            checking = false
                            dismissProgress()
                            when (throwable) {
                                is CodeErrorException -> {
                                    view?.tv_error_code?.text = throwable.resultMessage ?: ""
                                    view?.tv_error_code?.visibility = View.VISIBLE
                                }
                                else -> NetworkError.error(_mActivity, throwable)
                            }
                        })
            }
        }
    }

    /**
     * Decremented before use by run(), so starting from 60 the label shows 59s after the first
     * tick and is cleared on the tick where it reaches 0.
     */
    var time = 60
    @SuppressLint("SetTextI18n")
    override fun run() {
        // Reposts itself only while time remains. Clearing the label at zero ends the loop and
        // re-enables the resend tap.
        if (--time > 0) {
            handler.postDelayed(this, 1000)
            view?.tv_get_code?.text = "重新发送（${time}s）"
        } else {
            view?.tv_get_code?.text = ""
        }
    }

    fun startCountDownTime() {
        // Each call queues one more tick. Calling it while a countdown is running would make two
        // chains decrement the same counter.
        handler.postDelayed(this, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so the reposting Runnable stops once the fragment is destroyed.
        handler.removeCallbacks(this)
    }
}
