/*
 * Collects a phone number, asks the server for an SMS code for it, and on success shows
 * CodeFragment in fl_content with that phone and isPassword set to true. The text watcher keeps
 * the clear icon and the next button's selected state in step with the input. The click handler
 * reads that selected state as its enabled flag. Back presses pop any shown fragment before the
 * activity finishes.
 */
package com.zalrevo.userend.main.login

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class ChangePasswordActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_login_phone)
        super.init()
    }

    override fun initAction() {
        findViewById<AppCompatEditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.iv_clean_phone).visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                // Selected only at exactly 11 characters, so 10 or 12 leaves it off; a null
                // Editable compares null == 11 and gives false.
                findViewById<TextView>(R.id.tv_next).isSelected = s?.length == 11
            }
        })
        findViewById<TextView>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_clean_phone).setOnClickListener { findViewById<AppCompatEditText>(R.id.et_phone_number).setText("") }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Clicks do nothing unless the last edit left exactly 11 characters.
            if (findViewById<TextView>(R.id.tv_next).isSelected) {
                val et_phone_number = findViewById<AppCompatEditText>(R.id.et_phone_number)
                val phone = et_phone_number.text.toString().trim()
                showProgress()
                (RetrofitManager.retrofit.create(CommonService::class.java)).smsRequest(HashMap<String, String>().apply {
                    put("phone", phone)
                    put("opeType", "2")
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dismissProgress()

                            // The trimmed phone is passed on so CodeFragment works with the same
                            // number the code was requested for.
                            loadRootFragment(R.id.fl_content, CodeFragment().apply {
                                arguments = Bundle().apply {
                                    putString("phone", phone)
                                    putBoolean("isPassword", true)
                                }
                            })
                        }, {
                            dismissProgress()
                            // On failure no fragment is loaded and the user stays on the phone
                            // entry.
                            NetworkError.error(this, it)
                        })
            }
        }
    }

    override fun onBackPressedSupport() {
        // A count above zero means CodeFragment is showing, so back returns to phone entry;
        // otherwise the keyboard is hidden and the activity closes.
        if (supportFragmentManager.backStackEntryCount > 0)
            pop()
        else {
            hideSoftWindow()
            finish()
        }
    }
}
