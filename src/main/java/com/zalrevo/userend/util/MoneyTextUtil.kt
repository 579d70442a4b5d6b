/*
 * Formats numbers for display with DecimalFormat patterns and half-up rounding, optionally
 * prefixed with ¥.
 */
package com.zalrevo.userend.util

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 金额、面积、评分等数字的显示文字，最多保留两位小数
 */
object MoneyTextUtil {

    private const val MONEY_SYMBOL = "¥"

    /** 保留两位小数：12.5 -> "12.50" */
    @JvmStatic
    fun getText(number: Double): String = format("0.00", number)

    /** 去掉末尾的 0：120.0 -> "120"，4.50 -> "4.5" */
    @JvmStatic
    fun getNoZeroText(number: Double): String = format("0.##", number)

    @JvmStatic
    fun getNoZeroText(number: Float): String = getNoZeroText(number.toString().toDouble())

    /** 价格：12.5 -> "¥12.50" */
    @JvmStatic
    fun getMoneyText(number: Double): String = MONEY_SYMBOL + getText(number)

    /** 价格，去掉末尾的 0：120.0 -> "¥120" */
    @JvmStatic
    fun getNoZeroMoneyText(number: Double): String = MONEY_SYMBOL + getNoZeroText(number)

    private fun format(pattern: String, number: Double): String {
        val format = DecimalFormat(pattern)
        // DecimalFormat defaults to HALF_EVEN; with HALF_UP, 0.125 becomes "0.13" instead of
        // "0.12".
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(number)
    }
}
