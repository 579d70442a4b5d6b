/*
 * Shows one renovation order's summary and its list of materials with prices, and lets the user
 * add, edit and delete materials through dialogs. The summary comes from the "order" parcelable
 * extra. The list is fetched from OrderService using the "orderId" extra and the cached user id.
 * Each add, edit or delete is sent to the server first and only applied to the adapter when the
 * call succeeds. The change_list and change_over buttons switch the adapter into or out of change
 * mode and show or hide the footer row used for adding. After every change to the list, the total
 * is recomputed from the adapter's data.
 */
package com.zalrevo.userend.main.manager.home

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.RenovateMedium
import com.zalrevo.userend.main.data.RenovateOrder
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.MoneyTextUtil
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_renovate_info.*

class RenovateInfoActivity : BaseActivity(), View.OnClickListener {
    // Holds the current materials. Its data is the only source that updateAllPrice sums.
    private val adapter = RenovateMediumAdapter()
    // Inflated with the recycler as parent but not attached, so the adapter can add it as a
    // footer. Clicks on it reach onClick under the footer_view id.
    private val footerView by lazy { LayoutInflater.from(this)
        .inflate(R.layout.item_renovate_medium_footer, renovate_price_recycler, false) }
    // Falls back to 0 when the extra is missing. The value is sent with both the list request and
    // the save request.
    private val orderId by lazy { intent.getIntExtra("orderId", 0) }

    override fun init() {
        setContentView(R.layout.act_renovate_info)
        super.init()
    }

    override fun initView() {
        titleHolder = TitleHolder.initSimpleTitle(this, "我的装修资料")
    }

