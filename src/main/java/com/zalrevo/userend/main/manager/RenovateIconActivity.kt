/*
 * Shows a two-column grid of image URLs taken from the "icons" intent extra, using the adapter
 * with its larger rounded-corner item layout and an empty-list placeholder.
 */
package com.zalrevo.userend.main.manager

import android.support.v7.widget.GridLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.util.TitleHolder
import kotlinx.android.synthetic.main.act_renovate_icon_list.*

class RenovateIconActivity : BaseActivity() {

    private val adapter = RenovateIconAdapter(R.layout.item_renovate_icon_list_bigger)

    override fun init() {
        setContentView(R.layout.act_renovate_icon_list)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "装修效果图")
        recycler.layoutManager = GridLayoutManager(this, 2)
        adapter.bindToRecyclerView(recycler)
        // A missing extra yields null here, which the adapter stores as an empty list, so the
        // empty view appears.
        adapter.setNewData(intent.getStringArrayListExtra("icons"))
        adapter.setEmptyView(R.layout.item_empty_list)
    }

}
