/*
 * Shows the signed-in user's role-specific profile screen. initAction first sets the title and
 * section visibility from the cached user type, then wires the clicks and fetches fresh user info.
 * The response fills the name, masked phone, company and count views. A RESULT_OK returning from
 * any launched screen triggers the fetch again.
 */
package com.zalrevo.userend.main.manager.business

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.main.manager.business.designer.RenovateDemoListActivity
import com.zalrevo.userend.main.manager.business.designer.UploadDemoActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_home_user_info.*

class HomeUserInfoActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_home_user_info)
        super.init()
    }

    override fun initAction() {
        refreshUserTypeInfo()

        tv_upload_demo.setOnClickListener {
            // Request code 100 is not checked in onActivityResult, which refetches on any
            // RESULT_OK.
            startActivityForResult(Intent(this, UploadDemoActivity::class.java), 100)
        }
        ll_upload_demo.setOnClickListener {
            startActivity(Intent(this, RenovateDemoListActivity::class.java))
        }
        requestInfo()
    }

    private fun refreshUserTypeInfo() {
        val user = UserCache.getInstance()
        // Type 2 shows the company and upload sections, while types 3 and 4 hide them. Any other
        // type keeps the layout's default visibility and sets no title.
        when (user.entry.type) {
            2 -> {
                //设计师
                TitleHolder.initSimpleTitle(this, "我是设计师")
                ll_company_info.visibility = View.VISIBLE
                v_company_info_divide.visibility = View.VISIBLE
                fl_upload_demo.visibility = View.VISIBLE
                ll_upload_demo.visibility = View.VISIBLE
                tv_count_hint.text = "我的案例"

            }
            3 -> {
                //导购
                TitleHolder.initSimpleTitle(this, "我是导购")
                ll_company_info.visibility = View.GONE
                v_company_info_divide.visibility = View.GONE
                fl_upload_demo.visibility = View.GONE
                ll_upload_demo.visibility = View.GONE
                tv_count_hint.text = "服务客户"
            }
            4 -> {
                //工程部

                TitleHolder.initSimpleTitle(this, "我是工程部")
                ll_company_info.visibility = View.GONE
                v_company_info_divide.visibility = View.GONE
                fl_upload_demo.visibility = View.GONE
                ll_upload_demo.visibility = View.GONE
                tv_count_hint.text = "服务客户"
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestInfo() {
        showProgress(null)

        // The request uses the cached userId and runs on the io scheduler, with results delivered
        // on the main thread. Both the success and error branches dismiss the progress shown
        // above.
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .getUserInfoById(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // A null body skips refreshUI, so the views keep their previous text.
                    it?.let {
                        refreshUI(it)
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun refreshUI(userInfo: UserInfo) {
        // This masks the middle four digits of the first run of eleven digits, so 13812345678
        // becomes 138****5678. A phone with no such run is left unchanged, and a null phone shows
        // as empty.
        link_phone.text = userInfo.phone?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2") ?: ""

        // Type 4 shows only the nickname. Other types prefer belongToInfo's remarkName, then fall
        // back to the nickname, then to an empty string.
        tv_name.text = if(userInfo.type==4)  userInfo.nickname ?: "" else userInfo.belongToInfo?.remarkName ?: userInfo.nickname ?: ""
        tv_company_name.text = userInfo.belongToInfo?.companyName ?: ""
        // The text is empty when belongToInfo or the count is null.
        tv_server_customer_count.text = userInfo.belongToInfo?.serviceCount?.toString() ?: ""
        tv_upload_demo_count.text = userInfo.belongToInfo?.caseCount?.toString() ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancel, leaves the shown data as it was.
        if(resultCode== RESULT_OK) {
            requestInfo()
        }
    }

}
