/*
 * Runs a drop-down filter bar of up to three tabs, each paired with a label and a content panel
 * inside an overlay that fades in and out. initView must be called first: it finds the views, tags
 * tabs and panels with their index, and asks the view model to fill each panel. Clicking a tab
 * shows only its panel, requests data if the model has none, and fades the overlay in. Clicking
 * the open tab again, or the overlay, fades it out. Picking a list row sets the tab label, stores
 * the item and reports it to the view model.
 */
package com.zalrevo.userend.main.views

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R

class SelectItemView {

    /**
     * Supplies panel data and receives the refresh and selection callbacks.
     */
    private lateinit var viewModel: SelectViewInterface

    private val activity: Activity
    /**
     * When null, views are looked up in the whole activity instead.
     */
    private val contentView: View?

    private val itemTabIds = arrayListOf(R.id.item_tab_00, R.id.item_tab_01, R.id.item_tab_02)
    /**
     * Index i in these id lists, and in the view lists below, refers to the same tab.
     */
    private val itemTextIds = arrayListOf(R.id.item_text_00, R.id.item_text_01, R.id.item_text_02)
    private val itemContentIds = arrayListOf(R.id.item_content_00, R.id.item_content_01, R.id.item_content_02)

    private val itemTabViews = ArrayList<View>()
    private val itemTextViews = ArrayList<TextView>()
    private val itemContentViews = ArrayList<View>()

    private lateinit var selectView: View

    /**
     * Set at the start of animatedView, before the fade has finished.
     */
    private var menuVisible = false // true 显示
    /**
     * Holds one slot per tab, null until a row in that tab's list is clicked.
     */
    val selectItemDataList = ArrayList<Any?>()

    constructor(viewModel: SelectViewInterface, activity: Activity, contentView: View?) {
        this.viewModel = viewModel
        this.activity = activity
        this.contentView = contentView
    }

    private fun findViews() {
        for (id in itemTabIds) {
            // The lookup stops at the first missing id, so any later ids are skipped.
            val view = findViewById(id) ?: break
            itemTabViews.add(view)
        }

        for (id in itemTextIds) {
            val textView = findViewById(id) as TextView? ?: break
            itemTextViews.add(textView)
        }

        for (id in itemContentIds) {
            val view = findViewById(id) ?: break
            itemContentViews.add(view)
        }

        // Throws if the overlay is absent, and every click and animation relies on it.
        selectView = findViewById(R.id.select_content_view)!!
    }

    private val onTabViewClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Tags are assigned in initView, so this cast needs initView to have run.
            val position = view.tag as Int
            for (contentView in itemContentViews) {
                // Only the panel whose tag matches the clicked tab stays visible; all the others
                // are set to GONE.
                if (contentView.tag is Int && position == contentView.tag) {
                    if (menuVisible && contentView.visibility == View.VISIBLE) { // 再次点击 动画隐藏
                        animatedView(false)
                        return
                    } else {
                        contentView.visibility = View.VISIBLE
                        // Data is requested only when the model has none, so reopening a loaded
                        // tab sends no new request.
                        if (viewModel.getContentViewData(position) == null) {
                            viewModel.requestContentViewData(position)
                        }
                    }
                } else {
                    contentView.visibility = View.GONE
                }
            }
            if (!menuVisible) { // 显示 动画弹出
                animatedView(true)
            }
        }
    }

    fun initView() {
        findViews()

        // These tags are the indexes the click listener compares with the panel tags.
        for (i in 0 until itemTabViews.size) {
            itemTabViews[i].tag = i
            itemTabViews[i].setOnClickListener(onTabViewClickListener)
        }

        for (i in 0 until itemContentViews.size) {
            itemContentViews[i].tag = i
            // Each panel is first drawn with whatever the model already holds, possibly null.
            viewModel.refreshContentView(itemContentViews[i], i, viewModel.getContentViewData(i))
        }

        selectView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                animatedView(false)
            }
        })

        // Adds one null per tab so that selectItemDataList[index] can be assigned later.
        for (i in 0 until itemTabViews.size) {
            selectItemDataList.add(null)
        }
    }

    private fun animatedView(viewVisible: Boolean) {
        // The flag flips right away, so a tab click during the fade-out counts as hidden and
        // reopens the overlay.
        menuVisible = viewVisible
        if (viewVisible) {
            val animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_visable)
            selectView.visibility = View.VISIBLE
            selectView.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_gone)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // The overlay stays visible until the fade ends and is only then removed from
                    // the layout.
                    selectView.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            selectView.startAnimation(animation)
        }
    }

    private fun findViewById(id : Int) : View? {
        return if (contentView == null) {
            activity.findViewById(id)
        } else {
            contentView.findViewById(id)
        }
    }

    fun selectItem(text: String, index : Int) {
        // An out-of-range index returns early, so the overlay stays open.
        if (itemTextViews.size <= index || index < 0) return
        itemTextViews[index].text = text
        animatedView(false)
    }

    fun refreshRecyclerView(index: Int) {
        // The panel at index must be a RecyclerView and its data a List or null, or the casts
        // throw.
        refreshContentView(itemContentViews[index] as RecyclerView, index, viewModel.getContentViewData(index) as List<Any>?)
    }

    fun refreshContentView(view: RecyclerView, index: Int, data: List<Any>?) {
        // Each call creates a new layout manager and adapter, so any earlier row highlight is
        // lost.
        view.layoutManager = LinearLayoutManager(activity)
        val adapter = SelectItemAdapter(R.layout.item_select_view_list)
        adapter.bindToRecyclerView(view)
        adapter.setNewData(data)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any?, BaseViewHolder>?, itemView: View?, position: Int) {
                // Highlights the row, sets the label and closes the overlay, stores the item, then
                // notifies the view model.
                adapter.selectItem(position)
                selectItem(adapter.getItem(position).toString(), index)
                selectItemDataList[index] = adapter.getItem(position)
                viewModel.refreshViewData(index, adapter.getItem(position))
            }
        })
    }
}
