/*
 * Shows one mall goods item. The goods passed in the launching intent supplies the id and company
 * name. A network request then fetches its detail, which fills a header of attributes above an
 * image list in a RecyclerView. requestInfo reads dmgiId, which initDelivery sets, so it asks for
 * the right item only after initDelivery has run. Pull-to-refresh repeats the request. The title's
 * right button shows the view count, and the chat button opens a company chat with the latest
 * goods.
 */
package com.zalrevo.userend.main.mall.goods

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrevo.userend.R
import com.zalrevo.userend.api.MaterialService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.chat.ChatCompany
import com.zalrevo.userend.main.chat.ChatManager
import com.zalrevo.userend.main.data.MallGoods
import com.zalrevo.userend.main.data.MallGoodsDetail
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.MoneyTextUtil
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_mall_goods_info.*
import kotlinx.android.synthetic.main.item_goods_info_top.view.*

class MallGoodsInfoActivity : BaseActivity() {

    // Id sent in every detail request; stays 0 until initDelivery copies it from the intent goods.
    private var dmgiId = 0
    // Starts as the intent goods and is replaced by the server copy in refreshGoods, so the chat
    // button uses the newest dmsiId.
    private var goods: MallGoods? = null

    private val adapter = RenovateIconAdapter(R.layout.item_goods_icon_list)
    // Lazy, so inflation waits until first use, after setContentView has created ry_goods_info.
    // Not attached to the parent, because the adapter adds it as a header.
    private val headView: View by lazy { LayoutInflater.from(this).inflate(R.layout.item_goods_info_top, ry_goods_info, false) }

    private var companyName = ""

    override fun init() {
        // The layout is set before super.init, so the synthetic views exist when later setup reads
        // them.
        setContentView(R.layout.act_mall_goods_info)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        super.init()
    }

    override fun initDelivery() {
        // A missing extra becomes an empty string, which is what the chat receives as the company
        // name.
        companyName = intent.getStringExtra("companyName") ?: ""
        // The non-null cast throws if the extra is absent or is not a MallGoods.
        goods = intent.getSerializableExtra("goods") as MallGoods
        dmgiId = goods!!.dmgiId
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "商品")
        // Placeholder until refreshGoods writes the real view count.
        titleHolder.rightBtn.text = "0"
        titleHolder.rightBtn.setTextColor(ContextCompat.getColor(this, R.color.orange))
        titleHolder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.materia5_icon_rd, 0, 0, 0)
        titleHolder.rightBtn.compoundDrawablePadding = ScreenUtils.dpToPx(4)
        titleHolder.rightBtn.visibility = View.VISIBLE

        adapter.bindToRecyclerView(ry_goods_info)
        adapter.addHeaderView(headView)
        val footView = View(this)
        // An empty footer 1 px wide and 45 dp tall adds space below the last image.
        footView.layoutParams = ViewGroup.LayoutParams(1, ScreenUtils.dpToPx(45))
        adapter.addFooterView(footView)

        refresh_layout.setOnRefreshListener { requestInfo() }

        chat_company.setOnClickListener {
            goods?.let {
                ChatManager.checkChatCompany(this@MallGoodsInfoActivity, ChatCompany(it.dmsiId, 2, companyName))
            }
        }

        // The spinner is turned on by hand, because setting it in code does not call the refresh
        // listener.
        refresh_layout.isRefreshing = true
        requestInfo()
    }

    private fun requestInfo() {
        val service = RetrofitManager.getRetrofit().create(MaterialService::class.java)
        // The request runs on the IO scheduler, and the callbacks run on the main thread because
        // they touch views. The spinner stops on error or on completion, and a null detail is
        // skipped.
        service.materialGoodsInfo(dmgiId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { goodsDetail -> goodsDetail?.apply { refreshUI(this)} },
                        { error ->
                            refresh_layout.isRefreshing = false
                            NetworkError.error(this, error)
                        },
                        { refresh_layout.isRefreshing = false })
    }

    private fun refreshUI(goodsDetail: MallGoodsDetail) {
        // Only the image data is replaced; the header and footer views stay in the adapter.
        adapter.setNewData(adapter.getImageData(goodsDetail.imgs))
        refreshGoods(goodsDetail.materialGoodsInfo)
    }

    private fun refreshGoods(goods: MallGoods?) {
        // A detail without materialGoodsInfo leaves the header showing the previous values.
        goods ?: return
        this.goods = goods
        GlideApp.with(this).load(goods.imgUrl).simpleOptions().into(headView.goods_icon)
        titleHolder.rightBtn.text = goods.viewCount.toString()
        headView.goods_name.text = goods.goodsName ?: ""
        // A priceType of 1 shows the formatted goodsPrice, and any other value shows "面议".
        headView.tv_price.text = if (goods.priceType == 1) MoneyTextUtil.getMoneyText(goods.goodsPrice) else "面议"
        headView.tv_brand.text = goods.brand ?: ""
        headView.tv_model.text = goods.model ?: ""
        headView.tv_material.text = goods.material ?: ""
        headView.tv_specifications.text = goods.specification ?: ""
        headView.tv_unit_of_valuation.text = goods.priceUnit ?: ""
        headView.tv_style_type.text = goods.styleType ?: ""
        headView.tv_color_classification.text = goods.color ?: ""
        headView.tv_environmental_grade.text = goods.epLevel ?: ""
        // An offlineExperience of 1 shows "支持"; 0 or any other value shows "不支持".
        headView.tv_support.text = if (goods.offlineExperience == 1) "支持" else "不支持"
        // Rows without a value are hidden
        headView.ll_brand.visibility = if (goods.brand.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_model.visibility = if (goods.model.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_material.visibility = if (goods.material.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_specifications.visibility = if (goods.specification.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_unit_of_valuation.visibility = if (goods.priceUnit.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_style_type.visibility = if (goods.styleType.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_color_classification.visibility = if (goods.color.isNullOrEmpty()) View.GONE else View.VISIBLE
        headView.ll_environmental_grade.visibility = if (goods.epLevel.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
