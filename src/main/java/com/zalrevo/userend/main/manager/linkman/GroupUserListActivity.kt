/*
 * Shows the contacts tied to one order in a pull-to-refresh list, where each row can be dialled,
 * deleted or renamed. The server list from contactsList fills the adapter. A delete removes its
 * row locally once the server confirms it. The title button switches the adapter's edit mode;
 * leaving that mode sends one putContacts request per renamed row. The shared requestCount counts
 * those requests down as their replies arrive, so the list reloads once, after the last reply.
 */
package com.zalrevo.userend.main.manager.linkman

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.RenovateGroupUser
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_with_title_recycler.*

@SuppressLint("CheckResult")
class GroupUserListActivity : BaseActivity() {

    // Number of rename requests still pending before the list is refreshed
    private var requestCount = 0

    private val adapter = GroupUserAdapter()

    // Read lazily from the launch intent; a missing extra gives 0, which is passed on to
    // contactsList unchanged.
    private val orderId by lazy {
        intent.getIntExtra("orderId", 0)
    }

    // Defaults to 0 when the extra is absent and is handed to the adapter through setOrderUserId.
    private val orderUserId by lazy {
        intent.getIntExtra("orderUserId", 0)
    }

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "相关联系人")
        titleHolder.rightBtn.setTextColor(ContextCompat.getColor(this, R.color.orange))
        // Outside edit mode a tap enters it and relabels the button; inside edit mode a tap hands
        // off to requestConfirm, which decides when edit mode ends.
        titleHolder.initBtns(R.string.change, View.OnClickListener {
            if (adapter.isChange) {
                requestConfirm()
            } else {
                adapter.setIsChange()
                titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
            }
        })
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.call -> {
                    val item = adapter.getItem(position)!!
                    callLinkMan(item)
                }
                R.id.delete -> showDeleteDialog(position)
            }
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        adapter.setOrderUserId(orderUserId)
        refresh_layout.setOnRefreshListener { requestList() }
        requestList()
    }

    private fun callLinkMan(item: RenovateGroupUser) {
        // Rows without a phone ignore the tap; ACTION_DIAL only opens the dialer with the number
        // filled in, and any launch failure becomes a toast.
        item.phone?.run {
            val intent = Intent()
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:$this")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showShort("通话失败")
            }
        }
    }

    private fun showDeleteDialog(position: Int) {
        AlertDialog.Builder(this).apply {
            // A null nickname leaves an empty name inside the quotes of the dialog title.
            setTitle("删除\" ${adapter.getItem(position)?.contactNickname ?: ""}\"")
            setMessage("确认删除该联系人电话，同时将此人从该工地的装修管理中移出？")
            setNegativeButton("取消", null)
            setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                deleteLinkMan(position)
            })
            create().show()
        }
    }

    // The position is the one captured when the dialog opened; the row is removed locally only on
    // success, with no reload.
    private fun deleteLinkMan(position: Int) {
        showProgress()
        val service = RetrofitManager.retrofit.create(OrderService::class.java)
        val userId = UserCache.getInstance().entry!!.userId
        service.deleteContacts(userId, adapter.getItem(position)!!.docId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    adapter.remove(position)
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun requestList() {
        // The spinner is shown for both pull-downs and code-started loads, and it is cleared on
        // success and on error alike.
        refresh_layout.isRefreshing = true
        val service = RetrofitManager.retrofit.create(OrderService::class.java)
        val userId = UserCache.getInstance().entry!!.userId
        service.contactsList(userId, orderId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refresh_layout.isRefreshing = false
                    // The server's list replaces every row, so any unsaved newName edits are
                    // dropped.
                    adapter.setNewData(it)
                }, {
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    private fun requestConfirm() {
        val data = adapter.data
        // Replies are observed on the main thread, so none can run until this loop ends and the
        // count is complete; with three renamed rows the count reaches 3 before any reply
        // decrements it.
        requestCount = 0
        data.forEach {
            // A row is skipped when newName is empty or still equals the current nickname.
            if (!TextUtils.isEmpty(it.newName) && it.newName != it.contactNickname) {
                requestCount += 1
                updateUser(it)
            }
        }
        // With nothing renamed, edit mode is left without any request or reload.
        if (requestCount == 0) {
            adapter.setIsChange()
            titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
        }
    }

    private fun updateUser(item: RenovateGroupUser) {
        showProgress()
        val service = RetrofitManager.retrofit.create(OrderService::class.java)
        val userId = UserCache.getInstance().entry!!.userId
        val docId = item.docId
        // The request body carries only the new nickname and the existing phone; the row is
        // identified by docId.
        val putUser = RenovateGroupUser()
        putUser.apply {
            contactNickname = item.newName
            phone = item.phone
        }
        service.putContacts(userId, docId, putUser).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    checkOverAndRefresh()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                    // A failed rename still counts down, so one error does not hold back the
                    // reload for the others.
                    checkOverAndRefresh()
                })
    }

    private fun checkOverAndRefresh() {
        requestCount  -= 1
        // When the last reply arrives, edit mode is toggled off and the list is reloaded from the
        // server.
        if (requestCount <= 0) {
            adapter.setIsChange()
            titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
            requestList()
        }
    }
}
