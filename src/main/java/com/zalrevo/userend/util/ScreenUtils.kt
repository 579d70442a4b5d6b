package com.zalrevo.userend.util

import android.content.res.Resources

/**
 * 屏幕尺寸与 dp 换算
 */
object ScreenUtils {

    /** dp 转 px */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** 屏幕宽度（px） */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** 屏幕高度（px） */
    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
