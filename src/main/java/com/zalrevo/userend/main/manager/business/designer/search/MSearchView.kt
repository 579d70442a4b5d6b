/*
 * Drives a community search box: the text field switches between a search icon and a search
 * button, and either a button tap or the keyboard search action sends the query to the server
 * along with a page number. Results fill a list inside a dropdown popup anchored under the content
 * view. The popup is built lazily when the first response arrives. Scrolling to the end of the
 * list requests the next page with the text currently in the field. Tapping a result stores it in
 * selectData, writes its cellName into the field and closes the popup.
 */
package com.zalrevo.userend.main.manager.business.designer.search

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.main.data.Community
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.views.easypopup.EasyPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MSearchView(private val context: Context, private val contentView: View) {
    /**
     * Set only when a result row is tapped; later edits to the text do not clear it.
     */
    var selectData: Community? = null
    var etSearch: EditText? = null

    private var ivSearch: View? = null
    private var btSearch: View? = null

    private var popContent: View? = null
    private var popView: EasyPopup? = null
    private var rvSearch: RecyclerView? = null

    /**
     * Next page to request. It is reset to 1 for each new search and advanced only after a
     * non-empty response, so it goes 1, 2, 3 as pages arrive and stays put once an empty page
     * comes back.
     */
    private var pageNo = 1
    /**
     * Stays null until the first response builds the popup, which is why every use goes through a
     * safe call.
     */
    private var adapter: SearchCommunityAdapter? = null

    init {
        init()
    }

    private fun init() {
        ivSearch = contentView.findViewById(R.id.iv_search)
        btSearch = contentView.findViewById(R.id.bt_search)
        etSearch = contentView.findViewById(R.id.et_search)

        btSearch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new query starts again from the first page, so its response replaces the list
                // instead of appending to it.
                pageNo = 1

                search()
            }
        })
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The elvis operator binds before the comparison, so null text counts as length 0
                // and shows the icon.
                if (s?.length ?: 0 > 0) {
                    ivSearch?.visibility = View.GONE
                    btSearch?.visibility = View.VISIBLE
                } else {
                    ivSearch?.visibility = View.VISIBLE
                    btSearch?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1

                    search()

                    // Returning true consumes the search action; any other action falls through to
                    // default handling.
                    return true
                }
                return false
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun search() {
        // The query is read from the field on every call, so a load-more request sends whatever
        // text is there at that moment, together with the current pageNo.
        RetrofitManager.retrofit.create(CommonService::class.java).searchCommunity(
            etSearch?.text.toString(), pageNo
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Must run first: on the first response it creates the popup and the adapter that
                // the lines below use.
                showPop(it)

                // Pages after the first are appended, and an empty later page ends load-more. Page
                // 1 always replaces the data, even when it is empty, which brings up the empty
                // view.
                if (pageNo > 1) {
                    if (it != null && !it.isEmpty()) {
                        adapter?.loadMoreComplete()
                        adapter?.addData(it)
                    } else {
                        adapter?.loadMoreEnd()
                    }
                } else {
                    adapter?.setNewData(it)
                }

                if (it != null && !it.isEmpty()) {
                    pageNo += 1
                }
            }, Consumer {
                // Only a load-more request has a pending footer to mark as failed; a first-page
                // failure just reports the error.
                if (pageNo > 1) {
                    adapter?.loadMoreFail()
                }
                NetworkError.error(context, it)
            })
    }

    private fun showPop(list: List<Community>?) {
        if (popView == null) {
            initPop()
        }

        // Repeated searches reuse the popup that is already open instead of showing it again.
        if (popView != null && !popView!!.isShowing) {
            popView?.showAsDropDown(contentView)
        }
    }

    private fun initPop() {
        popContent = LayoutInflater.from(context).inflate(R.layout.pop_list, null)
        rvSearch = popContent?.findViewById(R.id.rv_search)
        rvSearch?.layoutManager = LinearLayoutManager(context)
        adapter = SearchCommunityAdapter()
        adapter?.bindToRecyclerView(rvSearch)
        adapter?.setEmptyView(R.layout.item_empty_list, rvSearch)
        adapter?.emptyView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popView?.dismiss()
            }
        })

        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                selectData = this@MSearchView.adapter?.getItem(position)
                etSearch?.setText(selectData?.cellName ?: "")
                etSearch?.setSelection(etSearch?.length() as Int)
                popView?.dismiss()
            }
        })
        // Load-more reuses search() with the pageNo already advanced by the previous response.
        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                search()
            }
        }, rvSearch)

        // The width is read from contentView when the first result arrives, so the popup matches
        // the anchor's laid-out width at that time.
        popView = EasyPopup.create(context).setContentView(popContent).setWidth(contentView.width)
    }
}
