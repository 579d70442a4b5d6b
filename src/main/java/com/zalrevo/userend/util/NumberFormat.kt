/*
 * Spells non-negative integers in Chinese numerals. It splits the number at 万 and writes each
 * four-digit group with the units 千, 百 and 十.
 */
package com.zalrevo.userend.util

/**
 * 数字转中文数字，如 3 -> "三"、12 -> "十二"（几室几厅）
 */
object NumberFormat {

    private val DIGITS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val UNITS = arrayOf("", "十", "百", "千")

    @JvmStatic
    fun formatInteger(number: Int): String {
        if (number >= 10000) {
            val low = number % 10000
            val high = formatInteger(number / 10000) + "万"
            return when {
                low == 0 -> high
                // A low group under 1000 has a gap in front of it, so a 零 is inserted: 10005 gives
                // "一万零五".
                low < 1000 -> high + "零" + formatInteger(low)
                else -> high + formatInteger(low)
            }
        }
        if (number < 10) {
            return DIGITS[number]
        }
        val digits = number.toString()
        val result = StringBuilder()
        // A run of zeros becomes a single 零, written only when a non-zero digit follows it: 1005
        // gives "一千零五", and 1000 gives "一千".
        var zero = false
        for (i in digits.indices) {
            val digit = digits[i] - '0'
            if (digit == 0) {
                zero = true
            } else {
                if (zero) result.append(DIGITS[0])
                zero = false
                result.append(DIGITS[digit]).append(UNITS[digits.length - 1 - i])
            }
        }
        // 10~19 读作 "十"、"十一"…，不读 "一十"
        return if (number < 20) result.substring(1) else result.toString()
    }
}
