/*
 * Shows life-share themes in a vertical list, with an empty-list layout when there is no data. The
 * content view is set before super.init() runs.
 */
package com.zalrevo.userend.main.home.life

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity

class LifeSharePostAct : BaseActivity() {

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    private lateinit var themeAdapter: LifeShareThemeAdapter
    override fun initAction() {
        themeAdapter = LifeShareThemeAdapter()

        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(this)
        // Binding first gives the adapter the RecyclerView that setEmptyView inflates the empty
        // layout into.
        themeAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        themeAdapter.setEmptyView(R.layout.item_empty_list)

    }
}
