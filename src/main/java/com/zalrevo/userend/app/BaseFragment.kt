package com.zalrevo.userend.app

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.app.event.StartFragmentEvent
import com.zalrevo.userend.util.TitleHolder
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus

/**
 * Fragment 基类：setLayoutId 的布局放在 contentView，可见时 initImmersionBar
 */
abstract class BaseFragment : SupportFragment() {
    lateinit var contentView: View
    var titleHolder: TitleHolder? = null
    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(setLayoutId(), container, false)
        initView()
        return contentView
    }

    open fun initView() {}

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.16f).init()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        initImmersionBar()
    }

    /** 数据刷新，FragmentViewPagerAdapter.notifyDataSetChanged 时调用 */
    open fun update(any: Any?) {}

    /** 全屏打开 fragment，由 MainFragment 接收 */
    fun startFragment(fragment: BaseFragment) {
        EventBus.getDefault().post(StartFragmentEvent(fragment))
    }

    fun showProgress(msg: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(_mActivity).apply { setCancelable(false) }
        }
        progressDialog?.setMessage(msg ?: getString(R.string.loading))
        progressDialog?.show()
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
    }

    fun registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        dismissProgress()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
