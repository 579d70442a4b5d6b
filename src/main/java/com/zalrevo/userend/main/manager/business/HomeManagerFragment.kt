/*
 * Drives the home screen for one renovation order, picked by the "orderId" argument. It fetches
 * the order's work record and fills the header text and three lists: progress, effect pictures and
 * contacts. Taps lead to detail screens, the group chat, a notice-scheduling popup and an
 * add-contact flow. Data flows from requestInfo through refreshUI into the adapters and the cached
 * renovateWork; onClick later reads that cache to choose where to go and to block chat, scheduling
 * and adding contacts once the order status is 3. Notice confirmation goes through a dialog to
 * requestPostNotice or requestFinishPostNotice, and both reload through requestInfo. The chat
 * badge shows unread counts from the IM group conversation whose id is the order id.
 */
package com.zalrevo.userend.main.manager.business

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.main.chat.MyChatStart
import com.zalrevo.userend.main.data.ProgressType
import com.zalrevo.userend.main.data.RenovateGroupUser
import com.zalrevo.userend.main.data.RenovateProgressRequest
import com.zalrevo.userend.main.data.RenovateWork
import com.zalrevo.userend.main.data.User
import com.zalrevo.userend.main.manager.HomeGroupUserAdapter
import com.zalrevo.userend.main.manager.ManagerStateActivity
import com.zalrevo.userend.main.manager.ManagerStateAdapter
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.main.manager.home.RenovateInfoActivity
import com.zalrevo.userend.main.manager.linkman.GroupUserListActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.Result
import com.zalrevo.userend.request.converter.CodeErrorException
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.views.easypopup.EasyPopup
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.qcloud.timchat.ImInit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.QBadgeView

class HomeManagerFragment : BaseFragment(), View.OnClickListener {
    /**
     * Progress list on the home panel; it is filled by setHomeNewData in refreshUI, and tapping
     * any row opens the full progress screen rather than a per-item view.
     */
    private val stateAdapter = ManagerStateAdapter(
        R.layout.item_manager_starte
    )
    private val renovateIconAdapter = RenovateIconAdapter(
        R.layout.item_renovate_icon_list
    )
    /**
     * Contact list; refreshUI also hands it the order owner's userId through orderUserId before
     * new data is set.
     */
    private val linkMansAdapter = HomeGroupUserAdapter()
    /**
     * Read once from the arguments set by newInstance; falls back to 0 when the fragment was
     * created without them, and that 0 is then sent to every request and used as the chat group id
     * "0".
     */
    private val orderId: Int by lazy { arguments?.getInt("orderId") ?: 0 }
    /**
     * Notice-scheduling popup, built lazily by initPop on the first tap of the project-confirm
     * button and then reused, so the chosen date and type survive between openings.
     */
    private var postNoticePop: EasyPopup? = null

    /**
     * Same pattern that showPostNoticeDialog uses to parse the shown date back to millis; the two
     * must stay in step or parsing the chosen date will fail.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
    /**
     * Grid of notice types inside the popup; its selectPosition of -1 means no type is chosen.
     */
    private val noticeTypeAdapter = NoticeTypeAdapter()
    /**
     * Last record received from requestInfo; null until the first response arrives, and onClick
     * treats null as "not loaded".
     */
    private var renovateWork: RenovateWork? = null
    /**
     * Lazy because it needs contentView; its first use is the onNewMessage(null) call at the end
     * of initView, after the view exists.
     */
    private val chatBadge by lazy {
        QBadgeView(_mActivity)
            .bindTarget(contentView.findViewById<View>(R.id.tv_home_chat_number))
            .setBadgeBackground(ContextCompat.getDrawable(_mActivity, R.drawable.sp_c_white_1dp))
            .setBadgeTextColor(ContextCompat.getColor(_mActivity, R.color.orange))
            .setBadgeGravity(Gravity.TOP or Gravity.END)
            .setBadgeTextSize(10F, true)
    }

    override fun setLayoutId(): Int {
        return R.layout.fgt_home_manager
    }

