/*
 * Sort option; toString gives its name or empty text, param defaults 0.
 */
package com.zalrevo.userend.main.data.result

class SortData {
    var sortName: String? = null
    var param: Int = 0

    override fun toString(): String {
        return sortName ?:""
    }
}
