/*
 * Drives a filter menu of up to three tabs, each with a label TextView and a content view, plus a
 * shared overlay selectView that fades in and out. initView must run first. It finds the views (in
 * contentView if given, else the activity), tags tabs and content views with their index, asks
 * viewModel to fill each content view and seeds selectItemDataList with one null per tab. A tab
 * click shows its content, hides the others and opens the overlay. Clicking the open tab again, or
 * the overlay, closes it. Choosing a list row updates the tab label, stores the choice and
 * notifies viewModel.
 */
package com.zalrevo.userend.views

import com.zalrevo.userend.main.views.SelectViewInterface
import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R

class SelectItemView(private val viewModel: SelectViewInterface, private val activity: Activity, private val contentView: View?) {
    // 查找组件Id
    private val itemTabIds = arrayListOf(R.id.item_tab_00, R.id.item_tab_01, R.id.item_tab_02)
    private val itemTextIds = arrayListOf(R.id.item_text_00, R.id.item_text_01, R.id.item_text_02)
    private val itemContentIds = arrayListOf(R.id.item_content_00, R.id.item_content_01, R.id.item_content_02)

    // 菜单组件
    private val itemTabViews = arrayListOf<View>()
    private val itemTextViews = arrayListOf<TextView>()
    private val itemContentViews = arrayListOf<View>()
    private lateinit var selectView: View
    // 筛选菜单项弹出/关闭状态
    private var menuVisible = false
    // 筛选条件组合
    val selectItemDataList: ArrayList<Any?> = arrayListOf()

    private fun findViews() {
        itemTabViews.clear()
        itemTextViews.clear()
        itemContentViews.clear()

        // Each loop stops at the first id not found, so a list keeps only the leading views, and
        // the three lists may differ in length.
        for (id in itemTabIds) {
            itemTabViews.add(findViewById(id) ?: break)
        }
        for (id in itemTextIds) {
            itemTextViews.add(findViewById(id) as TextView? ?: break)
        }
        for (id in itemContentIds) {
            itemContentViews.add(findViewById(id) ?: break)
        }
        // The overlay view must exist, or the !! throws.
        selectView = findViewById(R.id.select_content_view)!!
    }

    fun initView() {
        findViews()
        // tab的点击动作
        for (tabPosition in 0.until(itemTabViews.size)) {
            // The click listener reads this tag back as the tab index, and content views get the
            // same index to match against it.
            itemTabViews[tabPosition].tag = tabPosition
            itemTabViews[tabPosition].setOnClickListener(onTabViewClickListener)
        }
        // 字段列表的更新动作
        for (tabPosition in 0.until(itemContentViews.size)) {
            itemContentViews[tabPosition].tag = tabPosition
            viewModel.refreshContentView(itemContentViews[tabPosition], tabPosition, viewModel.getContentViewData(tabPosition))
        }
        // 筛选菜单层栏的点击动作
        selectView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animatedView(false)
            }
        })
        // One slot per tab, so selectItemDataList[index] can be assigned later; a second initView
        // call appends more slots, because findViews does not clear this list.
        for (i in 0.until(itemTabViews.size)) {
            selectItemDataList.add(null)
        }
    }

    private val onTabViewClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Cast needs the Int tag set in initView.
            val index = v!!.tag as Int
            for (tabView in itemTabViews) {
                tabView.isSelected = tabView === v
            }
            for (contentView in itemContentViews) {
                if (index == contentView.tag) {
                    // A click on the tab whose content is already open closes the menu, and
                    // animatedView(false) also clears the selection just made.
                    if (menuVisible && contentView.visibility == View.VISIBLE) {
                        animatedView(false)
                        return
                    }
                    contentView.visibility = View.VISIBLE
                    // Data is requested only when the view model has none for this tab yet.
                    if (null == viewModel.getContentViewData(index)) {
                        viewModel.requestContentViewData(index)
                    }
                } else {
                    contentView.visibility = View.GONE
                }
            }
            // Switching tabs while open only swaps content without replaying the fade-in.
            if (!menuVisible) {
                animatedView(true)
            }
        }
    }

    fun animatedView(viewVisible: Boolean) {
        // The flag changes at once, though on hiding the overlay stays visible until the fade
        // ends.
        menuVisible = viewVisible
        if (viewVisible) {
            selectView.visibility = View.VISIBLE
            selectView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_visable))
        } else {
            for (v in itemTabViews) {
                v.isSelected = false
            }
            val alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_gone).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Hiding at the end of the animation lets the fade-out be seen.
                        selectView.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }
            selectView.startAnimation(alphaAnimation)
        }
    }

    private fun findViewById(id: Int): View? {
        return if (null == contentView) activity.findViewById(id) else contentView.findViewById(id)
    }

    fun selectItem(text: String, index: Int) {
        // An index outside the label list is ignored, and the menu stays open.
        if (itemTextViews.size > index && index >= 0) {
            itemTextViews[index].setText(text)
            animatedView(false)
        }
    }

    fun refreshRecyclerView(index: Int) {
        // Content views must be RecyclerViews, and the index must be in range, or this throws.
        viewModel.refreshContentView(itemContentViews[index] as RecyclerView, index, viewModel.getContentViewData(index))
    }

    /**
     * Each call builds a new layout manager and adapter, so any earlier row selection is dropped.
     */
    fun refreshContentView(view: RecyclerView, index: Int, data: List<Any>?) {
        // 初始化view
        view.layoutManager = LinearLayoutManager(activity)
        val selectAdapter = SelectItemAdapter(R.layout.item_select_view_list)
        selectAdapter.bindToRecyclerView(view)
        selectAdapter.setNewData(data)
        selectAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {
                selectAdapter.selectItem(position)
                // 更新选中项文字
                selectItem(selectAdapter.getItem(position).toString(), index)
                selectItemDataList[index] = selectAdapter.getItem(position)
                viewModel.refreshViewData(index, selectAdapter.getItem(position))
            }
        })
    }
}
