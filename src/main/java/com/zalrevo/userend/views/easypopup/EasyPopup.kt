/*
 * Wraps PopupWindow with chained setters that record options. The window is built lazily on the
 * first show, or by an explicit createPopup. Width, height and input modes are also pushed into an
 * existing window, while focus, content and the view listener apply only at creation. Each show
 * can dim the activity by adding a black drawable to the root view's overlay. The window's dismiss
 * callback, routed through onDismiss, removes that drawable before calling the user's listener.
 */
package com.zalrevo.userend.views.easypopup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.LayoutRes
import android.support.v4.widget.PopupWindowCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * 弹窗（仿 zyyoona7 EasyPopup 1.1.x）：链式设置内容、宽高等，第一次显示时创建 PopupWindow，
 * 创建后回调 [OnViewListener.initViews]。
 */
class EasyPopup(private val context: Context) : PopupWindow.OnDismissListener {

    companion object {
        /** 背景变暗的透明度 */
        private const val DIM_VALUE = 0.7f

        @JvmStatic
        fun create(context: Context): EasyPopup = EasyPopup(context)
    }

    /** showAtAnchorView 的竖直位置（相对锚点） */
    object VerticalGravity {
        const val CENTER = 0
        const val ABOVE = 1
        const val BELOW = 2
        const val ALIGN_TOP = 3
        const val ALIGN_BOTTOM = 4
    }

    /** showAtAnchorView 的水平位置（相对锚点） */
    object HorizontalGravity {
        const val CENTER = 0
        const val LEFT = 1
        const val RIGHT = 2
        const val ALIGN_LEFT = 3
        const val ALIGN_RIGHT = 4
    }

    interface OnViewListener {
        fun initViews(view: View, popup: EasyPopup)
    }

    private var popupWindow: PopupWindow? = null
    private var contentView: View? = null
    @LayoutRes
    private var layoutId = 0
    private var popWidth: Int? = null
    private var popHeight: Int? = null
    private var focusAndOutsideEnable = true
    private var backgroundDimEnable = false
    private var inputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE
    private var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
    private var onViewListener: OnViewListener? = null
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    private var dimDrawable: ColorDrawable? = null

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    fun setContentView(@LayoutRes layoutId: Int): EasyPopup {
        this.layoutId = layoutId
        // Setting one kind of content clears the other; createPopup prefers contentView over
        // layoutId.
        contentView = null
        return this
    }

    fun setContentView(view: View?): EasyPopup {
        contentView = view
        layoutId = 0
        return this
    }

    /** 可获取焦点（可输入），点击外部关闭 */
    fun setFocusAndOutsideEnable(enable: Boolean): EasyPopup {
        focusAndOutsideEnable = enable
        return this
    }

    fun setWidth(width: Int): EasyPopup {
        popWidth = width
        // Applied at once if the window exists, otherwise kept for createPopup.
        popupWindow?.width = width
        return this
    }

    fun setHeight(height: Int): EasyPopup {
        popHeight = height
        popupWindow?.height = height
        return this
    }

    /** 显示时背景变暗 */
    fun setBackgroundDimEnable(enable: Boolean): EasyPopup {
        backgroundDimEnable = enable
        return this
    }

    fun setInputMethodMode(mode: Int): EasyPopup {
        inputMethodMode = mode
        popupWindow?.inputMethodMode = mode
        return this
    }

    fun setSoftInputMode(mode: Int): EasyPopup {
        softInputMode = mode
        popupWindow?.softInputMode = mode
        return this
    }

