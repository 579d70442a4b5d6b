/*
 * Collects a house's room, hall, kitchen and toilet counts, its area and a renovation style, and
 * returns them to the caller as a "houseInfo" result extra. initDelivery reads any incoming
 * HouseInfo, which refreshUI and requestTypeInfo both use, so it must run before initAction. The
 * style list loads on an IO thread and is applied on the main thread, where the stored dsId picks
 * the initial selection. The adapter's selectPosition is shared state: the click listener and the
 * loader write it, cell binding reads it, and resultOver turns it into the returned style.
 */
package com.zalrevo.userend.main.manager.business.designer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.HouseInfo
import com.zalrevo.userend.main.data.RenovateStyle
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_house_info.*

class HouseInfoActivity : BaseActivity() {

    // Stays null when the caller sent no "houseInfo" extra; the fields then stay empty and the
    // first style is preselected.
    private var houseInfo: HouseInfo? = null
    private val adapter = RenovateStyleAdapter()

    override fun init() {
        setContentView(R.layout.act_house_info)
        super.init()
    }

    override fun initDelivery() {
        houseInfo = intent.getSerializableExtra("houseInfo") as HouseInfo?
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this,"住宅信息填写")
        titleHolder.initBtns(R.string.over, View.OnClickListener {
            resultOver()
        })
        rv_house_type.layoutManager = GridLayoutManager(this,3)
        adapter.bindToRecyclerView(rv_house_type)
        adapter.setOnItemClickListener { _, _, position ->

            if(adapter.selectPosition!=position){
                // notifyDataSetChanged rebinds every cell, so the old cell loses its selected look
                // and the new one gains it.
                adapter.selectPosition = position
                adapter.notifyDataSetChanged()
            }
        }

        requestTypeInfo()
        refreshUI()
    }

    private fun refreshUI(){
        houseInfo?.let {
            // Values are shown through toString, so a stored 0 appears as "0".
            et_house_shi.setText(it.room.toString())
            et_house_ting.setText(it.hall.toString())
            et_house_cu.setText(it.kitchen.toString())
            et_house_wei.setText(it.toilet.toString())
            et_house_area.setText(it.houseArea.toString())
        }

    }

    @SuppressLint("CheckResult")
    private fun requestTypeInfo() {
        // indexOf finds the element equal to a probe that only has dsId set, so a match depends on
        // RenovateStyle equality. With no match, indexOf gives -1, which is clamped to 0 below.
        RetrofitManager.retrofit.create(RenovateService::class.java)
            .styleList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              // preselect the style stored in houseInfo, falling back to the first one
              adapter.selectPosition = if(null==it) 0 else it.indexOf(RenovateStyle().also { item->
                  item.dsId = houseInfo?.dsId?:0
              })
                if(adapter.selectPosition<0){
                    adapter.selectPosition = 0
                }
                // selectPosition is set before setNewData so the first bind already highlights the
                // right cell.
                adapter.setNewData(it)
            },{
                // On failure the list stays empty, so resultOver stops at the style check.
                NetworkError.error(this@HouseInfoActivity,it)
            })
    }

    private fun resultOver(){

        if(!isValidInt(et_house_shi)
            &&!isValidInt(et_house_ting)
            &&!isValidInt(et_house_cu)
            &&!isValidInt(et_house_wei)){
            ToastUtils.showShort("房屋规格不符合")
            return
        }

        // e.g. "0", "-5" or "12.5" all fail, because area must parse to a positive Int.
        if(!isValidInt(et_house_area)){
            ToastUtils.showShort("房屋面积不符合")
            return
        }

        // An empty list means no style can be chosen, so nothing is returned.
        if(adapter.itemCount<=0){
            ToastUtils.showShort("没有选择装修风格")
            return
        }

        val intent = Intent()
        setResult(Activity.RESULT_OK,intent.putExtra("houseInfo",HouseInfo().also {
            it.room = getInt(et_house_shi)
            it.hall = getInt(et_house_ting)
            it.kitchen = getInt(et_house_cu)
            it.toilet = getInt(et_house_wei)
            it.houseArea = getInt(et_house_area)
            // A null item falls back to dsId 0 and an empty style name.
            it.dsId = adapter.getItem(adapter.selectPosition)?.dsId?:0
            it.styleName = adapter.getItem(adapter.selectPosition)?.styleName?:""

        }))
        finish()
    }

    // True only for non-empty text that parses to a positive Int; "0", "-3" or "abc" give false,
    // with parse failures caught.
    private fun isValidInt(editText: EditText): Boolean {
        return try {
            editText.let {
                with(it.length()){
                    this>0 && Integer.parseInt(it.text.toString())>0
                }
            }

        }catch (e : Exception){ false }
    }

    // Empty or unparsable text gives 0, so "abc" becomes 0 rather than throwing.
    private fun getInt(editText: EditText): Int{
        return try {
            editText.let {
                with(it.length()){

                    if(this>0){
                        Integer.parseInt(it.text.toString())
                    }else{
                        0
                    }
                }
            }
        }catch (e : Exception){ 0 }
    }

}
