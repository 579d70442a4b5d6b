/*
 * Holds one renovation style, compared and hashed by dsId and shown by its name.
 */
package com.zalrevo.userend.main.data

/**
 * 装修风格
 */
class RenovateStyle {
    var dsId: Int? = 0
    var sort: Int = 0
    var styleName: String? = null

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is RenovateStyle) {
            // Two styles whose dsId is null count as equal.
            other.dsId == dsId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // A null dsId hashes the same as 0.
        return dsId ?: 0
    }

    override fun toString(): String {
        return styleName ?: ""
    }
}