    override fun initAction() {
        renovate_price_recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(renovate_price_recycler)

        // A row tap opens the edit dialog only while the adapter is in change mode. Outside that
        // mode, taps do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.isChange) {
                showChangeDialog(position)
            }
        }

        // Child clicks come from the delete view registered in the adapter's convert. The user
        // must confirm before deleteConsume runs.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.delete) {
                AlertDialog.Builder(this)
                    .setTitle("删除提示")
                    .setMessage("是否删除该项材料与价格")
                    .setPositiveButton("确定") { di: DialogInterface, _->
                        di.dismiss()
                        deleteConsume(position)
                    }
                    .setNegativeButton("取消") {di, _->
                        di.cancel()
                    }
                    .show()
            }
        }

        adapter.addFooterView(footerView)
        adapter.setEmptyView(R.layout.item_empty_list)

        change_list.setOnClickListener(this)
        change_over.setOnClickListener(this)
        footerView.setOnClickListener(this)
        // A null order leaves the summary fields as the layout sets them.
        refreshInfo(intent.getParcelableExtra("order"))
        requestList()
    }

    // Deletes the item at the given position on the server by its doclId. On success the row is
    // removed and the total recomputed. On failure the list stays unchanged and the error is
    // reported.
    fun deleteConsume(position: Int) {
        showProgress()
        RetrofitManager.retrofit.create(OrderService::class.java)
            .deleteConsume(UserCache.getInstance().getEntry().userId, adapter.getItem(position)!!.doclId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                adapter.remove(position)
                updateAllPrice()
            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshInfo(order: RenovateOrder?) {
        // Null text fields are shown as empty strings.
        order?.apply {
            renovate_address.text = orderName ?: ""
            renovate_dimension.text = "${MoneyTextUtil.getNoZeroText(houseArea)}㎡"
            renovate_company.text = dciName ?: ""
            renovate_designer.text = designerName ?: ""
            // contractType 1 is labelled 全包 and any other value 半包. For example, type 2 shows the
            // formatted cost followed by (半包).
            renovate_price.text = "${MoneyTextUtil.getNoZeroMoneyText(enginCost)}" +
                    "(${if (contractType == 1) "全包" else "半包"})"
        }
    }

    // Replaces the whole list with the server's result, then recomputes the total.
    private fun requestList() {
        showProgress(null)
        RetrofitManager.retrofit.create(OrderService::class.java)
            .consumeList(UserCache.getInstance().getEntry().userId, orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                refreshList(it)
            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    private fun refreshList(list: List<RenovateMedium>) {
        adapter.setNewData(list)
        updateAllPrice()
    }

    // Prefills the dialog with the item's name and price, using 0.0 when there is no item.
    private fun showChangeDialog(position: Int) {
        val item = adapter.getItem(position)
        val itemView = LayoutInflater.from(this).inflate(R.layout.dlg_item_add_medium, null)
        val nameEdit = itemView.findViewById(R.id.medium_name_edit) as EditText
        val priceEdit = itemView.findViewById(R.id.medium_price_edit) as EditText
        nameEdit.setText(item?.materialName ?:"")
        priceEdit.setText(MoneyTextUtil.getNoZeroText(item?.materialPrice ?: 0.0))
        AlertDialog.Builder(this)
            .setTitle("修改材料信息")
            .setView(itemView)
            .setPositiveButton("确定") { di, _ ->
                di.cancel()
                // Sends a new object that carries only the id, name and price, so the item in the
                // list stays untouched until the server accepts the change. An empty price cancels
                // the edit.
                if (priceEdit.text.toString().isNotEmpty()) changeMedium(RenovateMedium().apply {
                    doclId = item?.doclId ?: 0
                    if (priceEdit.text.toString().isNotEmpty()) {
                        materialName = nameEdit.text.toString()
                        materialPrice = priceEdit.text.toString().toDouble()
                    }
                }, position)
            }
            .setNegativeButton("取消") { di, _ -> di.cancel() }
            .show()
    }

    // Updates the item on the server. On success it copies the name and price into the existing
    // item, redraws only that row and recomputes the total.
    private fun changeMedium(medium: RenovateMedium, position: Int) {
        showProgress(null)
        RetrofitManager.retrofit.create(OrderService::class.java)
            .putConsume(UserCache.getInstance().getEntry().userId, medium.doclId, medium)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                adapter.getItem(position)!!.apply {
                    materialPrice = medium.materialPrice
                    materialName = medium.materialName
                }
                adapter.notifyItemChanged(position)
                updateAllPrice()
            } ,{
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.footer_view -> {
                AlertDialog.Builder(this)
                    .setTitle("添加新的材料")
                    .setView(R.layout.dlg_item_add_medium)
                    .setNegativeButton("取消") { di, _ ->
                        di.cancel()
                    }
                    .setPositiveButton("确定") { di, _ ->
                        di.cancel()
                        // The click listener receives a DialogInterface. The edit fields inflated
                        // by setView(layout) can only be found through the AlertDialog's
                        // findViewById. An empty price skips the add.
                        if (di is AlertDialog) {
                            val nameEdit = di.findViewById(R.id.medium_name_edit) as EditText?
                            val priceEdit = di.findViewById(R.id.medium_price_edit) as EditText?
                            val priceStr = priceEdit?.text.toString()
                            if (priceStr.isNotEmpty()) {
                                addMedium(RenovateMedium().apply {
                                    materialName = nameEdit?.text.toString()
                                    materialPrice = priceStr.toDouble()
                                })
                            }
                        }
                    }.create().show()
            }
            // Enters change mode: shows the add footer, swaps change_list for change_over and
            // redraws every row in edit style.
            R.id.change_list -> {
                footerView.visibility = View.VISIBLE
                change_list.visibility = View.GONE
                change_over.visibility = View.VISIBLE
                adapter.setIsChange(true)
            }
            R.id.change_over -> {
                change_list.visibility = View.VISIBLE
                // change_over becomes INVISIBLE rather than GONE, so it still takes up its layout
                // space.
                change_over.visibility = View.INVISIBLE
                footerView.visibility = View.GONE
                adapter.setIsChange(false)
            }
        }
    }

    // The server response becomes the new item's doclId, so the item can later be edited or
    // deleted by id.
    private fun addMedium(medium: RenovateMedium) {
        showProgress(null)
        RetrofitManager.retrofit.create(OrderService::class.java)
            .saveConsume(UserCache.getInstance().getEntry().userId, orderId, medium)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                medium.doclId = it
                adapter.addData(medium)
                updateAllPrice()
            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    // Sums materialPrice over all items. For example, items priced 1200.0 and 350.5 give 1550.5,
    // which is then formatted by getNoZeroMoneyText.
    private fun updateAllPrice() {
        var allPrice = 0.0
        adapter.data.forEach {
            allPrice+= it.materialPrice
        }
        tv_total_price.text = MoneyTextUtil.getNoZeroMoneyText(allPrice)
    }
}