    fun setOnViewListener(listener: OnViewListener): EasyPopup {
        onViewListener = listener
        return this
    }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener): EasyPopup {
        onDismissListener = listener
        return this
    }

    /** 创建 PopupWindow；show 系列方法在未创建时会自动调用 */
    fun createPopup(): EasyPopup {
        // Inflating against a throwaway FrameLayout without attaching it keeps the layout's
        // layout_width and layout_height in layoutParams, which the size fallback below reads.
        val view = contentView ?: LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)
        contentView = view
        // 没有设置宽高时用布局自身的宽高
        val width = popWidth ?: view.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val height = popHeight ?: view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        // Each call builds a new window and runs initViews again with the view.
        popupWindow = PopupWindow(view, width, height).apply {
            isFocusable = focusAndOutsideEnable
            isOutsideTouchable = focusAndOutsideEnable
            // 有背景时点击外部才能关闭
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            inputMethodMode = this@EasyPopup.inputMethodMode
            softInputMode = this@EasyPopup.softInputMode
            // Sends every dismiss, including outside touches and the back key, through onDismiss
            // so that the dim is cleared.
            setOnDismissListener(this@EasyPopup)
        }
        onViewListener?.initViews(view, this)
        return this
    }

    private fun requirePopup(): PopupWindow {
        if (popupWindow == null) {
            createPopup()
        }
        return popupWindow!!
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        val popup = requirePopup()
        applyDim()
        popup.showAtLocation(parent, gravity, x, y)
    }

    fun showAsDropDown(anchor: View) {
        val popup = requirePopup()
        applyDim()
        popup.showAsDropDown(anchor)
    }

    /**
     * 相对锚点显示
     *
     * @param vGravity 竖直位置，见 [VerticalGravity]
     * @param hGravity 水平位置，见 [HorizontalGravity]
     * @param x 水平偏移
     * @param y 竖直偏移
     */
    fun showAtAnchorView(anchor: View, vGravity: Int, hGravity: Int, x: Int, y: Int) {
        val popup = requirePopup()
        val view = contentView!!
        // Window sizes of 0 or less, such as WRAP_CONTENT or MATCH_PARENT, are measured
        // unconstrained, so the offsets use the popup's natural size.
        view.measure(measureSpec(popup.width), measureSpec(popup.height))
        val measuredW = view.measuredWidth
        val measuredH = view.measuredHeight
        // 偏移以锚点左下角为原点
        val offsetY = y + when (vGravity) {
            // Example with an anchor 100 tall and a popup 60 tall: CENTER gives -(50 + 30) = -80,
            // placing the popup 20 px below the anchor's top so their centres match. ABOVE gives
            // -160, so the popup's bottom meets the anchor's top. BELOW and unknown values add 0.
            VerticalGravity.ABOVE -> -(measuredH + anchor.height)
            VerticalGravity.ALIGN_BOTTOM -> -measuredH
            VerticalGravity.CENTER -> -(anchor.height / 2 + measuredH / 2)
            VerticalGravity.ALIGN_TOP -> -anchor.height
            else -> 0
        }
        // Example with an anchor 200 wide and a popup 80 wide: CENTER gives 100 - 40 = 60. LEFT
        // gives -80, so the popup ends at the anchor's left edge. RIGHT gives 200, so it starts at
        // the anchor's right edge. ALIGN_LEFT and unknown values add 0.
        val offsetX = x + when (hGravity) {
            HorizontalGravity.LEFT -> -measuredW
            HorizontalGravity.ALIGN_RIGHT -> anchor.width - measuredW
            HorizontalGravity.CENTER -> anchor.width / 2 - measuredW / 2
            HorizontalGravity.RIGHT -> anchor.width
            else -> 0
        }
        applyDim()
        PopupWindowCompat.showAsDropDown(popup, anchor, offsetX, offsetY, Gravity.NO_GRAVITY)
    }

    fun dismiss() {
        // Before the first show there is no window, so this does nothing.
        popupWindow?.dismiss()
    }

    override fun onDismiss() {
        clearDim()
        onDismissListener?.onDismiss()
    }

    private fun measureSpec(size: Int): Int = if (size > 0) {
        View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    } else {
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }

    /**
     * Null when the context is not an Activity, and then no dimming happens.
     */
    private fun dimParent(): ViewGroup? = (context as? Activity)?.window?.decorView?.rootView as? ViewGroup

    private fun applyDim() {
        if (!backgroundDimEnable) return
        val parent = dimParent() ?: return
        // One drawable is reused across shows, and its bounds are reset each time to the root's
        // current size.
        val dim = dimDrawable ?: ColorDrawable(Color.BLACK).also { dimDrawable = it }
        dim.setBounds(0, 0, parent.width, parent.height)
        // 0.7 of 255, about 178.
        dim.alpha = (255 * DIM_VALUE).toInt()
        // Removing first and then adding leaves exactly one copy of the drawable in the overlay.
        parent.overlay.remove(dim)
        parent.overlay.add(dim)
    }

    private fun clearDim() {
        // Does nothing if dimming never ran.
        dimDrawable?.let { dimParent()?.overlay?.remove(it) }
    }
}
