/*
 * Collects a new password twice and, once both entries are at least six characters long and
 * identical, submits either a password reset or a new registration. Both requests use the phone
 * number and verification code passed in the fragment arguments. Each text watcher re-runs
 * checkSelectButton on both fields, which sets the selected state of the next button and writes an
 * error message in advance. The click handler then either calls the request chosen by the
 * isPassword argument or reveals that message. Both requests run on an IO thread, handle the reply
 * on the main thread, and on success return the phone and typed password to the calling activity
 * before finishing it.
 */
package com.zalrevo.userend.main.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.request.RegisterRequestBody
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.converter.CodeErrorException
import com.zalrevo.userend.request.user.LoginParameter
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fgt_password.view.*

/**
 * 注册 - 设置密码
 * 设置密码、重置密码、
 * Params [phone] [code] [isPassword] true 重置密码 false 设置密码
 */
class PasswrodFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(phone: String, code: String, isPassword: Boolean = false) : PasswrodFragment {
            val args = Bundle()
            args.putString("phone", phone)
            args.putString("code", code)
            args.putBoolean("isPassword", isPassword)
            val fragment = PasswrodFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setLayoutId(): Int = R.layout.fgt_password

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Listeners are attached only when the fragment view exists; with a null view nothing is
        // wired.
        view?.let { view ->

            view.et_password.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // The clear icon follows whether this field has text, and the check receives
                    // this field plus the other one, so equality is judged on both entries
                    // whichever field changed.
                    view.iv_clean_password.visibility = if(!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                    checkSelectButton(s, view.et_password_2.text)
                    // This runs after checkSelectButton has written its message, so any edit hides
                    // the error; the message becomes visible only on a rejected click or a failed
                    // request.
                    view.tv_error_password.visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            view.et_password_2.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    view.iv_clean_password2.visibility = if(!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                    checkSelectButton(s, view.et_password.text)
                    view.tv_error_password.visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            view.tv_next.setOnClickListener {
                // Selection is the gate: checkSelectButton sets it to true only when both entries
                // are at least six characters long and equal.
                if(it.isSelected){
                    // A true isPassword argument means a reset; false means registration.
                    if(arguments?.getBoolean("isPassword")!!){ // 重置密码
                        changePassword()
                    }else{ // 注册设置密码
                        registerUser()
                    }
                } else {
                    // Shows whichever message checkSelectButton last wrote, either the too-short
                    // text or the mismatch text.
                    view.tv_error_password.visibility = View.VISIBLE
                }
            }

            view.back.setOnClickListener {
                pop()
            }

            view.iv_clean_password.setOnClickListener {
                // Clearing through setText fires this field's watcher, which hides the icon and
                // rechecks the button.
                view.et_password.setText("")
            }

            view.iv_clean_password2.setOnClickListener {
                view.et_password_2.setText("")
            }

        }
    }

    override fun initImmersionBar() {
    }

    /**
     * 重置密码
     */
    fun changePassword(){
        view?.let { view->
            val userService = RetrofitManager.retrofit.create(UserService::class.java)
            val requestBody = LoginParameter()
            // Missing arguments become empty strings rather than null.
            requestBody.phone = arguments?.getString("phone") ?: ""
            requestBody.authCode = arguments?.getString("code") ?: ""
            requestBody.password = view.et_password.text.toString()
            userService.changePassword(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        (_mActivity as BaseActivity).hideSoftWindow()
                        // The view is read again at callback time because the reply arrives later;
                        // if the view is gone, toString on the null text yields the string "null"
                        // as the password extra.
                        _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("password", this@PasswrodFragment.view?.et_password?.text.toString()).putExtra("phone", arguments?.getString("phone")))
                        // Finishing the activity, not just popping this fragment, closes the whole
                        // flow and delivers the result.
                        _mActivity.finish()
                    }, {
                        dismissProgress()
                        // Rejections from the server arrive as CodeErrorException and are shown
                        // inline with their message, or empty text if there is none; every other
                        // error is passed to NetworkError.
                        if(it is CodeErrorException) {
                            this@PasswrodFragment.view?.tv_error_password?.let { textView ->
                                textView.text = it.resultMessage ?: ""
                            }
                            this@PasswrodFragment.view?.tv_error_password?.visibility = View.VISIBLE
                        } else {
                            NetworkError.error(_mActivity, it)
                        }
                    })
        }
    }

    /**
     * 注册用户
     */
    fun registerUser(){
        view?.let { view->
            val userService = RetrofitManager.retrofit.create(UserService::class.java)
            val requestBody = RegisterRequestBody()
            requestBody.phone = arguments?.getString("phone") ?: ""
            requestBody.authCode = arguments?.getString("code") ?: ""
            // The request carries the MD5 hex digest of the typed password, while the result
            // extras below carry the typed text itself.
            requestBody.password = EncryptUtils.encryptMD5ToString(view.et_password.text.toString())
            // City info comes from the host activity's intent under locationCity and may be null.
            requestBody.cityInfo = _mActivity.intent.getParcelableExtra<CityInfo?>("locationCity")
            userService.register(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        (_mActivity as BaseActivity).hideSoftWindow()
                        ToastUtils.showShort("注册成功")
                        _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("phone", arguments?.getString("phone") ?: "")
                                .putExtra("password", this@PasswrodFragment.view?.et_password?.text.toString()))
                        _mActivity.finish()
                    }, {
                        dismissProgress()
                        // Uses the same inline-or-NetworkError split as the reset path.
                        if(it is CodeErrorException) {
                            this@PasswrodFragment.view?.tv_error_password?.let { textView ->
                                textView.text = it.resultMessage ?: ""
                            }
                            this@PasswrodFragment.view?.tv_error_password?.visibility = View.VISIBLE
                        } else {
                            NetworkError.error(_mActivity, it)
                        }
                    })
        }
    }

    /**
     * 检测是否可以提交，如果可以，则供用户点击下一步按钮
     */
    fun checkSelectButton(
            oldPassword: Editable?,
            newPassword: Editable?
    ){
        // Both fields must be non-null and at least six characters long; for example, lengths 6
        // and 5 fail here and set the too-short message even when the first five characters match.
        if(oldPassword != null && newPassword != null && oldPassword.length >= 6 && newPassword.length >= 6){
            // Compares text content rather than the Editable objects: "abc123" twice selects the
            // button, while "abc123" and "abc124" deselect it and set the mismatch message.
            if(oldPassword.toString() == newPassword.toString()){
                view?.let { view->
                    view.tv_next?.let {
                        it.isSelected = true
                    }
                }
            } else {
                view?.let { view->
                    view.tv_next?.let {
                        it.isSelected = false
                    }
                }
                view?.let { view->
                    view.tv_error_password?.let {
                        it.text = "两次密码输入不同，请重新输入"
                    }
                }
            }
        } else {
            // Deselecting here keeps a button that was selected by an earlier valid pair from
            // staying active after either field is shortened.
            view?.let { view->
                view.tv_next?.let {
                    it.isSelected = false
                }
            }
            view?.let { view->
                view.tv_error_password?.let {
                    it.text = "密码长度过短"
                }
            }
        }
    }

}