    /**
     * Wires the three lists, the styled section titles and the click targets. It then starts the
     * refresh spinner and seeds the chat badge; the data itself is loaded by onSupportVisible.
     */
    override fun initView() {
        contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state).apply {
            layoutManager = LinearLayoutManager(_mActivity)
        }
        // Binding happens after the layout manager is set on the same RecyclerView, so the adapter
        // attaches to a ready list.
        stateAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_simple_state))
        // Shown until the first response arrives and whenever the order has no progress entries.
        stateAdapter.setEmptyView(R.layout.item_manager_starte_empty)
        stateAdapter.setOnItemClickListener { _, _, _ ->
            startActivity(
                Intent(_mActivity, ManagerStateActivity::class.java)
                    .putExtra("orderId", orderId)
            )
        }
        contentView.findViewById<RecyclerView>(R.id.ry_home_photo).apply {
            layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        }
        renovateIconAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_photo))
        renovateIconAdapter.setEmptyView(R.layout.item_empty_list)

        contentView.findViewById<RecyclerView>(R.id.ry_home_linkman).apply {
            layoutManager = LinearLayoutManager(_mActivity)
        }
        linkMansAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_linkman))
        // Only child views with a click listener fire this; the item at the position is passed on,
        // and a null item or a missing phone is ignored in callLinkMan.
        linkMansAdapter.setOnItemChildClickListener { _, _, position ->
            callLinkMan(
                linkMansAdapter.getItem(position)
            )
        }
        linkMansAdapter.setEmptyView(R.layout.item_empty_list)
        val title = contentView.findViewById<TextView>(R.id.tv_state_list_title)
        // Characters 0 to 4 form the title; the parenthesised hint starts at index 5 and the whole
        // string is 15 characters long, so span 5..15 restyles just the hint.
        val titleContent = SpannableString("装修进度条（点击面板查看全部）")
        titleContent.setSpan(AbsoluteSizeSpan(SizeUtils.dp2px(12f)), 5, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleContent.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(_mActivity, R.color.black_c6)
            )
            , 5
            , 15
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        title.text = titleContent
        val linkTitle = contentView.findViewById<TextView>(R.id.tv_link_list_title)
        val linkTitleContent = SpannableString("相关联系人（点击号码可直接拨打）")
        // Same scheme as the first title: 5 title characters, then a hint ending at length 16, so
        // span 5..16 covers the hint through its closing bracket.
        linkTitleContent.setSpan(AbsoluteSizeSpan(SizeUtils.dp2px(12f)), 5, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        linkTitleContent.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(_mActivity, R.color.black_c6)
            )
            , 5
            , 16
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        linkTitle.text = linkTitleContent

        //其他点击事件
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_diary).apply {
            // The diary button stays in the layout but is hidden, and it gets no click listener.
            visibility = View.GONE
        }
        contentView.findViewById<TextView>(R.id.tv_user_info).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_add_worker).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_chat).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_project_confirm).setOnClickListener(this)

        contentView.findViewById<TextView>(R.id.tv_state_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_photo_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_link_list).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.back).setOnClickListener(this)
        // Pull-to-refresh reloads the whole record; both requestInfo callbacks turn the spinner
        // off.
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).apply {
            setOnRefreshListener {
                requestInfo()
            }
        }
        // The spinner is shown at once because onSupportVisible will start a request right after
        // setup.
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).apply {
            isRefreshing = true
        }
        // Sets the role label before any network data arrives, using the cached user type.
        refreshUserTypeInfo(contentView)
        registerEvent()
        // A null event seeds the badge with the current unread count without waiting for a real
        // NewMessageEvent.
        onNewMessage(null)
    }

    /**
     * Reloads each time the fragment becomes visible, for example on return from the detail
     * screens it opens, so edits made there show up.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        requestInfo()
    }

    /**
     * Types 2, 3 and 4 get a role label; any other type leaves the layout's own text. The project
     * button label is set the same way for every type.
     */
    private fun refreshUserTypeInfo(contentView: View) {
        when (UserCache.getInstance().entry.type) {
            2 -> contentView.findViewById<TextView>(R.id.tv_user_info).text = "设计师"
            3 -> contentView.findViewById<TextView>(R.id.tv_user_info).text = "我是导购"
            4 -> contentView.findViewById<TextView>(R.id.tv_user_info).text = "工程部"
            else -> {
            }
        }
        contentView.findViewById<TextView>(R.id.tv_project_confirm).text = "工程安排"
    }

    @SuppressLint("CheckResult")
    private fun requestInfo() {
        // A new service proxy is created per call; the result is delivered on the main thread so
        // the view can be touched directly.
        val orderService: OrderService = RetrofitManager.retrofit.create(OrderService::class.java)
        orderService.orderInfo(UserCache.getInstance().entry.userId, orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<RenovateWork> {
                override fun accept(renovateWork: RenovateWork?) {
                    // Views are looked up through the nullable view because the response may
                    // arrive after the fragment's view is gone.
                    view?.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh)?.isRefreshing = false
                    renovateWork?.let {
                        refreshUI(it)
                    }
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh)?.isRefreshing = false
                    NetworkError.error(_mActivity, throwable)
                }
            })
    }

    /**
     * Caches the record first so onClick can use it even when the view is gone, then fills the
     * header and lists only while a view exists.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUI(renovateWork: RenovateWork) {
        this.renovateWork = renovateWork
        // The header is left as it is when decorateOrder is null, but all three lists are still
        // replaced from the record.
        view?.let {
            val order = renovateWork.decorateOrder
            if (order != null) {
                //设置基本信息
                it.findViewById<TextView>(R.id.tv_address).text = order.orderName ?: order.description ?: ""
                it.findViewById<TextView>(R.id.tv_user_name).text = order.description ?: ""
                linkMansAdapter.orderUserId = order.userId
            }
            stateAdapter.setHomeNewData(renovateWork.decorateOrderProgress)
            renovateIconAdapter.setNewData(renovateIconAdapter.getImageData(renovateWork.decorateEffectPicture))
            linkMansAdapter.setNewData(renovateWork.decorateOrderContacts)
        }
        // Status 3 marks a finished site; its group chat is then marked read, since the chat can
        // no longer be opened from here.
        if (renovateWork.decorateOrder?.status == 3) {
            resetUnreadCount()
        }
    }

    /**
     * Pads the status bar with the ly_status view and uses dark status-bar icons; nothing happens
     * if the view is not there yet.
     */
    override fun initImmersionBar() {
        view?.findViewById<View>(R.id.ly_status)?.let {
            ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(it)
                .statusBarDarkFont(true, 0.16f)
                .init()
        }
    }

    /**
     * Runs in two passes. The first when handles navigation, which is always allowed. Then a
     * status check blocks the three editing actions on a finished site. Only after that does the
     * second when run them, so adding a new editing button needs it in both the status check and
     * the second when.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ly_photo_list_title -> {
                startActivity(
                    Intent(
                        _mActivity,
                        RenovateIconActivity::class.java
                    )
                        .putParcelableArrayListExtra("icons", renovateWork?.decorateEffectPicture)
                        .putExtra("orderId", orderId)
                )
            }
            R.id.ly_link_list -> {
                startActivity(
                    Intent(
                        _mActivity,
                        GroupUserListActivity::class.java
                    )
                        .putExtra("orderId", orderId)
                        .putExtra("orderUserId", renovateWork?.decorateOrder?.userId ?: 0)
                )
            }
            R.id.back -> pop()
            // Same destination as tapping a progress row.
            R.id.tv_state_list_title -> {
                startActivity(
                    Intent(
                        _mActivity,
                        ManagerStateActivity::class.java
                    )
                        .putExtra("orderId", orderId)
                )
            }
            R.id.tv_user_info -> {
                // Ignored until the first record is loaded. Type 1 users get the order details
                // with its id and order object; every other type opens the user info screen with
                // no extras.
                if (renovateWork != null) {
                    startActivity(
                        (if (UserCache.getInstance().entry.type == 1) Intent(
                            _mActivity,
                            RenovateInfoActivity::class.java
                        )
                            .putExtra("orderId", orderId)
                            .putExtra("order", renovateWork?.decorateOrder) else Intent(
                            _mActivity, HomeUserInfoActivity::class.java
                        ))
                    )
                }
            }
            // The address line acts as a second back button.
            R.id.tv_address -> pop()
        }
        // Status 3 shows a toast and stops here for chat, project confirm and add worker. All
        // other ids fall through to the second when, which has no branch for them.
        if (renovateWork?.decorateOrder?.status == 3) {
            if (v.id == R.id.rl_home_btn_chat || v.id == R.id.rl_home_btn_project_confirm || v.id == R.id.tv_add_worker) {
                ToastUtils.showShort("该工地已施工结束，无法进行操作")
                return
            }
        }
        when (v.id) {
            R.id.rl_home_btn_project_confirm -> {
                showPostNoticePop()
            }
            R.id.rl_home_btn_chat -> {
                ImInit.navToChat(
                    _mActivity,
                    orderId.toString(),
                    TIMConversationType.Group
                )
            }
            R.id.tv_add_worker -> {
                showAddWorkerPop()
            }
        }
    }


    /**
     * The popup is anchored below the content_divide view; the view must exist, so this runs only
     * from a click on the live screen.
     */
    private fun showPostNoticePop() {
        if (postNoticePop == null) {
            initPop()
        }
        postNoticePop?.showAsDropDown(
            view!!.findViewById(R.id.content_divide)
        )
    }

    /**
     * Builds the popup once and wires it up: a date field that defaults to today, a notice-type
     * grid and a free-text field that clear each other, cancel and confirm buttons, and a
     * finish-project entry.
     */
    private fun initPop() {
        val popContent = layoutInflater.inflate(R.layout.pop_post_notice, null)
        (popContent.findViewById(R.id.select_time) as TextView).text = simpleDateFormat.format(Date())
        (popContent.findViewById(R.id.select_time) as TextView).setOnClickListener {
            // let the user pick the date the notice is scheduled for
            val calendar = Calendar.getInstance()
            // A new Calendar is made on each tap, so the picker always opens on today, not on the
            // date picked last time. The zero-based month from the picker goes straight back into
            // Calendar.set, so it stays consistent.
            DatePickerDialog(
                _mActivity,
                { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    (popContent.findViewById(R.id.select_time) as TextView).text = simpleDateFormat.format(calendar.time)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        (popContent.findViewById(R.id.cancel_btn) as TextView).setOnClickListener {
            postNoticePop?.dismiss()
        }
        (popContent.findViewById(R.id.confirm_btn) as TextView).setOnClickListener { showPostNoticeDialog(popContent) }
        (popContent.findViewById(R.id.notice_project_over) as TextView).apply {
            setOnClickListener {
                showNoticeOverDialog()
            }
            // Only user type 2 sees the finish-project entry. INVISIBLE keeps its space in the
            // layout for the other types.
            visibility = if (UserCache.getInstance().entry.type == 2) View.VISIBLE else View.INVISIBLE
        }

        popContent.findViewById<RecyclerView>(R.id.rv_notice_type)
            .apply {
                layoutManager = GridLayoutManager(_mActivity, 3)
            }
        // Typing custom text drops any grid selection, so only one notice source is active when
        // confirm reads them.
        popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Skips the reset when the text is empty or nothing is selected, which avoids
                // needless grid redraws on each keystroke.
                if (!TextUtils.isEmpty(s) && noticeTypeAdapter.selectPosition >= 0) {
                    noticeTypeAdapter.selectPosition = -1
                    noticeTypeAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        noticeTypeAdapter.bindToRecyclerView(
            popContent.findViewById(
                R.id.rv_notice_type
            )
        )
        // Picking a grid type resets the free-text field to the R.string.empty resource, then
        // marks the tapped position and redraws the grid to show the choice.
        noticeTypeAdapter.setOnItemClickListener { _, _, position ->
            popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).setText(R.string.empty)
            noticeTypeAdapter.selectPosition = position
            noticeTypeAdapter.notifyDataSetChanged()
        }
        // Types are fetched only while the grid is empty. A failed fetch leaves it empty, so the
        // next build of the popup tries again.
        if (noticeTypeAdapter.itemCount <= 0) {
            requestNoticeTypeList()
        }
        // Full screen width; INPUT_METHOD_NEEDED lets the soft keyboard open for the custom-text
        // field, and ADJUST_PAN keeps the field visible above it.
        postNoticePop = EasyPopup(_mActivity)
            .setContentView(popContent)
            .setWidth(ScreenUtils.getScreenWidth())
        postNoticePop?.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
        postNoticePop?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * Maps the user type to the server's notice-type category: 2→1, 3→3, 4→2, anything else→4. For
     * example, a user of type 4 asks for category 2.
     */
    @SuppressLint("CheckResult")
    private fun requestNoticeTypeList() {
        val orderService: OrderService = RetrofitManager.retrofit.create(OrderService::class.java)
        val type = when (UserCache.getInstance().entry.type) {
            2 -> 1
            3 -> 3
            4 -> 2
            else -> 4
        }
        orderService.projectTypeList(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<ProgressType?>?> {
                override fun accept(progressTypes: List<ProgressType?>?) {
                    noticeTypeAdapter.setNewData(progressTypes)
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    NetworkError.error(_mActivity, throwable)
                }
            })
    }

    /**
     * The positive button finishes the project with a fixed notice name and the current time;
     * afterwards the status-3 checks block further edits.
     */
    private fun showNoticeOverDialog() {
        AlertDialog.Builder(_mActivity)
            .setTitle("施工结束提示")
            .setMessage("请确认工程是否已完全结束。确认结束后此工地将无法再进行任何操作，请慎重选择！")
            .setNegativeButton("取消", null)
            .setPositiveButton(
                "确定"
            ) { _, _ -> requestFinishPostNotice("工程结束") }
            .create()
            .show()

    }

    /**
     * Custom text wins over a grid selection. With neither, a toast is shown and nothing is sent.
     * Otherwise a confirmation message is built with the date and the quoted notice highlighted,
     * and on confirm the request is sent with the date as millis.
     */
    @SuppressLint("SimpleDateFormat")
    private fun showPostNoticeDialog(popContent: View) {
        var notice = ""
        if (popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).length() > 0) {
            notice = popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).text.toString()

        } else if (!noticeTypeAdapter.data.isEmpty() && noticeTypeAdapter.selectPosition >= 0) {
            // A selected type with a null whichStep gives an empty notice, which the check below
            // then rejects.
            notice = noticeTypeAdapter.getItem(noticeTypeAdapter.selectPosition)?.whichStep ?: ""
        }
        if (TextUtils.isEmpty(notice)) {
            ToastUtils.showShort("必须选择一种事项安排")
            return
        }
        val selectTime: String = (popContent.findViewById(R.id.select_time) as TextView).text.toString()
        // The prefix before selectTime is 5 characters, and the text between the date and the
        // notice has an opening quote as its third character.
        val builder = SpannableString("是否确认在" + selectTime + "进行“" + notice + "”事项安排?")
        // Highlights the date. With an 11-character date, the span covers 5..16.
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(_mActivity, R.color.orange)
            )
            , 5
            , 5 + selectTime.length
            , Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Starts at the opening quote (5 + date length + 2) and spans the notice plus both quotes.
        // With an 11-character date and a 2-character notice, that is 18..22.
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(_mActivity, R.color.orange)
            ), 5 + selectTime.length + 2, 5 + selectTime.length + 2 + notice.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        AlertDialog.Builder(_mActivity)
            .setTitle("安排事项确认")
            .setMessage(builder)
            .setNegativeButton("取消", null)
            .setPositiveButton(
                "确定"
            ) { _, _ ->
                requestPostNotice(
                    notice,
                    if (selectTime.isNotEmpty()) TimeUtils.string2Millis(
                        selectTime,
                        SimpleDateFormat("yyyy年MM月dd日")
                    ) else System.currentTimeMillis()
                )
            }
            .create()
            .show()
    }

    /**
     * Saves a progress entry for this order on behalf of the cached user. The notice, the user
     * type and the time go in one request body. On success it closes the popup and reloads so the
     * new entry appears in the progress list.
     */
    @SuppressLint("CheckResult")
    private fun requestPostNotice(notice: String, time: Long = System.currentTimeMillis()) {
        showProgress(null)
        val orderService: OrderService = RetrofitManager.retrofit.create(OrderService::class.java)
        orderService.saveProjectProgress(
            UserCache.getInstance().entry.userId,
            RenovateProgressRequest().apply {
                orderId = this@HomeManagerFragment.orderId
                progressName = notice
                type = UserCache.getInstance().entry.type
                // Sent as a string of epoch millis, not as the formatted date.
                operTime = "$time"
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result?> {
                override fun accept(result: Result?) {
                    dismissProgress()
                    postNoticePop?.dismiss()
                    ToastUtils.showShort("已经发布事项")
                    requestInfo()
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    dismissProgress()
                    NetworkError.error(_mActivity, throwable)
                }
            })
    }

    /**
     * Same body and success handling as requestPostNotice but a different endpoint. The reload it
     * triggers brings in the new order status, which then locks the editing actions.
     */
    @SuppressLint("CheckResult")
    private fun requestFinishPostNotice(notice: String, time: Long = System.currentTimeMillis()) {
        showProgress(null)
        val orderService: OrderService = RetrofitManager.retrofit.create(OrderService::class.java)
        orderService.finishProject(
            UserCache.getInstance().entry.userId,
            RenovateProgressRequest().apply {
                orderId = this@HomeManagerFragment.orderId
                progressName = notice
                type = UserCache.getInstance().entry.type
                operTime = "$time"
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result?> {
                override fun accept(result: Result?) {
                    dismissProgress()
                    postNoticePop?.dismiss()
                    ToastUtils.showShort("已经发布事项")
                    requestInfo()
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    dismissProgress()
                    NetworkError.error(_mActivity, throwable)
                }
            })
    }


    /**
     * First step of adding a contact: asks for a phone number and then looks it up with
     * requestCheckWorker.
     */
    private fun showAddWorkerPop() {
        val editText = AppCompatEditText(_mActivity)
        editText.setTextColor(ContextCompat.getColor(_mActivity, R.color.black_1e))
        editText.setTextSize(16f)
        editText.setPadding(
            com.zalrevo.userend.util.ScreenUtils.dpToPx(12),
            com.zalrevo.userend.util.ScreenUtils.dpToPx(12),
            com.zalrevo.userend.util.ScreenUtils.dpToPx(12),
            com.zalrevo.userend.util.ScreenUtils.dpToPx(12)
        )
        // Sets the field's maximum width in ems; it does not limit how many digits can be typed.
        editText.maxEms = 8
        AlertDialog.Builder(_mActivity)
            .setTitle("输入邀请人手机号")
            .setView(
                editText
            )
            .setNegativeButton("取消", null)
            .setPositiveButton(
                "确定"
            ) { _, _ ->
                val phone = editText.text.toString().trim()
                // A blank or whitespace-only entry shows a toast and sends no lookup.
                if (phone.isEmpty()) {
                    ToastUtils.showShort("输入邀请人手机号")
                    return@setPositiveButton
                }
                requestCheckWorker(phone)
            }
            .create()
            .show()
    }

    /**
     * Finds the user behind the phone number and moves on to the detail dialog. A null body just
     * stops there.
     */
    @SuppressLint("CheckResult")
    private fun requestCheckWorker(phone: String) {
        RetrofitManager.retrofit.create(UserService::class.java)
            .getUserInfoByPhone(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<User?> {
                override fun accept(user: User?) {
                    dismissProgress()
                    user?.let {
                        showAddWorkerPop2(it)
                    }
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    dismissProgress()
                    // Result code 1003 is handled as "no such user": the flow goes on with a User
                    // that has only the phone set, so the next dialog shows the unregistered
                    // label. Every other error goes to the shared network error handler.
                    if (throwable is CodeErrorException && throwable.resultCode == 1003) {
                        showAddWorkerPop2(User().apply {
                            this.phone = phone
                        })
                    } else {
                        NetworkError.error(_mActivity, throwable)
                    }
                }
            })
    }

    /**
     * Second step: shows the found or placeholder user and asks for a remark name before sending.
     */
    @SuppressLint("SetTextI18n")
    private fun showAddWorkerPop2(user: User) {
        val alertDialog: AlertDialog = AlertDialog.Builder(_mActivity)
            .setView(R.layout.dlg_item_add_worker2)
            .setNegativeButton("返回", null)
            .setPositiveButton("发送", null)
            .create()
        alertDialog.show()
        // The listener is replaced after show() because the button exists only then. Replacing it
        // also stops the dialog from closing on its own, so addWorker can keep it open when the
        // remark is missing.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { addWorker(alertDialog, user) }
        // The dialog's views can be found only after show(), which is why these lookups come after
        // it.
        val userIcon = alertDialog.findViewById<ImageView>(R.id.user_icon)!!
        GlideApp.with(this)
            .load(user.avatar)
            .simpleAvatarOptions()
            .into(userIcon)
        // A user without a nickname, such as the 1003 placeholder, is shown as not yet registered.
        alertDialog.findViewById<TextView>(R.id.name)?.text = user.nickname ?: "尚未注册用户"
        alertDialog.findViewById<TextView>(R.id.tv_phone)?.text = "联系方式：" + (user.phone ?: "")
    }

    /**
     * Checks that a remark was typed, closes the dialog, and stores the remark as the user's
     * nickname before sending.
     */
    private fun addWorker(alertDialog: AlertDialog, user: User) {
        val nameET = alertDialog.findViewById<EditText>(R.id.name_edit)!!
        if (nameET.text.isEmpty()) {
            ToastUtils.showShort("输入邀请人备注")
            return
        }
        // Closed before the request goes out, so a failed request leaves no dialog to retry from;
        // the flow must start again from the phone prompt.
        alertDialog.cancel()
        user.nickname = nameET.text.toString()
        requestAddWorker(user)
    }

    /**
     * Saves the contact on this order using the remark as contactNickname and the phone. The
     * contact list is not reloaded here; it updates on the next requestInfo.
     */
    @SuppressLint("CheckResult")
    private fun requestAddWorker(user: User) {
        val orderService: OrderService = RetrofitManager.retrofit.create(OrderService::class.java)
        orderService.saveContacts(
            UserCache.getInstance().entry.userId, orderId,
            RenovateGroupUser().apply {
                contactNickname = user.nickname
                phone = user.phone
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result?> {
                override fun accept(result: Result?) {
                    dismissProgress()
                    ToastUtils.showShort("发送成功")
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    dismissProgress()
                    NetworkError.error(_mActivity, throwable)
                }
            })
    }


    /**
     * Opens the dialer with the number filled in (ACTION_DIAL, which needs no call permission); if
     * no activity can handle it, the exception becomes a toast.
     */
    private fun callLinkMan(item: RenovateGroupUser?) {
        if (item?.phone == null) return
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:" + item.phone)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort("通话失败")
        }
    }

    /**
     * Runs on the main thread for each NewMessageEvent and at startup with null. It reads the
     * unread count of the group chat whose id is the order id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent?) {
        val conv = TIMManager.getInstance().getConversation(
            TIMConversationType.Group, orderId.toString()
        )
        // The badge is updated only when the conversation exists and the IM start-up has finished;
        // otherwise the old badge stays as it is.
        if (conv != null && MyChatStart.PREPARE_SUCCESS) {
            chatBadge.setBadgeNumber(
                TIMConversationExt(conv).getUnreadMessageNum().toInt()
            )
        }
    }

    /**
     * Called from refreshUI for finished orders. It marks the group chat as read only when it has
     * unread messages, and the result of that call is ignored.
     */
    private fun resetUnreadCount() {
        val conv = TIMManager.getInstance().getConversation(
            TIMConversationType.Group, orderId.toString()
        )
        if (conv != null &&
            TIMConversationExt(conv).getUnreadMessageNum() > 0) {
            TIMConversationExt(conv).setReadMessage(null, object : TIMCallBack {
                override fun onSuccess() {
                }

                override fun onError(code: Int, desc: String?) {}
            })
        }
    }

    /**
     * Builds the fragment with the order id in its arguments, which is where the lazy orderId
     * reads it.
     */
    companion object {
        @JvmStatic
        fun newInstance(orderId: Int) = HomeManagerFragment().apply {
            arguments = Bundle().apply {
                putInt("orderId", orderId)
            }
        }
    }
}
