/*
 * Filter option; toString shows its name, or empty text when null.
 */
package com.zalrevo.userend.main.data.result

class Filter {
    var filterName: String? = null
    var param: String? = null

    override fun toString(): String {
        return filterName ?: ""
    }
}
